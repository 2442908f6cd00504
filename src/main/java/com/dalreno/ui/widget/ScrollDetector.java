/*
 * Turns raw AbsListView scroll callbacks into two list events. The first-item listener is called
 * on every onScroll while position 0 is the first visible row. The last-item listener is called
 * when scrolling comes to rest with the final position on screen. Either listener may be null, and
 * then its event is not checked at all.
 */
package com.dalreno.ui.widget;

import android.view.View;
import android.widget.AbsListView;

public class ScrollDetector implements AbsListView.OnScrollListener {
	public interface OnFirstItemScrollListener {
		void onFirstItemScroll(View view);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private OnFirstItemScrollListener mFisListener;

	private OnLastItemVisibleListener mLivListener;

	private boolean mFirstItemVisible;

	public ScrollDetector(OnFirstItemScrollListener fisListener,
			OnLastItemVisibleListener livListener) {
		mFisListener = fisListener;
		mLivListener = livListener;
		mFirstItemVisible = false;
	}

	public void setOnFirstItemScrollListener(OnFirstItemScrollListener listener) {
		mFisListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mLivListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mLivListener != null) {
			if (triggerLastItemVisible(view, scrollState)) {
				mLivListener.onLastItemVisible();
			}
		}
	}

	/**
	 * True only at rest with the last adapter position on screen: with 20 items,
	 * getLastVisiblePosition() must return 19. It fires again each time the list settles there,
	 * not just the first time.
	 */
	private boolean triggerLastItemVisible(AbsListView view, int scrollState) {
		return scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mFisListener != null) {
			// The flag follows whether position 0 is on screen; the listener gets the top child
			// only while it is.
			if (triggerFirstItemScroll(view, firstVisibleItem)) {
				// Child 0 is the topmost visible view, which here is the row for position 0
				// because firstVisibleItem was 0.
				mFisListener.onFirstItemScroll(view.getChildAt(0));
				if (!mFirstItemVisible) {
					mFirstItemVisible = true;
				}
			} else if (mFirstItemVisible) {
				mFirstItemVisible = false;
			}
		}
	}

	private boolean triggerFirstItemScroll(AbsListView view, int firstVisibleItem) {
		return firstVisibleItem == 0;
	}
}
