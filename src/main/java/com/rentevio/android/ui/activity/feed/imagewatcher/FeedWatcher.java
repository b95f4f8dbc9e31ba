/*
 * Keeps the items in data and the live pages in views, keyed by pager position. The adapter fills
 * and empties views as the pager creates and drops pages, and setPrimaryItem picks displayingView,
 * the one page told onShow and onHide. show() resets that state, sets a new adapter and runs
 * animate(), whose ValueAnimator drives applyProgress and the state listeners; closing runs the
 * same animation backwards and ends in finishClosing. Every touch passes through
 * dispatchTouchEvent first, which decides for the whole gesture whether the pager and the gesture
 * detector may act on it. Call setViewDataProvider before show(), because show() reads the
 * provider's stretch settings only then.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rentevio.android.R;
import com.rentevio.android.http.response.model.Feed;
import com.rentevio.android.ui.view.stretchpager.OnStretchListener;
import com.rentevio.android.ui.view.stretchpager.StretchPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for the pictures and videos of feeds, one FeedView page each (FeedImage for a
 * picture, FeedVideoPlayer for a video), over a black backdrop. show() opens it (growing out of
 * the ViewDataProvider's origin view for that item, or fading in) and the user swipes through the
 * items; the page on screen is told onShow, the one leaving onHide. A tap goes to the
 * OnSinglePressListener and closes the viewer when it says so (always without one), a long press
 * goes to the OnLongPressListener. Reaching the last item asks the provider to loadData; pulling
 * past the first or last item, where the provider enables it, calls its stretch callbacks, and
 * pulling at the last item with no right pull there calls lastToast. OnStateChangedListeners
 * follow opening and closing (actionTag STATE_ENTER_DISPLAYING, STATE_EXIT_HIDING). Java, so
 * listeners may take their arguments as nullable or not.
 */
public class FeedWatcher extends FrameLayout implements ViewPager.OnPageChangeListener, OnStretchListener {

    public static final int STATE_ENTER_DISPLAYING = 3;
    public static final int STATE_EXIT_HIDING = 4;

    /**
     * Length of both the opening and the closing animation.
     */
    private static final long ANIMATION_MS = 250;
    /** How far (dp) an edge has to be pulled for its callback to run on release. */
    private static final int STRETCH_THRESHOLD_DP = 50;

    /** One page: a picture or a video of a feed. */
    public static class FeedData {
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_VIDEO = 2;

        public String thumb;
        public String show;
        public String origin;
        public int type;
        /** Index of this item among its feed's items, and how many that feed has. */
        public int position;
        public int count;
        public Feed feed;
        /** Where the viewer was opened from. */
        public String from = "";

        public FeedData(String thumb, String show, String origin, int type, int position, int count, Feed feed) {
            this.thumb = thumb;
            this.show = show;
            this.origin = origin;
            this.type = type;
            this.position = position;
            this.count = count;
            this.feed = feed;
        }

        public boolean isImage() {
            return type == TYPE_IMAGE;
        }

        public boolean isVideo() {
            return type == TYPE_VIDEO;
        }
    }

    /**
     * The watcher hands the loader set through setLoader to every page unchanged, or null if none
     * was set.
     */
    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    /**
     * The watcher gives its pages its own pageLoadCallback, which does nothing with any of these
     * calls.
     */
    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface OnSinglePressListener {
        /** Whether a tap closes the viewer. */
        boolean onSinglePressClose();

        /**
         * Called before onSinglePressClose, and only while a page is on screen; onSinglePressClose
         * is asked either way.
         */
        void onSinglePress(FeedView v, FeedData data, int position);
    }

    public interface OnLongPressListener {
        void onLongPress(FeedView v, FeedData data, int position);
    }

    public interface OnStateChangedListener {
        /** While opening or closing; animatedValue runs from 0 (origin) to 1 (full screen). */
        void onStateChangeUpdate(FeedWatcher feedWatcher, FeedView clicked, int position, FeedData data,
                                 float animatedValue, int actionTag);

