/*
 * Plays one looping video as a feed page through ExoPlayer inside an inflated PlayerView. initView
 * creates a screen wake lock, inflates the layout and builds the player. notifyDataChanged stores
 * the URL and prepares a source for it. onShow and onHide switch playWhenReady, pause or resume
 * background music through MediaManager, and hold or release the wake lock. The isPlayWhenReady
 * flag is shared between these paths, so a source prepared later keeps the current play or pause
 * state. Detaching the view from its window runs onDestroyView, which pauses and then releases the
 * player.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.rentevio.android.R;
import com.rentevio.android.media.MediaManager;
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity;
import com.rentevio.android.ui.application.IslandApplication;
import com.rentevio.android.ui.dialog.BottomMenuDialog;
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity;
import com.rentevio.android.ui.module.comment.activity.FeedCommentListActivity;
import com.rentevio.android.ui.module.feed.activity.FeedShareActivity;
import com.rentevio.android.utils.LogUtils;
import com.rentevio.android.utils.ToastUtil;
import com.rentevio.android.utils.video.VideoUtils;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FeedVideoPlayer extends FeedView {


    private PlayerView pvVideo;
    private ProgressBar pbPlayerLoading;
    private SimpleExoPlayer player;
    /**
     * Starts empty, so the first notifyDataChanged with a non-empty URL always prepares a source.
     */
    private String videoUrl = "";
    private DataSource.Factory dataSourceFactory;
    private MediaSource videoSource;
    private final boolean loop = true;
    private PowerManager.WakeLock wakeLock;


    public FeedVideoPlayer(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void initView() {
        try {
            // Any failure while creating the lock is swallowed and wakeLock stays null; onShow and
            // onHide check for null before using it.
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
        } catch (Throwable ignored) {
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layout_feed_watcher_video_player, this, true);
        pvVideo = findViewById(R.id.pv_video);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing this view from its window pauses playback and releases the player.
                onDestroyView();
            }
        });
        pbPlayerLoading = findViewById(R.id.pb_player_loading);
        // The spinner stays visible until the player reports a state other than buffering.
        setLoading(true);
        initPlayer();
    }

    private void setLoading(boolean isLoading) {
        if (pbPlayerLoading == null) {
            return;
        }
        pbPlayerLoading.setVisibility(isLoading ? VISIBLE : GONE);
    }

    private void initPlayer() {
        // Without the inflated PlayerView no player is built, and player stays null.
        if (pvVideo == null) {
            return;
        }
        pvVideo.setControllerHideOnTouch(false);
        // The controller is neither hidden by a touch nor by a timeout, so the controls stay on
        // screen once shown.
        pvVideo.setControllerShowTimeoutMs(Integer.MAX_VALUE);
        player = new SimpleExoPlayer.Builder(getContext()).build();
        // REPEAT_MODE_ONE makes ExoPlayer replay the item itself; the STATE_ENDED branch below
        // also prepares the source again if playback does end.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows only while buffering; for example, READY, IDLE and ENDED all
                // hide it.
                setLoading(playbackState == Player.STATE_BUFFERING);
                if (playbackState == Player.STATE_ENDED) {
                    if (loop) {
                        playVideo();
                    }
                }
                long duration = player.getDuration();
                View view = pvVideo.findViewById(R.id.exo_progress);
                if (view != null) {
                    // The seek bar shows only for videos longer than 15 seconds. A 20000 ms video
                    // gives 20 and shows it. A 15999 ms video gives 15, which is not above 15, so
                    // it stays hidden. An unknown duration is negative in ExoPlayer, so it also
                    // stays hidden.
                    view.setVisibility(duration / 1000 > 15 ? VISIBLE : GONE);
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }


            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });
        pvVideo.setPlayer(player);
        pvVideo.setUseArtwork(false);
        dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "com.rentevio.android"));
    }

    /**
     * Maps a control view's id to its visibility, saved when the page is scrolled fully away; it
     * is restored and removed on the next scroll with any other offset.
     */
    private final Map<Integer, Integer> visibilityMap = new HashMap<>();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (pvVideo == null) {
            return;
        }
        View view = pvVideo.findViewById(R.id.view_video_player_control);
        if (view == null) {
            return;
        }
        // Hide the controls while scrolled fully off and restore their previous visibility afterwards
        if (positionOffset == 1) {
            visibilityMap.put(view.getId(), view.getVisibility());
            view.setVisibility(GONE);
        } else if (visibilityMap.containsKey(view.getId())) {
            view.setVisibility(visibilityMap.get(view.getId()));
            visibilityMap.remove(view.getId());
        }
    }

    @Override
    public List<View> getCanNotTouchViews() {
        List<View> views = new ArrayList<>();
        // The player's exo_progress bar is the only view reported for this page.
        views.add(pvVideo.findViewById(R.id.exo_progress));
        return views;
    }

    public void toggle() {
        // The choice comes from the isPlayWhenReady flag, not from the player's own state; the
        // pause path uses no delay.
        if (isPlayWhenReady) {
            onHide(false);
        } else {
            onShow();
        }
    }

    private boolean isPlayWhenReady = false;
    private boolean isPauseMusic = false;

    @Override
    public void onShow() {
        if (pvVideo == null) {
            return;
        }
        if (pvVideo.getPlayer() == null) {
            return;
        }
        // The flag is set first so that toggle and any later playVideo see the playing state.
        isPlayWhenReady = true;
        pvVideo.getPlayer().setPlayWhenReady(true);
        // isPauseMusic is set only when pauseMusic reports true, so onHide resumes only music that
        // this page paused.
        if (MediaManager.INSTANCE.pauseMusic()) {
            isPauseMusic = true;
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            // Acquired with no timeout; only onHide releases it.
            wakeLock.acquire();
        }
    }

    @Override
    public void onHide(boolean needAnimate) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                try {
                    // With reference counting off, a single release frees the lock however many
                    // times it was acquired.
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release();
                } catch (Throwable ignored) {
                }
            }
        }
        // The wake lock and the flag change at once; only the pause and the music restore wait for
        // the timer.
        isPlayWhenReady = false;
        // The wait is 250 ms when animating and 0 otherwise; the work then runs on the main
        // thread.
        Observable.timer(needAnimate ? 250 : 0, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
            // Keep playing while one of these screens is opened on top of the video
            try {
                Class<?> topActivity = IslandApplication.Companion.getInstance().getTopActivityClass();
                if (topActivity != null) {
                    if (topActivity == CreateCommentActivity.class) {
                        return;
                    }
                    if (topActivity == BottomMenuDialog.class) {
                        return;
                    }
                    if (topActivity == FeedShareActivity.class) {
                        return;
                    }
                    if (topActivity == FeedCommentListActivity.class) {
                        return;
                    }
                    if (topActivity == FeedLikePassportListWidgetActivity.class) {
                        return;
                    }
                }
            } catch (Throwable ignored) {

            }
            // When one of the listed screens is on top, the early returns skip this step, so music
            // stays paused and the video keeps playing.
            if (isPauseMusic) {
                MediaManager.INSTANCE.toggleMusic();
                isPauseMusic = false;
            }
            if (pvVideo == null) {
                return;
            }
            if (pvVideo.getPlayer() == null) {
                return;
            }
            pvVideo.getPlayer().setPlayWhenReady(false);
        });
    }

    @Override
    public void onDestroyView() {
        // Even with no delay, the pause runs through the timer; the player is released 200 ms
        // later on this view's message queue.
        onHide(false);
        postDelayed(() -> {
            if (player != null) {
                player.release();
            }
        }, 200);
    }

    public void seekTo(long position) {
        // Exceptions are swallowed, including the case where the player was never built.
        try {
            player.seekTo(position);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void notifyDataChanged(@NotNull FeedWatcher.FeedData data, FeedWatcher.Loader loader, FeedWatcher.LoadCallback loadCallback) {
        // The caller is told the resource is ready, with a null drawable, before the URL is
        // compared, so this happens even when the URL is unchanged.
        loadCallback.onResourceReady(null);
        // An unchanged URL leaves the current source playing; TextUtils.equals also treats two
        // nulls as equal.
        if (TextUtils.equals(videoUrl, data.show)) {
            return;
        }
        videoUrl = data.show;
        // Clearing the source forces playVideo to build a new one for the new URL.
        videoSource = null;
        playVideo();
    }

    private void playVideo() {
        try {
            // The source is built once per URL and reused, including when the loop
            // replays the video.
            if (videoSource == null) {
                // The media URI comes from VideoUtils.getVideoCachePath for the URL, not from the
                // URL itself.
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(VideoUtils.INSTANCE.getVideoCachePath(videoUrl)));
            }
            // A page that is not yet shown prepares its video paused; onShow starts it later.
            player.setPlayWhenReady(isPlayWhenReady);
            player.prepare(videoSource);
        } catch (Throwable throwable) {
            // Any failure here, for example a null player or an unusable path, shows a toast and
            // logs the error instead of crashing.
            ToastUtil.INSTANCE.toast("视频异常无法播放");
            LogUtils.INSTANCE.e(throwable);
        }
    }
}
