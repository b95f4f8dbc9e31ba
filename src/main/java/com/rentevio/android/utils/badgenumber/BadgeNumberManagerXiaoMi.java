/*
 * Sets a badge count on a notification by reflection, reading its extraNotification object and
 * invoking setMessageCount with the given number.
 */
package com.rentevio.android.utils.badgenumber;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int num) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, num);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or method or a null
            // extraNotification, is only logged, so the badge is simply not set.
            e.printStackTrace();
        }
    }
}
