/*
 * A list-footer view that runs "load more" as a pair of mode and state. In auto mode, the host
 * calls setLoading, which moves RESET to LOADING and calls the listener. The host then reports
 * back with onLoadComplete, which goes back to RESET or, when everything is loaded, to FINISHED.
 * Manual mode shows a button; a click switches to auto and starts loading the same way. Disabled
 * mode hides the footer's contents. Every mode or state change goes through updateLayout, which
 * sets view visibility from the current pair.
 */
package com.dalreno.ui.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalreno.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadMoreLayout extends FrameLayout {
    private static final String TAG = LoadMoreLayout.class.getSimpleName();

    /**
     * Load more is started by the host calling setLoading, for example when the list reaches its
     * end.
     */
    public static final int MODE_AUTO = 0x00;
    /** Load more triggered by user clicking the load button. */
    public static final int MODE_MANUAL = 0x01;
    /** Don't load more anytime. */
    public static final int MODE_DISABLED = 0xff;

    /** Ready to load. */
    public static final int STATE_RESET = 0x00;
    /** Currently is loading more. */
    public static final int STATE_LOADING = 0x01;
    /** All loaded. In other words, don't load more anytime. */
    public static final int STATE_FINISHED = 0xff;

    /**
     * The IntDef annotations let lint reject ints other than the listed constants. They have no
     * runtime effect.
     */
    @Mode
    private int mMode = MODE_AUTO;
    @State
    private int mState = STATE_RESET;

    private View mInnerContainer;
    private Button mLoadButton;
    private View mLoadingView;
    private TextView mLoadingText;
    private OnLoadMoreListener mOnLoadMoreListener;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_AUTO, MODE_MANUAL, MODE_DISABLED})
    public @interface Mode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_RESET, STATE_LOADING, STATE_FINISHED})
    public @interface State {
    }

    public LoadMoreLayout(Context context) {
        this(context, null);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot false and then calling addView keeps the inflated root as a
        // single child with FrameLayout params.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
        addView(view);
        mInnerContainer = view.findViewById(R.id.container);
        mLoadButton = (Button) view.findViewById(R.id.loadMore);
        mLoadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing outside manual mode. setMode resets the state to RESET, so
                // the following setLoading passes canLoad.
                if (isInManualMode()) {
                    setMode(MODE_AUTO);
                    setLoading();
                }
            }
        });
        mLoadingView = view.findViewById(R.id.loadingMore);
        mLoadingText = (TextView) view.findViewById(R.id.text);
        updateLayout();
    }

    public boolean isInManualMode() {
        return mMode == MODE_MANUAL;
    }

    public boolean canLoad() {
        return mMode == MODE_AUTO && mState == STATE_RESET;
    }

    public boolean isLoading() {
        return mMode == MODE_AUTO && mState == STATE_LOADING;
    }


    public void setLoadMoreEnabled(boolean enabled) {
        setMode(enabled ? MODE_AUTO : MODE_DISABLED);
    }

    public void setLoading() {
        // Loading starts only in auto mode from RESET. The state is set before the listener runs,
        // so a synchronous onLoadComplete from inside the listener is still accepted.
        if (!canLoad() || isLoading()) return;
        setState(STATE_LOADING);
        if (mOnLoadMoreListener != null) mOnLoadMoreListener.onLoadMore();
    }

    public void onLoadComplete(boolean allFinished) {
        // Ignored unless loading, so a completion arriving after a mode switch changes nothing.
        if (isLoading()) setState(allFinished ? STATE_FINISHED : STATE_RESET);
    }

    /**
     * Any real mode change resets the state to RESET. Re-enabling after FINISHED or DISABLED
     * therefore allows loading again.
     */
    public void setMode(@Mode int mode) {
        if (mMode != mode) {
            mMode = mode;
            mState = STATE_RESET;
            updateLayout();
        }
    }

    /**
     * State changes are ignored outside auto mode and when nothing changes.
     */
    public void setState(@State int state) {
        if (mState != state && mMode == MODE_AUTO) {
            mState = state;
            updateLayout();
        }
    }

    private void updateLayout() {
        switch (mMode) {
        case MODE_AUTO:
            updateLayoutInAutoMode();
            break;
        case MODE_MANUAL:
            updateLayoutInManualMode();
            break;
        case MODE_DISABLED:
            updateLayoutInDisabledMode();
        }
    }

    private void updateLayoutInAutoMode() {
        switch (mState) {
        // RESET and LOADING look the same: the progress view is shown and the button hidden.
        case STATE_RESET:
        case STATE_LOADING:
            mInnerContainer.setVisibility(View.VISIBLE);
            mLoadButton.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            break;
        case STATE_FINISHED:
            mInnerContainer.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Manual mode's layout does not depend on state.
     */
    private void updateLayoutInManualMode() {
        mInnerContainer.setVisibility(View.VISIBLE);
        mLoadButton.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Only the container is hidden. The button and progress views keep their last visibility for
     * when it is shown again.
     */
    private void updateLayoutInDisabledMode() {
        mInnerContainer.setVisibility(View.GONE);
    }

    public void setLoadingLabel(int labelRes) {
        setLoadingLabel(getContext().getString(labelRes));
    }

    public void setLoadingLabel(CharSequence label) {
        mLoadingText.setText(label);
    }

    public void setLoadLabel(int labelRes) {
        setLoadLabel(getContext().getString(labelRes));
    }

    public void setLoadLabel(CharSequence label) {
        mLoadButton.setText(label);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadListener) {
        mOnLoadMoreListener = onLoadListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
