/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (library not served): a frame that inflates the
 * subclass's layout (getLayoutId), takes the view with id "start" from it as the start button (or adds a
 * centred one), and lets the subclass draw the start button for the current state. It plays nothing:
 * the app never hands it a video, so the state stays idle.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final int CURRENT_STATE_IDLE = 0;

    protected View mStartButton;
    protected int mCurrentState = CURRENT_STATE_IDLE;

    /**
     * fullFlag is ignored here; in GSYVideoPlayer it marks the player as the full-screen copy.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
            int startId = getResources().getIdentifier("start", "id", context.getPackageName());
            mStartButton = startId != 0 ? findViewById(startId) : null;
        }
        if (mStartButton == null) {
            mStartButton = new ImageView(context);
            addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        updateStartImage();
    }

    /** Shows the start button for mCurrentState; subclasses set its image. */
    protected void updateStartImage() {
    }

    /** The layout to inflate into the player, or 0 for none. */
    public int getLayoutId() {
        // GSYVideoPlayer's own class returns its standard layout; here 0 leaves only the added
        // start button.
        return 0;
    }
}
