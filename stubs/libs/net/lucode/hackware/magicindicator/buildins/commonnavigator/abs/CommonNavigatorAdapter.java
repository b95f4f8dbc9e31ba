/**
 * Stand-in for MagicIndicator's CommonNavigatorAdapter (library not served; getTitlePadding and
 * getHorizontalPadding come from the fork the app used): supplies the titles and the indicator, and tells
 * the navigator when they change.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Gap in px left and right of the title at index. */
    public int getTitlePadding(int index) {
        return 0;
    }

    /** Padding in px before the first and after the last title. */
    public int getHorizontalPadding() {
        return 0;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
