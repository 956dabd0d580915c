/*
 * Posts a status-bar notification when an alarm broadcast arrives. The alarm id is taken from the
 * intent action, the stored alarm's name becomes the message, and a fixed text is used when the
 * name is null. Tapping the notification opens Loading.
 */
package com.lansavo.pellavio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.vo.AlermClock;
import com.lansavo.util.Dbhelper;

import java.util.UUID;

/**
 * 通知栏
 */
public class AlarmReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		System.out.println("onReceive-id: " + action);
		Dbhelper dbhelper = new Dbhelper(context);
		// The text before the first comma of the action is the alarm id; an action with no comma
		// is used whole.
		AlermClock alermClock = dbhelper.getAlerm(action.split(",")[0]);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		String text;
		if (alermClock.getName() == null) {
			text = "姨妈来了";
		} else {
			text = alermClock.getName();
		}

		Intent notificationIntent1 = new Intent(context, Loading.class);
		notificationIntent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent1 = PendingIntent.getActivity(context, 0,
				notificationIntent1, 0);

		// 实例化一个通知，指定图标、概要
		Notification notification = new Notification();

		notification.icon = icon;
		notification.tickerText = text;
		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, "姨妈来了提醒您", text,
				contentIntent1);

		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		mNotificationManager.notify(UUID.randomUUID().hashCode(), notification);
	}

}