        /** Once fully open (STATE_ENTER_DISPLAYING) or fully closed (STATE_EXIT_HIDING). */
        void onStateChanged(FeedWatcher feedWatcher, int position, FeedData data, int actionTag);
    }

    /** The screen that opened the viewer. */
    public interface ViewDataProvider {
        /**
         * Read only in show(), like stretchRightEnable, so a change takes effect at the next
         * show().
         */
        boolean stretchLeftEnable();

        /**
         * Gets the first item, and only when the pull reached the threshold before release;
         * stretchRightCallback gets the last item in the same way.
         */
        void stretchLeftCallback(FeedData feedData);

        boolean stretchRightEnable();

        void stretchRightCallback(FeedData feedData);

        /** The last item is on screen: add more with add() if there are any. */
        void loadData(FeedData feedData);

        /** The view the item was opened from, to grow out of and shrink back into; may be null. */
        View originView(FeedData feedData);

        /** The user tried to go past the last item. */
        void lastToast();

        void onFeedWatchDismiss();
    }

    /**
     * The black background behind the pages; applyProgress sets its alpha from 0 when closed to
     * 255 when fully open.
     */
    private final ColorDrawable backdrop = new ColorDrawable(Color.BLACK);
    private final Pager pager;
    /**
     * Labels handed to the pager for its pulled edges; onScrolled switches their text when the
     * pull crosses stretchThreshold, and onRelease sets it back.
     */
    private final TextView leftEdge;
    private final TextView rightEdge;
    /**
     * getData returns this list itself, not a copy.
     */
    private final List<FeedData> data = new ArrayList<>();
    /**
     * Pages that exist now, keyed by adapter position: instantiateItem puts, destroyItem removes,
     * and show() and finishClosing clear. add() only appends, so the keys stay correct.
     */
    private final SparseArray<FeedView> views = new SparseArray<>();
    /**
     * Both lists are copied before each dispatch, so a listener that adds another listener while
     * it is being called does not break the loop; null and duplicates are never added.
     */
    private final List<OnStateChangedListener> stateListeners = new ArrayList<>();
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    /**
     * Smallest sideways distance, in pixels, that checkPullPastLast counts as a pull.
     */
    private final int touchSlop;
    /**
     * STRETCH_THRESHOLD_DP in pixels; for example, 50 dp at density 3 is 150 px.
     */
    private final int stretchThreshold;

    private Loader loader;
    private OnSinglePressListener singlePressListener;
    private OnLongPressListener longPressListener;
    private ViewDataProvider viewDataProvider;
    /**
     * Set only in setPrimaryItem; null before the first page exists, after that page is destroyed,
     * and after closing.
     */
    private FeedView displayingView;
    /**
     * At most one animation runs, since animate() and show() cancel the previous one first.
     */
    private ValueAnimator animator;
    /**
     * True from show() until a close starts, not until it ends, so during the closing animation
     * taps, onResume and a second back press do nothing.
     */
    private boolean showing;
    /**
     * Whether the right edge can be pulled, fixed at show(); when it can't, checkPullPastLast
     * calls lastToast instead.
     */
    private boolean rightStretch;
    // From show() until the first page exists: its selection is reported then, not before.
    private boolean initialSelectionPending;
    // While show() sets the adapter and the first item: the pager's pages there are not shown yet.
    private boolean settingUp;
    // The current gesture started on a view that keeps its drags (see FeedView.getCanNotTouchViews).
    private boolean touchOnOwnView;
    /**
     * Where the current gesture went down, in the watcher's coordinates, for checkPullPastLast.
     */
    private float downX;
    private float downY;

    /**
     * Given to every page with its data; all three results are dropped here.
     */
    private final LoadCallback pageLoadCallback = new LoadCallback() {
        @Override
        public void onResourceReady(Drawable resource) {
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
        }
    };

