/*
 * Turns a push message into a system notification that shows the message title with the app name
 * as its text, and opens an activity chosen by message type. showNotification reads the
 * notify_friend_onoffline setting, default true, and drops friend start and finish messages while
 * it is off. Friend start messages more than 20 seconds old are dropped as well. Every
 * notification is posted under the same id, 10000, so each new one replaces the one shown before.
 */
package com.ixvofen.orun.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE;
import com.ixvofen.orun.ui.activity.ChatListActivity;
import com.ixvofen.orun.ui.activity.FriendsActivity;
import com.ixvofen.orun.ui.activity.UserInfoActivity;

public class NotificationUtils {

	/**
	 * Auto-cancel removes the notification once it is tapped; defaults selects which system alerts
	 * apply, here sound and vibration.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification buildNotification(Context context, String title,
			String message, int iconId, int defaults, PendingIntent intent) {
		final android.app.Notification.Builder builder;

		builder = new android.app.Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(iconId).setDefaults(defaults).setAutoCancel(true)
				.setContentIntent(intent);

		return builder.build();
	}

	public static void showNotification(PushMessageModel notif) {
		Context context = ORunApplication.getInstance();
		String appName;
		Boolean noticeFriendOnOffLine = SettingHelper.getBoolean(context, "notify_friend_onoffline", true);
		AppLogger.logDebug("好友跑步通知 : " + noticeFriendOnOffLine);
		// A null message posts nothing. The age check reads getTimestamp as seconds, times 1000 to
		// match the millisecond clock, and zero skips it; e.g. a stamp 25 s behind the clock gives
		// 25000 > 20000 ms and is dropped.
		if (notif != null) {
			//是否屏蔽好友上线下线信息提示
			if (noticeFriendOnOffLine || (notif.getType() != PushMessageModel.MESSAGE_TYPE.FRIEND_START &&
					notif.getType() != PushMessageModel.MESSAGE_TYPE.FRIEND_FINISH)) {
				// a friend-start message older than 20 seconds is not shown
				if (notif.getType() != MESSAGE_TYPE.FRIEND_START || notif.getTimestamp() == 0 || (System.currentTimeMillis() - notif.getTimestamp() * 1000L <= 20 * 1000)) {
					Intent intent;
					PendingIntent pendingIntent = null;
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					intent = new Intent();
					// SINGLE_TOP reuses the target activity when it is already on top instead of
					// starting another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setPackage(context.getPackageName());
					appName = context.getString(R.string.app_name);

					// A type not matched below leaves the intent with only its package and no
					// class.
					if (notif.getType() == MESSAGE_TYPE.ACHIEVEMENT) {
						intent.setClass(context, UserInfoActivity.class);
					} else if (notif.getType() == MESSAGE_TYPE.FRIEND_REJECT
							|| notif.getType() == MESSAGE_TYPE.FRIEND_ADD
							|| notif.getType() == MESSAGE_TYPE.FRIEND_CONFIRM) {
						intent.setClass(context, FriendsActivity.class);
					} else if (notif.getType() == MESSAGE_TYPE.NEW_LETTER) {
						// A new letter opens the chat list only when the channel is empty;
						// otherwise no class is set.
						if (ORunApplication.getChannel().equals(""))
							intent.setClass(context, ChatListActivity.class);
					} else if (notif.getType() == MESSAGE_TYPE.FRIEND_START || notif.getType() == MESSAGE_TYPE.FRIEND_FINISH) {
						intent.setClass(context, FriendsActivity.class);
					}

					pendingIntent = PendingIntent.getActivity(context, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);

					notificationManager.notify(10000, buildNotification(context, notif.getTitle(), appName,
							R.drawable.ic_launcher, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, pendingIntent));
				}
			}
		}

	}
}
