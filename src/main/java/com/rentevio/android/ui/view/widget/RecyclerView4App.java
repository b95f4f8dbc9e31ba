/*
 * A RecyclerView with two independent switches. While canScroll is false, onInterceptTouchEvent
 * and onTouchEvent both return false, so touches go on to the items and drags the list leaves
 * unhandled go back to the parent. While an empty-click target is set, dispatchTouchEvent follows
 * each gesture before the list sees it: a down stores its start, and an up that stays within the
 * touch slop over no child clicks the target. dispatchTouchEvent also claims every down while a
 * target is set, so the up still arrives when nothing in the list took the gesture.
 */
package com.rentevio.android.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's RecyclerView. Its own scrolling can be switched off (setCanScroll(false)) for a list
 * that sits inside an outer scroll view: it then ignores drags, leaves them to its parent and
 * takes no part in nested scrolling, while taps still reach its items and code can still scroll
 * it. Java so that Kotlin callers can use both isCanScroll() and the isCanScroll property.
 */
public class RecyclerView4App extends RecyclerView {

    private boolean canScroll = true;
    private View emptyClickTarget;
    /**
     * Start of the current gesture; written and read only while emptyClickTarget is set.
     */
    private float downX, downY;

    public RecyclerView4App(@NonNull Context context) {
        super(context);
    }

    public RecyclerView4App(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView4App(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        setNestedScrollingEnabled(canScroll);
    }

    /** A tap on a blank part of the list, under no item, clicks target instead. */
    public void setEmptyClick(View target) {
        // null turns the blank-area click off, and dispatchTouchEvent then only passes events on.
        emptyClickTarget = target;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (emptyClickTarget != null) {
            // Coordinates are relative to this view, the same ones findChildViewUnder expects.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && findChildViewUnder(e.getX(), e.getY()) == null) {
                // Runs before super sees the up, so the target is clicked even when the list also
                // handles the gesture; a move longer than the touch slop, such as a fling, never
                // clicks.
                emptyClickTarget.performClick();
            }
        }
        boolean handled = super.dispatchTouchEvent(e);
        // Claiming the down makes the rest of the gesture, up included, come back here even when
        // the list and its items ignored it, e.g. with canScroll false over a blank area.
        return handled || (emptyClickTarget != null && e.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With scrolling off, the list never takes a gesture away from its items.
        return canScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false hands an unhandled drag to the parent instead of scrolling the list.
        return canScroll && super.onTouchEvent(e);
    }
}
