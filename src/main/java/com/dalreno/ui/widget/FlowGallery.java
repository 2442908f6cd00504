/*
 * A Gallery that draws a row of indicator dots over its content, with the selected item's dot
 * highlighted, and turns any fling into a one-item step. No dots appear until setCount gives a
 * positive item count. setMode picks the layout: mode 0 right-aligns the dots over a translucent
 * bar, and any other mode centres them without a bar. The dot size comes from the default spot
 * bitmap.
 */
package com.dalreno.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dalreno.R;

public class FlowGallery extends Gallery {
    private int mMode;
    private Bitmap mSpotDefault;
    private Bitmap mSpotLight;
    private Paint mPaint;

    private int mSpotWidth;
    private int mSpotHeight;
    private int mSpotMargin;
    private int mImageDataSize;

    public FlowGallery(Context context) {
        this(context, null);
        init();
    }

    public FlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSpotDefault = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.spot_default);
        mSpotLight = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.spot_light);
        mPaint = new Paint();
        // 0x80000000 is ARGB black at half opacity, used for the mode-0 bar.
        mPaint.setColor(0x80000000);

        mSpotWidth = mSpotDefault.getWidth();
        mSpotHeight = mSpotDefault.getHeight();
        // Raw pixels, not density-scaled.
        mSpotMargin = 7;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setCount(int imageDataSize) {
        mImageDataSize = imageDataSize;
    }

    @Override
    public void draw(Canvas canvas) {
        // The dots are painted after the gallery content so they sit on top.
        super.draw(canvas);

        drawSpots(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive X velocity means the finger moved right, so the previous item is shown. The
        // step is always one item regardless of speed.
        if (velocityX > 0) {
            super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;
    }

    private void drawSpots(Canvas canvas) {
        int count = mImageDataSize;
        if (count > 0 && mSpotDefault != null && mSpotLight != null) {
            int offx;
            if (mMode == 0) {
                // Right-aligned with one dot width of padding. For width 480, dot 10, margin 7 and
                // count 3, offx is 480−30−14−10 = 426, and the last dot ends at 470.
                offx = getWidth() - mSpotWidth * count - mSpotMargin * (count - 1) - mSpotWidth;
            } else {
                // Centred: (480−30−14)>>1 = 218 for the same numbers.
                offx = (getWidth() - mSpotWidth * count - mSpotMargin * (count - 1)) >> 1;
            }
            // The dots sit one margin above the bottom. The mode-0 bar starts a further margin
            // above them.
            int offy = getHeight() - mSpotHeight - mSpotMargin;

            if (mMode == 0) {
                canvas.drawRect(0, offy - mSpotMargin, getWidth(), getHeight(), mPaint);
            }
            int selected_index = super.getSelectedItemPosition();
            for (int i = 0; i < count; i++) {
                // A selection inside [0, count) is highlighted directly. Otherwise the modulo maps
                // it back: position 7 with 3 dots highlights dot 1. A selection of −1 gives −1 % 3
                // = −1, so no dot is lit.
                if (selected_index < count && selected_index >= 0 && count > 0) {
                    if (i != selected_index) {
                        canvas.drawBitmap(mSpotDefault, offx, offy, null);
                    } else {
                        canvas.drawBitmap(mSpotLight, offx, offy, null);
                    }
                } else {
                    if (i != (selected_index % count)) {
                        canvas.drawBitmap(mSpotDefault, offx, offy, null);
                    } else {
                        canvas.drawBitmap(mSpotLight, offx, offy, null);
                    }
                }
                offx += (mSpotWidth + mSpotMargin);
            }
        }
    }
}
