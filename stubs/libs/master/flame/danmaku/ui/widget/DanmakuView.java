package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView (library not served). It keeps the danmaku it is
 * given (the parser's, through prepare, and addDanmaku), runs its own millisecond clock on the
 * main thread (start from 0, pause, resume, seekTo) and draws each danmaku while the clock is
 * within [time, time + duration): TYPE_SCROLL_RL ones move from the right edge to past the left
 * edge, TYPE_FIX_TOP ones stay centred in a row from the top. Each gets a row when it appears:
 * a scrolling one takes the first row where it will not catch up with the one ahead, a top one
 * the first empty row, up to the context's maximum lines; with no free row it overlaps the
 * least-busy row, or is dropped if the context prevents overlapping for its type. Drawing is
 * direct, so enableDanmakuDrawingCache only records the wish.
 */
public class DanmakuView extends View {

    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final List<BaseDanmaku> onScreen = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> rows = new HashMap<>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();

    private DanmakuContext danmakuContext;
    private DrawHandler.Callback callback;
    private boolean drawingCache;
    private boolean running;
    private boolean finished = true;
    private long currentTime;
    private long lastTick;
    /** Danmaku with a time after this and up to currentTime have not yet been tried for a row. */
    private long checkedUpTo = Long.MIN_VALUE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            currentTime += now - lastTick;
            lastTick = now;
            update();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmaku and the settings, then reports prepared() on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakuContext = context;
        float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(() -> density);
        // Parsing happens here, on the caller's thread, before prepare returns; the library parses
        // on its own draw thread instead.
        for (BaseDanmaku danmaku : parser.getDanmakus()) {
            danmakus.add(danmaku);
        }
        handler.post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        if (danmaku.isLive) {
            danmaku.time = currentTime;
            if (getWidth() > 0) {
                tryToShow(danmaku);
                invalidate();
            }
        }
    }

    /** Forgets every danmaku not yet shown; those on screen go too when the flag is set. */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        if (isClearDanmakusOnScreen) {
            clearScreen();
        }
    }

    /** Runs the clock from 0. */
    public void start() {
        seekTo(0L);
        resume();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (running) {
            return;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, FRAME_MS);
    }

    /** Moves the clock; the danmaku due at the new time come back on screen. */
    public void seekTo(Long ms) {
        currentTime = ms;
        clearScreen();
        update();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /** Stops the clock and drops all danmaku and settings. */
    public void release() {
        pause();
        removeAllDanmakus(true);
        handler.removeCallbacksAndMessages(null);
        danmakuContext = null;
    }

    private void update() {
        if (danmakuContext != null && getWidth() > 0) {
            Iterator<BaseDanmaku> expired = onScreen.iterator();
            while (expired.hasNext()) {
                BaseDanmaku danmaku = expired.next();
                if (currentTime >= danmaku.time + danmaku.getDuration() || currentTime < danmaku.time) {
                    expired.remove();
                    leaveScreen(danmaku);
                }
            }
            for (BaseDanmaku danmaku : new ArrayList<>(danmakus)) {
                if (danmaku.time > checkedUpTo && danmaku.time <= currentTime
                        && currentTime < danmaku.time + danmaku.getDuration()) {
                    tryToShow(danmaku);
                }
            }
            checkedUpTo = currentTime;
            if (!finished && onScreen.isEmpty() && !hasPending()) {
                finished = true;
                if (callback != null) {
                    callback.drawingFinished();
                }
            }
        }
        timer.currMillisecond = currentTime;
        if (running && callback != null) {
            callback.updateTimer(timer);
        }
        invalidate();
    }

    private boolean hasPending() {
        for (BaseDanmaku danmaku : danmakus) {
            if (danmaku.time > currentTime) {
                return true;
            }
        }
        return false;
    }

    private void tryToShow(BaseDanmaku danmaku) {
        if (danmakuContext == null) {
            return;
        }
        setUpPaints(danmaku);
        danmakuContext.getCacheStuffer().measure(danmaku, textPaint, false);
        Integer row = findRow(danmaku);
        if (row == null) {
            return;
        }
        rows.put(danmaku, row);
        onScreen.add(danmaku);
        finished = false;
        BaseCacheStuffer.Proxy proxy = danmakuContext.getCacheStufferProxy();
        if (proxy != null) {
            proxy.prepareDrawing(danmaku, false);
        }
        if (callback != null) {
            callback.danmakuShown(danmaku);
        }
    }

    private void leaveScreen(BaseDanmaku danmaku) {
        rows.remove(danmaku);
        BaseCacheStuffer.Proxy proxy = danmakuContext == null ? null : danmakuContext.getCacheStufferProxy();
        if (proxy != null) {
            proxy.releaseResource(danmaku);
        }
    }

    private void clearScreen() {
        for (BaseDanmaku danmaku : onScreen) {
            leaveScreen(danmaku);
        }
        onScreen.clear();
        checkedUpTo = Long.MIN_VALUE;
    }

    /** The row for a newly shown danmaku, or null when it is to be dropped. */
    private Integer findRow(BaseDanmaku danmaku) {
        int type = danmaku.getType();
        float pitch = danmaku.paintHeight + danmakuContext.getDanmakuMargin();
        int fitting = Math.max(1, (int) ((getHeight() + danmakuContext.getDanmakuMargin()) / pitch));
        int rowCount = Math.min(fitting, danmakuContext.getMaximumLines(type));
        // For each row, the latest danmaku of the same type in it.
        BaseDanmaku[] last = new BaseDanmaku[rowCount];
        for (BaseDanmaku other : onScreen) {
            Integer row = rows.get(other);
            if (other.getType() == type && row != null && row < rowCount
                    && (last[row] == null || other.time > last[row].time)) {
                last[row] = other;
            }
        }
        int leastBusy = 0;
        for (int row = 0; row < rowCount; row++) {
            if (last[row] == null || (type == BaseDanmaku.TYPE_SCROLL_RL && fitsBehind(danmaku, last[row]))) {
                return row;
            }
            if (last[row].time < last[leastBusy].time) {
                leastBusy = row;
            }
        }
        return danmakuContext.isOverlappingPrevented(type) ? null : leastBusy;
    }

    /** Whether a scrolling danmaku can follow ahead in the same row without touching it. */
    private boolean fitsBehind(BaseDanmaku danmaku, BaseDanmaku ahead) {
        boolean aheadFullyIn = scrollLeft(ahead, currentTime) + ahead.paintWidth <= getWidth();
        // Speeds differ with width, so the gap is smallest when the one ahead leaves the screen.
        boolean neverCatchesUp = scrollLeft(danmaku, ahead.time + ahead.getDuration()) >= 0;
        return aheadFullyIn && neverCatchesUp;
    }

    private float scrollLeft(BaseDanmaku danmaku, long time) {
        float progress = (time - danmaku.time) / (float) danmaku.getDuration();
        return getWidth() - progress * (getWidth() + danmaku.paintWidth);
    }

    private void setUpPaints(BaseDanmaku danmaku) {
        textPaint.setTextSize(danmaku.textSize * danmakuContext.getScaleTextSize());
        textPaint.setColor(danmaku.textColor);
        textPaint.setFakeBoldText(danmakuContext.isBold());
        strokePaint.set(textPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(danmakuContext.getStrokeWidth());
        strokePaint.setColor(danmaku.textShadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (danmakuContext == null) {
            return;
        }
        BaseCacheStuffer stuffer = danmakuContext.getCacheStuffer();
        boolean stroke = danmakuContext.getStrokeWidth() > 0;
        for (BaseDanmaku danmaku : onScreen) {
            Integer row = rows.get(danmaku);
            if (row == null) {
                continue;
            }
            float top = row * (danmaku.paintHeight + danmakuContext.getDanmakuMargin());
            float left = danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    ? scrollLeft(danmaku, currentTime)
                    : (getWidth() - danmaku.paintWidth) / 2;
            setUpPaints(danmaku);
            stuffer.drawDanmaku(danmaku, canvas, left, top, textPaint, stroke ? strokePaint : null);
        }
    }
}
