package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's IDisplayer (library not served): the screen danmaku are
 * drawn on, reduced to its density, and the stroke style constant.
 */
public interface IDisplayer {

    /** Style for DanmakuContext.setDanmakuStyle: text outlined with the given stroke width. */
    int DANMAKU_STYLE_STROKEN = 1;

    float getDensity();
}
