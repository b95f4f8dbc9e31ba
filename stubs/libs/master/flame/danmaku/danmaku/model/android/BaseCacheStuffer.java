package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's BaseCacheStuffer (library not served): measures a danmaku
 * and draws it at a given place. Proxy is told when a danmaku comes on screen and when it leaves.
 */
public abstract class BaseCacheStuffer {

    /** Sets danmaku.paintWidth and paintHeight for the given paint (its size already scaled). */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /**
     * Draws the danmaku with its top-left corner at (left, top). strokePaint is null when the
     * context's style has no outline.
     */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     TextPaint textPaint, Paint strokePaint);

    /** Hooks around a danmaku's time on screen. */
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
