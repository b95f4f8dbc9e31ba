/*
 * Resizes an activity's layout root on each global layout. While the soft keyboard is up, the
 * root's height becomes the bottom of the visible window frame; when the keyboard is gone, it goes
 * back to match_parent. Each change is reported to an optional callback. assistActivity must run
 * after the activity's content view is set, because the constructor takes the first child of the
 * content frame and hooks its layout listener.
 */
package com.rentevio.android.nim.uikit.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard where adjustResize does not (full-screen
 * and translucent status bar windows): the content is made as tall as the part of the window the
 * keyboard leaves visible. It also tells a callback when the keyboard shows and hides.
 */
public class AndroidBug5497Workaround {

    public interface KeyboardStateCallback {
        void visible();

        void hidden();
    }

    private final View content;
    private final FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout is always handled; later layouts with an unchanged bottom
     * are skipped.
     */
    private int usableHeightPrevious;
    /**
     * Starts false, so a first layout without a keyboard calls nothing.
     */
    private boolean keyboardVisible;
    private KeyboardStateCallback keyboardStateCallback;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        contentParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The listener is never removed; it lives as long as the content view's observer.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeContent);
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    public AndroidBug5497Workaround setKeyboardStateCallback(KeyboardStateCallback callback) {
        keyboardStateCallback = callback;
        return this;
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        int fullHeight = content.getRootView().getHeight();
        // A keyboard takes more than a quarter of the screen; less is a bar or nothing.
        boolean keyboard = fullHeight - usableHeight > fullHeight / 4;
        // For example, with a root 2000 px tall and a visible bottom of 1200, the gap of 800
        // exceeds 500, so the keyboard counts as shown and the height becomes 1200. With a bottom
        // of 1900, the gap is 100 and the height goes back to match_parent.
        contentParams.height = keyboard ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        if (keyboard != keyboardVisible) {
            keyboardVisible = keyboard;
            if (keyboardStateCallback != null) {
                if (keyboard) {
                    keyboardStateCallback.visible();
                } else {
                    keyboardStateCallback.hidden();
                }
            }
        }
    }
}
