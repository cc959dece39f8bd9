package com.ixvofen.orun.ui.view;

// 需要刷新排名位置
public interface CustomTrackView$OnRankChangeListener {
    /**
     * Receives {rank, total} on the UI thread, only when the pair changes.
     */
    public void onRankChanged(int[] rankingInfo);
}
