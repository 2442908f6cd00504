/*
 * Detects the soft keyboard opening and closing by listening to every global layout of a view's
 * tree and telling the registered listeners only when the state flips. The constructor registers
 * the helper with the tree observer itself, and the state starts as closed, so a first layout with
 * the keyboard already up reports an open.
 */
package com.dalreno.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes, by comparing the root view's height
 * with the window's visible display frame on every layout pass.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> mListeners = new ArrayList<SoftKeyboardStateListener>();
	private final View mView;
	private final Rect mVisibleFrame = new Rect();
	private boolean mOpened;

	public SoftKeyboardStateHelper(View view) {
		mView = view;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		mView.getWindowVisibleDisplayFrame(mVisibleFrame);
		int rootHeight = mView.getRootView().getHeight();
		// Example: a root 1920 px high with a visible frame of 1100 px gives 820, above 1920 / 4 =
		// 480, so listeners get an open with 820 px.
		int heightDiff = rootHeight - mVisibleFrame.height();
		// Status and navigation bars take far less than a quarter of the screen; a keyboard more.
		boolean opened = heightDiff > rootHeight / 4;
		// Repeated layouts in the same state stop here, so listeners never get two opens or two
		// closes in a row.
		if (opened == mOpened) {
			return;
		}
		mOpened = opened;
		for (SoftKeyboardStateListener listener : mListeners) {
			if (opened) {
				listener.onSoftKeyboardOpened(heightDiff);
			} else {
				listener.onSoftKeyboardClosed();
			}
		}
	}
}
