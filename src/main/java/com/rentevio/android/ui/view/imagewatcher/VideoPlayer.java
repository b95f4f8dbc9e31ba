/*
 * Shows a video in a full-size ExoPlayer view with a buffering spinner, and pauses background
 * music while the view exists. The constructor inflates the layout, lifts the player view above
 * the navigation bar and calls init, which records whether MediaManager paused music and builds
 * the player and data source factory. setVideoUrl then starts playback of the URL's cache path.
 * onResume and onStop switch play-when-ready on the view's player. Detaching from the window calls
 * onDestroyView, which releases the player and toggles music back only if init had paused it.
 */
package com.rentevio.android.ui.view.imagewatcher;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.rentevio.android.utils.LogUtils;
import com.rentevio.android.utils.ScreenUtils;
import com.rentevio.android.utils.ToastUtil;
import com.rentevio.android.utils.video.VideoUtils;

public class VideoPlayer extends FrameLayout {

    private final PlayerView pvVideo;
    private SimpleExoPlayer player;

    private final boolean loop = true;
    private String videoUrl = "";

    private DataSource.Factory dataSourceFactory;
    private MediaSource videoSource;
    private final ProgressBar pbPlayerLoading;
    /**
     * Holds the result of pauseMusic from init, so onDestroyView toggles music only when that call
     * returned true.
     */
    private boolean isPauseMusic = false;

    public VideoPlayer(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.layout_video_player, this, true);
        pvVideo = findViewById(R.id.pv_video);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) pvVideo.getLayoutParams();
        // A bottom margin equal to the navigation bar height keeps the player view's bottom edge
        // above that bar.
        layoutParams.bottomMargin = ScreenUtils.INSTANCE.getNavigationBarHeight();
        pvVideo.setLayoutParams(layoutParams);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Releasing here ties the player's lifetime to window attachment.
                onDestroyView();
            }
        });
        // The spinner must be found before init runs, because init calls setLoading, which does
        // nothing while this field is null.
        pbPlayerLoading = findViewById(R.id.pb_player_loading);
        init();
    }

    public void init() {
        isPauseMusic = MediaManager.INSTANCE.pauseMusic();
        setLoading(true);
        initPlayer();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // Clearing the cached source makes playVideo build a new one for this URL instead of
        // replaying the previous one.
        videoSource = null;
        playVideo();
    }

    public void setLoading(boolean loading) {
        if (pbPlayerLoading == null) return;
        pbPlayerLoading.setVisibility(loading ? VISIBLE : GONE);
    }

    public void onResume() {
        if (pvVideo == null) return;
        // Does nothing until initPlayer has attached a player to the view.
        if (pvVideo.getPlayer() == null) return;
        pvVideo.getPlayer().setPlayWhenReady(true);
    }

    private void initPlayer() {
        if (pvVideo == null) return;
        pvVideo.setControllerHideOnTouch(false);
        // With hide-on-touch off and a timeout of Integer.MAX_VALUE milliseconds, the controller
        // stays visible once shown.
        pvVideo.setControllerShowTimeoutMs(Integer.MAX_VALUE);
        player = new SimpleExoPlayer.Builder(getContext()).build();
        if (loop) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows only while buffering; idle, ready and ended all hide it.
                setLoading(playbackState == Player.STATE_BUFFERING);
                if (playbackState == Player.STATE_ENDED) {
                    // Prepares the same cached source again, so playback restarts from the start.
                    playVideo();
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
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        pvVideo.setPlayer(player);
        pvVideo.setUseArtwork(false);
        // playVideo needs this factory, so a URL can be played only after initPlayer has run.
        dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "com.rentevio.android"));
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        try {
            // The source is built on the first call for a URL and reused afterwards, including for
            // the restart after playback ends.
            if (videoSource == null) {
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(VideoUtils.INSTANCE.getVideoCachePath(videoUrl)));
            }
            // Play-when-ready is set before prepare, so playback starts as soon as the source is
            // ready.
            player.setPlayWhenReady(true);
            player.prepare(videoSource);
        } catch (Throwable e) {
            ToastUtil.INSTANCE.toast("视频异常无法播放");
            LogUtils.INSTANCE.e(e);
        }
    }

    public void onStop() {
        if (pvVideo == null) return;
        if (pvVideo.getPlayer() == null) return;
        // Pauses without releasing, so onResume can continue from the same position.
        pvVideo.getPlayer().setPlayWhenReady(false);
    }

    public void onDestroyView() {
        if (player != null) {
            player.release();
        }
        if (isPauseMusic) {
            MediaManager.INSTANCE.toggleMusic();
        }
    }

    public View getCanNotTouchView() {
        // The id is looked up inside the player view, so the result is null if that view's layout
        // has no such child.
        return pvVideo.findViewById(R.id.view_video_player_control);
    }
}
