package master.flame.danmaku.danmaku.parser;

/**
 * Stand-in for DanmakuFlameMaster's IDataSource (library not served): the raw data a loader read,
 * handed to a parser's load().
 */
public interface IDataSource<T> {

    T data();

    void release();
}
