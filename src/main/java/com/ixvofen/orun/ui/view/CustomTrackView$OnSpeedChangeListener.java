package com.ixvofen.orun.ui.view;

// 速度状态监听
public interface CustomTrackView$OnSpeedChangeListener {
    /**
     * Called once per animation tick on a background thread, not the UI thread.
     */
    public void onSpeedChanged();
}
