package com.ixvofen.orun.ui.view;

import com.ixvofen.orun.model.UserModel;

// 当前用户位置更新监听
public interface CustomTrackView$OnUpdateLocationListener {
    /**
     * Called every tick from the animation thread with MainActivity.currentUser.
     */
    public void onLocationUpdated(UserModel userModel);
}
