package com.zalleria.library.view.slidepanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部上滑面板。面板的拖动、锚点、状态和监听（PanelState、PanelSlideListener 等）都来自
 * com.sothree.slidinguppanel 的 SlidingUpPanelLayout，这里只加上一键隐藏面板。
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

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
     * 隐藏面板。面板正在被拖动时，父类不接受新的状态，等拖动结束（手指抬起后）再隐藏。
     */
    public void setPanelStateHidden() {
        if (getPanelState() == PanelState.HIDDEN) {
            return;
        }
        if (getPanelState() == PanelState.DRAGGING) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPanelStateHidden();
                }
            }, 100);
            return;
        }
        setPanelState(PanelState.HIDDEN);
    }
}
