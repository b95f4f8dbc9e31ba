/*
 * Measures the soft keyboard's height using a zero-width popup window that spans the screen height
 * and is resized by the keyboard. start() attaches a global-layout listener and shows the popup.
 * On each layout pass, the screen height is compared with the bottom of the popup's visible frame,
 * and the observer is notified only when the value changes. close() detaches the listener, drops
 * the observer and dismisses the popup.
 */
package com.rentevio.android.utils.keyboardUtil;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard's height, whatever the activity's own soft-input mode. An invisible,
 * zero-wide popup as tall as the screen is laid over the activity and resized by the keyboard;
 * the part of the screen below the popup's visible frame is the keyboard. The observer hears
 * every change, with 0 once the keyboard has gone.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private KeyboardHeightObserver observer;
    /**
     * -1 means nothing has been measured yet, so the first pass always notifies, even for a height
     * of 0.
     */
    private int keyboardHeight = -1;

    /**
     * Held in a field so that close() removes the same listener instance that start() added; a
     * fresh method reference would be a different object.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::measure;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE makes the popup shrink above the keyboard, and that shrunken frame is what
        // measure reads. INPUT_METHOD_NEEDED lets the keyboard sit over the popup and resize it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Starts measuring. Needs the activity's window to be attached, so call it once the window
     * has been laid out (e.g. posted to the decor view); earlier calls do nothing.
     */
    public void start() {
        View parent = activity.getWindow().getDecorView();
        // Showing the popup without a window token would throw, so an early call returns without
        // doing anything and has to be repeated later.
        if (isShowing() || parent.getWindowToken() == null) return;
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    /** Stops measuring and forgets the observer. */
    public void close() {
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void measure() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect frame = new Rect();
        popupView.getWindowVisibleDisplayFrame(frame);
        // Example: a screen height of 2000 px and a frame bottom of 1150 give 850. A negative
        // difference is clamped to 0.
        int height = Math.max(0, screen.y - frame.bottom);
        if (height == keyboardHeight) return;
        keyboardHeight = height;
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
