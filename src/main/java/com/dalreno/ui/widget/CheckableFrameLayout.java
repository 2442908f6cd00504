/*
 * A FrameLayout that meets the Checkable contract by passing every check-state call to a child
 * with id checked_view, which must itself be Checkable.
 */
package com.dalreno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.dalreno.R;

public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private View mCheckedView;

    public CheckableFrameLayout(Context context) {
        super(context, null);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child is looked up on first use rather than in a constructor, since inflated children
     * are added after construction. Once found it is cached, so a later replacement child is not
     * noticed. A missing or non-Checkable child throws on the first checked-state call.
     */
    private void ensureCheckedView() {
        if (mCheckedView == null) {
            mCheckedView = findViewById(R.id.checked_view);
            if (mCheckedView == null || !(mCheckedView instanceof Checkable)) {
                throw new RuntimeException(
                    "The CheckableFrameLayout must have a checkable view whose id attribute is 'R.id.checked_view'");
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        ensureCheckedView();
        ((Checkable) mCheckedView).setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        ensureCheckedView();
        return ((Checkable) mCheckedView).isChecked();
    }

    @Override
    public void toggle() {
        ensureCheckedView();
        ((Checkable) mCheckedView).toggle();
    }
}
