package com.ixvofen.orun.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;

/**
 * Opens the user info screen for the sender whose avatar was tapped, passing the sender's id as
 * "user_id".
 */
class ChatListAdapter$OnAvatarClickListener implements View.OnClickListener {
        final ChatListAdapter adapter;
        private int userId;
        ChatListAdapter$OnAvatarClickListener(ChatListAdapter adapter, int userId) {
            this.adapter = adapter;
            this.userId = userId;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ORunApplication.getInstance(), UserInfoSettingActivity.class);
            intent.putExtra("user_id", userId);
            // The activity is started from the application context, not an activity. Android
            // requires the new task flag in that case, otherwise startActivity fails.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ORunApplication.getInstance().startActivity(intent);
        }
    }
