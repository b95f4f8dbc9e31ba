package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Stand-in for DanmakuFlameMaster's DrawHandler (library not served). The app uses only its
 * Callback interface; the clock and drawing live in DanmakuView.
 */
public final class DrawHandler {

    private DrawHandler() {
    }

    /** Events of a DanmakuView, delivered on the main thread. */
    public interface Callback {
        /** The view has taken the parser's danmaku and can be started. */
        void prepared();

        /** Called on every clock tick while the view runs. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku has just come on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The screen has emptied and no later danmaku are waiting. */
        void drawingFinished();
    }
}
