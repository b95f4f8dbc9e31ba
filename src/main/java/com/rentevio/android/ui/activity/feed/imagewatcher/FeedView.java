/*
 * Base for the pages a FeedWatcher shows, one per feed item. Subclasses build their views once,
 * get their item and a loader through notifyDataChanged, and are started and stopped by onShow and
 * onHide as they come on and off screen. On each touch down the watcher asks getCanNotTouchViews
 * whether the gesture belongs to the page or to its pager.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * One page of a FeedWatcher (a picture, a video). The constructor builds the page through
 * initView(); the watcher then hands it its data, tells it when it becomes the page on screen and
 * when it stops being it, passes on the pager's scrolling, and lets it go when the page is
 * dropped.
 */
public abstract class FeedView extends FrameLayout {

    public FeedView(@NonNull Context context) {
        super(context);
        // Because this runs inside the constructor, a subclass field that has an initializer is
        // assigned after initView returns, and that assignment overwrites any value initView
        // stored in the field.
        initView();
    }

    /** Builds the page's views; runs inside the constructor, before subclass fields are set. */
    protected abstract void initView();

    /** Views whose drags belong to them (a seek bar), not to the pager. */
    public abstract List<View> getCanNotTouchViews();

    /** The page is now the one on screen. */
    public abstract void onShow();

    /** The page is no longer on screen; needAnimate when the watcher is closing with an animation. */
    public abstract void onHide(boolean needAnimate);

    /** The page has been dropped from the watcher. */
    public abstract void onDestroyView();

    /** Shows data, fetching what it needs through loader and reporting to loadCallback. */
    public abstract void notifyDataChanged(@NotNull FeedWatcher.FeedData data, FeedWatcher.Loader loader,
                                           FeedWatcher.LoadCallback loadCallback);

    /** The watcher's pager scrolled (ViewPager.OnPageChangeListener.onPageScrolled). */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
