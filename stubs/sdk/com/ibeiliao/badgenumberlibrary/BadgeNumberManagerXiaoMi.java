// Stand-in for ibeiliao's BadgeNumberManagerXiaoMi: puts the count on the notification that carries it
// (MIUI's extraNotification.setMessageCount when present, else Notification.number).
package com.ibeiliao.badgenumberlibrary;

import android.app.Notification;

import java.lang.reflect.Field;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int number) {
        notification.number = number;
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extra = field.get(notification);
            extra.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extra, number);
        } catch (Exception e) {
            // not MIUI: Notification.number carries the count
        }
    }
}
