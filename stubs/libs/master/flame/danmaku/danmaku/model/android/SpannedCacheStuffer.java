package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (library not served): draws the text
 * plainly, one line per "\n"-separated part, inside the danmaku's padding. Subclasses may paint a
 * background (drawBackground, empty here) and replace the outline (drawStroke).
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        String[] lines = lines(danmaku);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        danmaku.paintWidth = width + 2 * danmaku.padding;
        danmaku.paintHeight = lines.length * lineHeight(paint) + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                            TextPaint textPaint, Paint strokePaint) {
        drawBackground(danmaku, canvas, left, top);
        String[] lines = lines(danmaku);
        float x = left + danmaku.padding;
        float baseline = top + danmaku.padding - textPaint.getFontMetrics().ascent;
        for (String line : lines) {
            if (strokePaint != null) {
                drawStroke(danmaku, line, canvas, x, baseline, strokePaint);
            }
            canvas.drawText(line, x, baseline, textPaint);
            baseline += lineHeight(textPaint);
        }
    }

    /** Paints behind the text; the whole danmaku spans paintWidth x paintHeight from (left, top). */
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** Draws one line's outline; top is the line's baseline. */
    protected void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
                              Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    private static String[] lines(BaseDanmaku danmaku) {
        // String.valueOf keeps only the characters, so spans are lost here; the library's
        // SpannedCacheStuffer lays out Spanned text with its styles.
        return String.valueOf(danmaku.text == null ? "" : danmaku.text).split("\n", -1);
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
}
