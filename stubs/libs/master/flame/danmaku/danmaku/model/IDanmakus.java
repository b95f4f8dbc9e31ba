package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's IDanmakus (library not served): a collection of danmaku, as a
 * parser returns it.
 */
public interface IDanmakus extends Iterable<BaseDanmaku> {

    void addItem(BaseDanmaku danmaku);
}
