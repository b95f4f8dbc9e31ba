package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (library not served): the danmaku clock's
 * current time in milliseconds, handed to DrawHandler.Callback.updateTimer.
 */
public class DanmakuTimer {

    public long currMillisecond;
}
