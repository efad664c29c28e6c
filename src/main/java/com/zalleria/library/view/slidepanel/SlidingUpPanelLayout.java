/*
 * Adds a hide call to the library panel that waits out a drag. setPanelStateHidden resets the
 * retry counter, and hidePanel then either returns, posts itself again on the view's queue, or
 * sets HIDDEN.
 */
package com.zalleria.library.view.slidepanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部上滑面板。面板的拖动、锚点、状态和监听（PanelState、PanelSlideListener 等）都来自
 * com.sothree.slidinguppanel 的 SlidingUpPanelLayout，这里只加上一键隐藏面板。
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {
    private static final long HIDE_RETRY_DELAY = 100;
    /**
     * 30 retries at 100 ms each cap the wait at about 3 seconds.
     */
    private static final int HIDE_RETRY_MAX = 30;
    private int hideRetryCount = 0;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 隐藏面板。面板正在被拖动或滑动时父类不接受新的状态，这时每 100 毫秒再试一次，
     * 等拖动结束后隐藏（最多等 3 秒）。
     */
    public void setPanelStateHidden() {
        hideRetryCount = 0;
        hidePanel();
    }

    private void hidePanel() {
        if (getPanelState() == PanelState.HIDDEN) {
            return;
        }
        if (getPanelState() == PanelState.DRAGGING) {
            // The post-increment compares before counting, so counts 0 to 29 each schedule one
            // retry. After that the request is dropped and the panel keeps its current state.
            if (hideRetryCount++ < HIDE_RETRY_MAX) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePanel();
                    }
                }, HIDE_RETRY_DELAY);
            }
            return;
        }
        setPanelState(PanelState.HIDDEN);
    }
}
