/*
 * Layout that takes over a touch gesture only once it becomes a horizontal drag past the touch
 * slop that the data provider allows, and leaves vertical drags to its children. On ACTION_DOWN it
 * resets the direction flags, records the start point and forwards the event to
 * mSwipeTouchListener. Once the layout has intercepted a gesture, onTouchEvent forwards moves and
 * the final up or cancel to the same listener. The two flags fix the gesture's direction after the
 * first decisive move.
 */
package com.lin.cardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeTouchLayout4Card extends SwipeTouchLayout {

    /**
     * Touch slop in pixels; the drag along the dominant axis must exceed this before a direction
     * is chosen.
     */
    private final int distance = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    private float mDownX;
    private float mDownY;

    /**
     * At most one of these is set per gesture, and both are cleared on each ACTION_DOWN.
     */
    private boolean isHorizontal;
    private boolean isVertical;

    /**
     * While this is null, horizontal drags are never intercepted.
     */
    private DataProvider dataProvider = null;

    public SwipeTouchLayout4Card(Context context) {
        super(context);
    }

    public SwipeTouchLayout4Card(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeTouchLayout4Card(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Non-static inner class, so an instance needs an enclosing layout, e.g. layout.new
     * DataProvider() { ... }.
     */
    public abstract class DataProvider {
        public abstract boolean canSwipe();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化
                isHorizontal = false;
                isVertical = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (mSwipeTouchListener != null) {
                    mSwipeTouchListener.onTouchDown(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a direction is fixed, keep giving the same answer, so a vertical gesture
                // stays with the children.
                if (isHorizontal || isVertical) return isHorizontal;
                float offX = ev.getX() - mDownX;
                float offY = ev.getY() - mDownY;
                // With slop 8, offX 12 and offY 5 count as horizontal, while offX 12 and offY 15
                // go to the vertical branch; equal offsets pick neither.
                if (Math.abs(offX) > distance && Math.abs(offX) > Math.abs(offY)) {
                    if (dataProvider != null) {
                        boolean canSwipe = dataProvider.canSwipe();
                        if (canSwipe) {
                            isHorizontal = true;
                        }
                        // When swiping is refused, isHorizontal stays false, so the next move asks
                        // the provider again.
                        return canSwipe;
                    }
                } else if (Math.abs(offY) > distance && Math.abs(offY) > Math.abs(offX)) {
                    isVertical = true;
                }
                // isHorizontal is always false here, because a set flag returns earlier.
                return isHorizontal;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return isHorizontal;
            default:
                return false;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwipeTouchListener != null) {
                    mSwipeTouchListener.onTouchMove(this, event);
                }
                // Consuming moves keeps the rest of the drag coming to this layout.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwipeTouchListener != null) {
                    mSwipeTouchListener.onTouchUp(event);
                }
                // True only when this gesture was taken over as a horizontal swipe.
                return isHorizontal;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Passing null turns off horizontal interception.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }
}
