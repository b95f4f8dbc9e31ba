/*
 * Pushes an unread count onto the app's launcher icon. Based on Build.MANUFACTURER, it sends
 * either a content-provider call or a broadcast in the format that maker's launcher expects. Each
 * instance holds only the application context, so it can be created from any context without
 * keeping an activity alive, and from() makes a new one per call. The launcher activity's class
 * name is looked up on every call and sent along where the format asks for it.
 */
package com.rentevio.android.utils.badgenumber;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * The number on the app's launcher icon, set the way each maker's launcher takes it: Huawei and
 * OPPO through their launcher's content provider, vivo, Samsung and LG through a broadcast.
 * Other launchers (and Xiaomi's, which reads the number from a notification, see
 * BadgeNumberManagerXiaoMi) are left alone. A launcher that refuses is ignored.
 */
public class BadgeNumberManager {

    private final Context context;

    private BadgeNumberManager(Context context) {
        // The application context outlives activities, so the resolver and broadcasts stay usable
        // after the caller finishes.
        this.context = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    /** Shows the number on the icon; 0 clears it. */
    public void setBadgeNumber(int number) {
        ComponentName launcher = launcherComponent();
        // Without a launcher activity there is no icon to badge, so nothing is sent for any maker.
        if (launcher == null) return;
        String brand = Build.MANUFACTURER;
        try {
            // Manufacturer names are compared ignoring case, and the first matching branch is the
            // only one taken.
            if (MobileBrand.HUAWEI.equalsIgnoreCase(brand)) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", launcher.getClassName());
                extra.putInt("badgenumber", number);
                context.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            } else if (MobileBrand.OPPO.equalsIgnoreCase(brand)) {
                Bundle extra = new Bundle();
                extra.putInt("app_badge_count", number);
                context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
            } else if (MobileBrand.VIVO.equalsIgnoreCase(brand)) {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra("className", launcher.getClassName());
                intent.putExtra("notificationNum", number);
                context.sendBroadcast(intent);
            } else if (MobileBrand.SAMSUNG.equalsIgnoreCase(brand) || MobileBrand.LG.equalsIgnoreCase(brand)) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", number);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcher.getClassName());
                context.sendBroadcast(intent);
            }
        } catch (RuntimeException e) {
            // The launcher does not take badges this way.
            e.printStackTrace();
        }
    }

    /** The activity the launcher starts, which its badge belongs to. */
    private ComponentName launcherComponent() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        return intent == null ? null : intent.getComponent();
    }
}
