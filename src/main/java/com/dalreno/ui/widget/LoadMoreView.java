/*
 * A list-footer view that tracks a load mode (auto, manual, disabled) and a load state as private
 * enums. The constructor starts in auto mode with the ready state, showing the progress view. The
 * host calls setLoadingMore before loading and onLoadMoreCompleted afterwards. Only the manual
 * button's click calls the listener: it switches to auto, enters LOADING and notifies. setState
 * sets visibility from state alone, while switching into manual mode shows the button directly.
 */
package com.dalreno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalreno.R;

public class LoadMoreView extends FrameLayout {
    private static final String TAG = LoadMoreView.class.getSimpleName();

    private enum Mode {
        /** Loads automatically. */
        AUTO,
        /** Trigger by user by clicking. */
        MANUAL,
        /** Don't load more anytime. */
        DISABLED
    }

    private enum State {
        /** Ready to load. */
        LOADING_READY,
        /** Busy loading. */
        LOADING,
        /** All loaded. */
        ALL_LOADED
    }

    private View mInnerContainer;
    private Button mLoadButton;
    private View mLoadingView;
    private OnLoadMoreListener mOnLoadMoreListener;

    private Mode mMode;
    private State mState;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // View.inflate with this as the root attaches the layout's contents directly to this
        // frame.
        View view = View.inflate(getContext(), R.layout.load_more, this);
        mInnerContainer = view.findViewById(R.id.container);
        mLoadButton = (Button) view.findViewById(R.id.loadMore);
        mLoadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to auto before setState means the auto layout replaces the button.
                if (isInManualLoadingMode()) {
                    setManualLoadingMode(false);
                    setState(State.LOADING);
                    if (mOnLoadMoreListener != null) mOnLoadMoreListener.onLoadMore();
                }
            }
        });
        mLoadingView = view.findViewById(R.id.loadingMore);
        // mMode starts null, so this call goes through: onLoadMoreCompleted does nothing with a
        // null mode, and mMode becomes AUTO. The state and views are then set by the next line.
        setManualLoadingMode(false);
        setState(State.LOADING_READY);
    }

    public void setLoadMoreEnabled(boolean enabled) {
    }

    public boolean canLoadMore() {
        return mMode == Mode.AUTO && mState == State.LOADING_READY;
    }

    public boolean isLoadingMore() {
        return mMode == Mode.AUTO && mState == State.LOADING;
    }

    /**
     * Only moves the state to LOADING; unlike the button click, it does not call the listener.
     */
    public void setLoadingMore() {
        if (canLoadMore()) setState(State.LOADING);
    }

    public void onLoadMoreCompleted(boolean alloaded) {
        // Ignored unless loading in auto mode. false returns to ready, true hides the footer's
        // contents.
        if (isLoadingMore()) setState(alloaded ? State.ALL_LOADED : State.LOADING_READY);
    }

    /**
     * The state is always stored and the views are updated even when unchanged. Every caller here
     * runs in auto mode, so the manual button layout is not overwritten.
     */
    private void setState(State state) {
        mState = state;
        switch (mState) {
        case LOADING_READY:
        case LOADING:
            mInnerContainer.setVisibility(VISIBLE);
            mLoadButton.setVisibility(GONE);
            mLoadingView.setVisibility(VISIBLE);
            break;
        case ALL_LOADED:
            mInnerContainer.setVisibility(GONE);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public boolean isInManualLoadingMode(){
        return mMode == Mode.MANUAL;
    }
    public void setManualLoadingMode(boolean manual) {
        Mode mode = manual ? Mode.MANUAL : Mode.AUTO;
        if(mMode == mode) return;
        // Ends any load in progress as "not all loaded" before the mode changes, returning from
        // LOADING to ready. Leaving manual mode changes no views here; the click handler's
        // setState restores the auto layout.
        onLoadMoreCompleted(false);
        mMode = mode;
        if(manual){
            mInnerContainer.setVisibility(VISIBLE);
            mLoadButton.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
        }
    }

    /**
     * labelRes is a string resource id, resolved through the context.
     */
    public void setManualLoadingLabel(int labelRes){
        setManualLoadingLabel(getContext().getString(labelRes));
    }
    public void setManualLoadingLabel(CharSequence label){
        mLoadButton.setText(label);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadListener) {
        mOnLoadMoreListener = onLoadListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
