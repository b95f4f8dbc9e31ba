/*
 * Sends the launcher badge broadcast, naming the app's launcher activity and the count. It does
 * nothing when the UI kit has no context or the app has no launch activity.
 */
package com.rentevio.android.nim.uikit.common.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rentevio.android.nim.uikit.api.NimUIKit;

/**
 * Sets the count on the app's launcher icon, through the badge broadcast that launchers with
 * icon badges listen for.
 */
public final class Badger {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private Badger() {
    }

    public static void updateBadgerCount(int count) {
        Context context = NimUIKit.getContext();
        if (context == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The broadcast names this launcher component's package and class.
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
