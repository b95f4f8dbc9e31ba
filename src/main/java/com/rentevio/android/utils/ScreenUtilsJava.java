/*
 * Reports the bottom navigation bar's presence and height asynchronously. The check is posted to
 * the decor view so it runs after layout, when the insets and the visible frame are filled in. The
 * answer arrives through ResultNavigation on the main thread.
 */
package com.rentevio.android.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen checks that need the window laid out first, so they answer through a callback.
 */
public class ScreenUtilsJava {

    public interface ResultNavigation {
        /**
         * @param isShowBar whether a navigation bar takes space at the bottom of the window
         * @param height    its height in px, 0 when there is none
         */
        void reulst(boolean isShowBar, int height);
    }

    /**
     * Once the activity's window has been laid out, reports whether the navigation bar is shown
     * and how tall it is, read from the window insets.
     */
    public static void isNavigationBarExist(Activity activity, ResultNavigation result) {
        View decorView = activity.getWindow().getDecorView();
        // Posting defers the read until the view has been attached and laid out. Read straight
        // away, the insets could still be null and the frame empty.
        decorView.post(() -> {
            int height = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    // From API 23 the stable bottom inset is used, which counts the bar even while
                    // it is hidden. With no insets yet, the height stays 0.
                    height = insets.getStableInsetBottom();
                }
            } else {
                // The part of the real screen below the window's visible frame.
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                Point real = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(real);
                height = real.y - frame.bottom;
            }
            // A negative difference, such as a frame reaching past the real size, becomes 0, so
            // the flag is true only for a positive height.
            height = Math.max(0, height);
            result.reulst(height > 0, height);
        });
    }
}
