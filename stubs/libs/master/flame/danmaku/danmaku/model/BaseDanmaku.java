package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (library not served): one comment with its show
 * time, text style and tags. The type and how long it stays on screen are fixed when
 * DanmakuFactory makes it; paintWidth and paintHeight are filled in by the cache stuffer's
 * measure. priority is kept but not used for placement.
 */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    /** Time on the danmaku clock at which it appears, in milliseconds. */
    public long time;
    public CharSequence text;
    public float textSize;
    public int textColor;
    /** Colour of the outline drawn under the text in the stroke style. */
    public int textShadowColor;
    /** Space in pixels between the text and the danmaku's edges. */
    public int padding;
    public int priority;
    /** A live danmaku is shown as soon as it is added, whatever its time. */
    public boolean isLive;

    public float paintWidth = -1;
    public float paintHeight = -1;

    private final int type;
    private final long duration;
    private final SparseArray<Object> tags = new SparseArray<>();

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    /** How long it stays on screen, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }
}
