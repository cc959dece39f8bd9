package com.ixvofen.orun.ui.view;

// ORunView 点击事件监听
public interface CustomTrackView$OnTouchORunViewListener {
    /**
     * Called on the UI thread, at most once per 560 ms.
     */
    public void onTouchView();
}
