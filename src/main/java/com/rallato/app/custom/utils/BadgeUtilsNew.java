/*
 * Keeps the launcher badge count in BadgePrefs_ and pushes it to the launcher through
 * BadgeNumberManager, and only while LaunchConf.BADGE_ENABLE is 1. getInstance must be called
 * first, because it sets the shared static Context and prefs that the instance methods read. The
 * Xiaomi path waits two seconds, then sets the stored count on a notification it posts and cancels
 * at once. showBubble is static and works without an instance.
 */
package com.rallato.app.custom.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ibeiliao.badgenumberlibrary.BadgeNumberManager;
import com.ibeiliao.badgenumberlibrary.BadgeNumberManagerXiaoMi;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.preference.BadgePrefs_;

public class BadgeUtilsNew {
	private static Context mContext;
	private static BadgePrefs_ badgePrefs;
	private static BadgeUtilsNew mInstance;

	/**
	 * Only the first call's Context is stored; later calls return the same instance and ignore the
	 * Context they pass.
	 */
	public static BadgeUtilsNew getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BadgeUtilsNew();
			mContext = context;
			badgePrefs = new BadgePrefs_(mContext);
		}
		return mInstance;
	}

	public void setNumPlus1() {
		if (LaunchConf.BADGE_ENABLE == 1) {
			// Builds on the stored count: with 4 stored, setNum(5) saves 5 and shows 5 on the
			// launcher.
			int number = badgePrefs.badgeNumber().get();
			setNum(number + 1);
		}
	}

	// 保存角标数并设置桌面角标
	public void setNum(int num) {
		if (LaunchConf.BADGE_ENABLE == 1) {
			badgePrefs.badgeNumber().put(num);
			BadgeNumberManager.from(mContext).setBadgeNumber(num);
		}
	}

	// 小米机型的桌面角标跟通知绑定，所以要先发一个通知再设置角标，延迟2秒执行
	public void setXiaoMiBadge() {
		// Handler() binds to the calling thread's Looper, so this must be called on a thread that
		// has one.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x79) {// 121 数字有任意
					setXiaomiBadgeNumber();
				}
			}
		}.sendEmptyMessageDelayed(0x79, 2000);
	}

	// 设置桌面Badge
	private void setXiaomiBadgeNumber() {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		notification = new NotificationCompat.Builder(mContext).setSmallIcon(mContext.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setContentTitle("桌面角标测试")
				.setContentText("小米机型的桌面应用角标API跟通知绑定在一起了").setTicker("ticker").setAutoCancel(true).build();
		// The count comes from prefs, so the badge shows whatever setNum last saved.
		BadgeNumberManagerXiaoMi.setBadgeNumber(notification, badgePrefs.badgeNumber().get());
		// Notification id 1000 is posted and then cancelled straight away, so the count reaches
		// the launcher but the notification does not stay in the shade.
		manager.notify(1000, notification);
		manager.cancel(1000);
	}

	/**
	 * Posts the notification (if any) carrying the count, then sets the launcher badge to num.
	 */
	public static void showBubble(Context context, Notification notification, int notifyId, int num) {
		// With a null notification, only the launcher badge is set; this path neither saves the
		// count nor checks BADGE_ENABLE.
		if (notification != null) {
			BadgeNumberManagerXiaoMi.setBadgeNumber(notification, num);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(notifyId, notification);
		}
		BadgeNumberManager.from(context).setBadgeNumber(num);
	}
}
