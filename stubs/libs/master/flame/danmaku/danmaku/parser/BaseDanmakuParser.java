package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser (library not served). Subclasses turn
 * mDataSource (given by load) into danmaku in parse(); DanmakuView.prepare takes the result once
 * through getDanmakus() and sets the displayer. Before that, getDisplayer() describes the
 * device screen.
 */
public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    protected IDisplayer mDisp;

    private IDanmakus danmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        mDisp = displayer;
        return this;
    }

    public IDisplayer getDisplayer() {
        if (mDisp == null) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            mDisp = () -> density;
        }
        return mDisp;
    }

    /** Parses once and keeps the result, releasing the data source afterwards. */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
            if (mDataSource != null) {
                mDataSource.release();
            }
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}
