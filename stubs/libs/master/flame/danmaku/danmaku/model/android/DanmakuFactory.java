package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's danmaku factory (library not served), reached through
 * DanmakuContext.mDanmakuFactory. A scrolling danmaku crosses the view in 3.8 s times the
 * context's scroll speed factor (a factor of 2 doubles the time on screen); a top one stays 3.8 s.
 */
public class DanmakuFactory {

    private static final long BASE_DURATION = 3800;

    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    public BaseDanmaku createDanmaku(int type) {
        long duration = BASE_DURATION;
        if (type == BaseDanmaku.TYPE_SCROLL_RL) {
            duration = (long) (BASE_DURATION * context.getScrollSpeedFactor());
        }
        return new BaseDanmaku(type, duration);
    }
}