    public FeedWatcher(@NonNull Context context) {
        super(context);
        // The drawable whose alpha applyProgress changes, so the background must stay this same
        // instance.
        setBackground(backdrop);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Computed before the edge labels are built, since edgeView sizes them from it.
        stretchThreshold = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STRETCH_THRESHOLD_DP, getResources().getDisplayMetrics()));
        pager = new Pager(context);
        // The watcher hears its own pager's page and stretch events and passes them on.
        pager.addOnPageChangeListener(this);
        pager.setOnStretchListener(this);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftEdge = edgeView(context);
        rightEdge = edgeView(context);
        // onSingleTapConfirmed comes only once no second tap follows, so a double tap is never
        // taken for a tap that closes the viewer.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSinglePress();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press needs both a page and its item; otherwise it is ignored.
                FeedData displaying = getDisplayingData();
                if (longPressListener != null && displayingView != null && displaying != null) {
                    longPressListener.onLongPress(displayingView, displaying, pager.getCurrentItem());
                }
            }
        });
        // Stays hidden until show().
        setVisibility(GONE);
    }

    /**
     * Builds a label 2 × stretchThreshold wide with a fifth of the threshold as side padding; at
     * 150 px that is 300 px wide with 30 px on each side.
     */
    private TextView edgeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int padding = stretchThreshold / 5;
        view.setPadding(padding, 0, padding, 0);
        view.setWidth(stretchThreshold * 2);
        view.setText(R.string.gd_pull_normal);
        return view;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setOnSinglePressListener(OnSinglePressListener listener) {
        singlePressListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void setViewDataProvider(ViewDataProvider provider) {
        viewDataProvider = provider;
    }

    /** Opens on list[initPos]; an empty list leaves the viewer closed. */
    public void show(List<FeedData> list, int initPos) {
        // Nothing changes on a null or empty list, not even a running animation.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Stops a close in progress; that animation's cancel flag keeps finishClosing from hiding
        // the viewer that is being opened again.
        if (animator != null) {
            animator.cancel();
        }
        data.clear();
        data.addAll(list);
        // Old pages are forgotten before the new adapter is set, so no page from an earlier show()
        // is shown or told of scrolling.
        views.clear();
        displayingView = null;
        rightStretch = viewDataProvider != null && viewDataProvider.stretchRightEnable();
        // An edge the provider does not enable gets null instead of a label.
        pager.setRefreshView(
                viewDataProvider != null && viewDataProvider.stretchLeftEnable() ? leftEdge : null,
                rightStretch ? rightEdge : null);
        showing = true;
        // The first selection is reported once, from setPrimaryItem when the first page exists,
        // whatever onPageSelected calls the pager makes in the meantime.
        initialSelectionPending = true;
        // Clamps initPos into the list: -2 becomes 0, and 9 with four items becomes 3.
        int position = Math.max(0, Math.min(initPos, data.size() - 1));
        // While this is set, setPrimaryItem ignores the pager, so a page at the adapter's starting
        // position is not shown on the way to the chosen one.
        settingUp = true;
        pager.setAdapter(new FeedAdapter());
        pager.setCurrentItem(position, false);
        settingUp = false;
        // Made visible before animate(), which reads the watcher's size and place; before the
        // first layout the size is 0, and applyProgress fades instead of growing.
        setVisibility(VISIBLE);
        FeedData initData = data.get(position);
        // With no provider or no origin view, the pages fade in.
        animate(viewDataProvider == null ? null : viewDataProvider.originView(initData), true);
    }

    /** Appends items after the last one. */
    public void add(List<FeedData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Existing pages keep their positions, because items are only added after them and the
        // adapter's default item position leaves pages in place.
        data.addAll(list);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<FeedData> getData() {
        return data;
    }

    @Nullable
    public FeedData getDisplayingData() {
        int position = pager.getCurrentItem();
        // Null when the pager's current item is not an index of data.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Nullable
    public FeedView getDisplayingView() {
        return displayingView;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Replaces the item at position and shows it if its page exists. */
    public void notifyItemChanged(int position, FeedData newData) {
        if (position < 0 || position >= data.size() || newData == null) {
            return;
        }
        data.set(position, newData);
        // Only a page that exists now is refreshed; a page made later reads newData from data in
        // instantiateItem.
        FeedView view = views.get(position);
        if (view != null) {
            view.notifyDataChanged(newData, loader, pageLoadCallback);
        }
    }

    /** Closes the viewer with its animation if it is open; true when it was. */
    public boolean handleBackPressed() {
        if (!showing) {
            return false;
        }
        showing = false;
        if (displayingView != null) {
            // needAnimate is true because the closing animation follows.
            displayingView.onHide(true);
        }
        FeedData displaying = getDisplayingData();
        // Shrinks back into the origin view only if it is on screen now; otherwise, or with no
        // provider or item, the pages fade out.
        View origin = displaying == null || viewDataProvider == null ? null : viewDataProvider.originView(displaying);
        animate(origin != null && origin.isShown() ? origin : null, false);
        return true;
    }

    /** Closes the viewer at once, without animation. */
    public void dismiss() {
        // A close that is already animating is left to finish.
        if (!showing) {
            return;
        }
        showing = false;
        // Cancelled so the animation's end does not run finishClosing a second time.
        if (animator != null) {
            animator.cancel();
        }
        if (displayingView != null) {
            displayingView.onHide(false);
        }
        finishClosing();
    }

    /** The host screen resumed: the page on screen carries on. */
    public void onResume() {
        // Does nothing while closed or closing, so a resume never restarts a page that is being
        // closed.
        if (showing && displayingView != null) {
            displayingView.onShow();
        }
    }

    /** The host screen paused: the page on screen stops. */
    public void onPause() {
        if (showing && displayingView != null) {
            displayingView.onHide(false);
        }
    }

    private void onSinglePress() {
        FeedData displaying = getDisplayingData();
        if (!showing || displaying == null) {
            return;
        }
        // Without a listener every tap closes; with one, its onSinglePressClose decides.
        boolean close = true;
        if (singlePressListener != null) {
            if (displayingView != null) {
                singlePressListener.onSinglePress(displayingView, displaying, pager.getCurrentItem());
            }
            close = singlePressListener.onSinglePressClose();
        }
        if (close) {
            handleBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Where the gesture goes down decides, for the whole gesture, whether it belongs to a
        // page's own view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            touchOnOwnView = isOnOwnView(ev);
        }
        // A gesture on a page's own view is never a tap, a long press or a pull past the end; the
        // children still get every event through the call below.
        if (showing && !touchOnOwnView) {
            gestureDetector.onTouchEvent(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                checkPullPastLast(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A sideways pull towards the next item on the last one, with no right pull there. */
    private void checkPullPastLast(MotionEvent up) {
        // dx is positive when the finger moved left, towards the next item. Down at x 400, y 500
        // and up at x 300, y 520 gives dx 100 and dy 20, a sideways pull if touchSlop is under
        // 100.
        float dx = downX - up.getX();
        float dy = up.getY() - downY;
        boolean onLast = pager.getCurrentItem() == data.size() - 1;
        if (onLast && !rightStretch && dx > touchSlop && Math.abs(dx) > Math.abs(dy)
                && viewDataProvider != null) {
            viewDataProvider.lastToast();
        }
    }

    private boolean isOnOwnView(MotionEvent ev) {
        if (displayingView == null) {
            return false;
        }
        List<View> own = displayingView.getCanNotTouchViews();
        if (own == null) {
            return false;
        }
        int[] location = new int[2];
        // The event's coordinates are relative to the watcher, so adding the watcher's screen
        // position makes them comparable with the views' screen positions.
        getLocationOnScreen(location);
        int x = (int) ev.getX() + location[0];
        int y = (int) ev.getY() + location[1];
        Rect rect = new Rect();
        for (View view : own) {
            // Hidden views and null entries never claim a touch.
            if (view == null || !view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            // Rect.contains excludes the right and bottom edges.
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    // ViewPager.OnPageChangeListener: passed on to the pages and the added listeners.

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every live page gets the scroll, not only the one on screen.
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Dropped until the first page exists; setPrimaryItem then reports that selection through
        // selected().
        if (!initialSelectionPending) {
            selected(position);
        }
    }

    private void selected(int position) {
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageSelected(position);
        }
        // Runs only while open and on the last item. Opening on the last item asks for more at
        // once, and after add() the new last item asks again when it is reached.
        if (showing && position == data.size() - 1 && viewDataProvider != null) {
            viewDataProvider.loadData(data.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    // OnStretchListener

    @Override
    public void onScrolled(int direction, int distance) {
        // Any direction but DIRECTION_LEFT is treated as the right edge.
        TextView edge = direction == StretchPager.DIRECTION_LEFT ? leftEdge : rightEdge;
        edge.setText(distance >= stretchThreshold ? R.string.gd_pull_refresh : R.string.gd_pull_normal);
    }

    @Override
    public void onRefresh(int direction, int distance) {
        // Ignored below the threshold: at 150 px, a 149 px pull does nothing. The callbacks get
        // the list's first or last item, not the one on screen.
        if (distance < stretchThreshold || viewDataProvider == null || data.isEmpty()) {
            return;
        }
        if (direction == StretchPager.DIRECTION_LEFT) {
            viewDataProvider.stretchLeftCallback(data.get(0));
        } else {
            viewDataProvider.stretchRightCallback(data.get(data.size() - 1));
        }
    }

    @Override
    public void onRelease(int direction) {
        // Both labels are reset, whichever edge was pulled.
        leftEdge.setText(R.string.gd_pull_normal);
        rightEdge.setText(R.string.gd_pull_normal);
    }

    // Opening and closing

    private void animate(@Nullable View origin, boolean opening) {
        if (animator != null) {
            animator.cancel();
        }
        // The origin's place is taken once, so a view that moves during the animation is not
        // followed; a zero-size origin gives null and a fade.
        RectF from = origin == null ? null : rectIn(origin);
        int tag = opening ? STATE_ENTER_DISPLAYING : STATE_EXIT_HIDING;
        // 0 is the origin and 1 is full screen: opening runs from 0 to 1, closing from 1 to 0.
        animator = ValueAnimator.ofFloat(opening ? 0f : 1f, opening ? 1f : 0f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            applyProgress(from, value);
            FeedData displaying = getDisplayingData();
            for (OnStateChangedListener listener : new ArrayList<>(stateListeners)) {
                listener.onStateChangeUpdate(this, displayingView, pager.getCurrentItem(), displaying, value, tag);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animator: a cancelled animator also gets onAnimationEnd, and this flag
            // stops it from finishing the open or close.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (opening) {
                    notifyStateChanged(STATE_ENTER_DISPLAYING);
                } else {
                    finishClosing();
                }
            }
        });
        animator.start();
    }

    private void finishClosing() {
        // Position and item are read before the adapter is dropped, so they still describe what
        // was on screen.
        int position = pager.getCurrentItem();
        FeedData last = getDisplayingData();
        setVisibility(GONE);
        // Removing the adapter makes the pager destroy every page, so each page gets onDestroyView
        // through destroyItem.
        pager.setAdapter(null);
        views.clear();
        displayingView = null;
        // Resets the pager's alpha, scale and translation and the backdrop's alpha for the next
        // show().
        applyProgress(null, 1f);
        // Listeners hear of a close only when an item was on screen.
        if (last != null) {
            for (OnStateChangedListener listener : new ArrayList<>(stateListeners)) {
                listener.onStateChanged(this, position, last, STATE_EXIT_HIDING);
            }
        }
    }

    private void notifyStateChanged(int tag) {
        FeedData displaying = getDisplayingData();
        if (displaying == null) {
            return;
        }
        for (OnStateChangedListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(this, pager.getCurrentItem(), displaying, tag);
        }
    }

    /** progress 0 puts the pages over from (or makes them transparent), 1 fills the viewer. */
    private void applyProgress(@Nullable RectF from, float progress) {
        // Backdrop alpha follows progress; for example, progress 0.5 gives 127.
        backdrop.setAlpha((int) (255 * progress));
        // With no origin, or a watcher not yet laid out, the pages just fade, with no scaling.
        if (from == null || getWidth() == 0 || getHeight() == 0) {
            pager.setAlpha(progress);
            pager.setScaleX(1f);
            pager.setScaleY(1f);
            pager.setTranslationX(0f);
            pager.setTranslationY(0f);
            return;
        }
        // The smaller ratio makes the pages fit inside the origin. With a 1080×1920 watcher and a
        // 270×270 origin centred at (300, 500), startScale is min(0.25, 0.14) = 0.14. At progress
        // 0 the pager is shifted by (-240, -460); at 0.5 the scale is 0.57 and the shift is (-120,
        // -230).
        float startScale = Math.min(from.width() / getWidth(), from.height() / getHeight());
        float scale = startScale + (1 - startScale) * progress;
        pager.setAlpha(1f);
        pager.setScaleX(scale);
        pager.setScaleY(scale);
        // Scaling is about the pager's centre by default, so shifting the centre by this offset
        // puts it on the origin's centre at progress 0.
        pager.setTranslationX((from.centerX() - getWidth() / 2f) * (1 - progress));
        pager.setTranslationY((from.centerY() - getHeight() / 2f) * (1 - progress));
    }

    @Nullable
    private RectF rectIn(View view) {
        // A view that is not laid out yet has no place to grow from; null makes applyProgress
        // fade.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        int[] viewLocation = new int[2];
        int[] myLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(myLocation);
        // Both locations are in window coordinates, so their difference is the origin's place
        // inside the watcher.
        float left = viewLocation[0] - myLocation[0];
        float top = viewLocation[1] - myLocation[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private FeedView createView(Context context, FeedData item) {
        // Any type but TYPE_VIDEO, including an unknown one, gets a picture page.
        if (item.isVideo()) {
            return new FeedVideoPlayer(context);
        }
        return new FeedImage(context);
    }

    /** The pager, keeping off drags that start on a page's own views. */
    private class Pager extends StretchPager {

        Pager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
            // touchOnOwnView is set in the watcher's dispatchTouchEvent, which runs before this,
            // so the pager never takes over a drag that starts on a page's own view.
            return !touchOnOwnView && super.onInterceptTouchEvent(ev);
        }
    }

    private class FeedAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are their own keys, since instantiateItem returns the view itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FeedData item = data.get(position);
            FeedView view = createView(container.getContext(), item);
            // The page is in the container and in views before notifyDataChanged starts its
            // loading.
            container.addView(view);
            views.put(position, view);
            view.notifyDataChanged(item, loader, pageLoadCallback);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            FeedView view = (FeedView) object;
            container.removeView(view);
            views.remove(position);
            // Forgotten here so that setPrimaryItem never calls onHide on a destroyed page.
            if (view == displayingView) {
                displayingView = null;
            }
            view.onDestroyView();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            FeedView view = (FeedView) object;
            // The pager calls this on every layout pass; comparing with displayingView makes each
            // page switch happen only once.
            if (settingUp || view == displayingView) {
                return;
            }
            // The old page stops before the new one starts.
            if (displayingView != null) {
                displayingView.onHide(false);
            }
            displayingView = view;
            // During closing, the new primary page is not started.
            if (showing) {
                view.onShow();
            }
            if (initialSelectionPending) {
                initialSelectionPending = false;
                selected(position);
            }
        }
    }
}
