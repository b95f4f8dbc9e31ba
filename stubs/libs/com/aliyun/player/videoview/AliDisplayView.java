package com.aliyun.player.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Aliyun player SDK's AliDisplayView (library not served): a view a player can
 * render into. The stand-in player decodes nothing, so it stays empty.
 */
public class AliDisplayView extends FrameLayout {

    public AliDisplayView(Context context) {
        super(context);
    }

    public AliDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
