package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.BitStreamSource;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.videoview.AliDisplayView;
import com.cicada.player.utils.media.DrmCallback;

/**
 * Stand-in for the Aliyun player SDK's IPlayer (library not served): the general player
 * interface, its state constants (as OnStateChangedListener reports them), setting enums and
 * listeners. Listener types for events the stand-in player never has (subtitles, SEI data,
 * rendered frames, snapshots, reports) are declared without methods, as the app only passes them on.
 */
public interface IPlayer {

    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    enum MirrorMode { MIRROR_MODE_NONE, MIRROR_MODE_HORIZONTAL, MIRROR_MODE_VERTICAL }

    enum RotateMode { ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270 }

    enum SeekMode { Accurate, Inaccurate }

    enum IPResolveType { IpResolveWhatEver, IpResolveV4, IpResolveV6 }

    /** Values for getOption. */
    enum Option { RenderFPS, DownloadBitrate, VideoBitrate, AudioBitrate }

    /** Keys for getPropertyString. */
    enum PropertyKey { RESPONSE_INFO, CONNECT_INFO }

    /** Which decoded frames OnRenderFrameCallback would receive. */
    class RenderFrameCallbackConfig {
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnTrackReadyListener {
        void onTrackReady(MediaInfo mediaInfo);
    }

    /**
     * Declared with no methods in this stub, unlike the Aliyun player SDK, where this listener
     * reports onChangedSuccess and onChangedFail after a track switch, so an implementation here
     * can be registered but never receives a track-change callback.
     */
    interface OnTrackChangedListener {
    }

    /**
     * Also left empty here, while the SDK's version declares onChooseTrackIndex, through which the
     * app picks the index of the track to play from the offered tracks; with this stub that choice
     * is never asked for.
     */
    interface OnChooseTrackIndexListener {
    }

    interface OnSubtitleDisplayListener {
    }

    interface OnSnapShotListener {
    }

    interface OnSeiDataListener {
    }

    interface OnVideoRenderedListener {
    }

    interface OnRenderFrameCallback {
    }

    interface OnReportEventListener {
    }

    // Source and output

    void setDataSource(UrlSource source);

    void setDataSource(BitStreamSource source);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setDisplayView(AliDisplayView view);

    void surfaceChanged();

    void redraw();

    void clearScreen();

    void setVideoBackgroundColor(int color);

    // Playback

    void prepare();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void reload();

    void seekTo(long position);

    void seekTo(long position, SeekMode seekMode);

    void setMaxAccurateSeekDelta(int delta);

    void snapshot();

    // Media

    long getDuration();

    MediaInfo getMediaInfo();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoRotation();

    void selectTrack(int trackIndex);

    void selectTrack(int trackIndex, boolean accurate);

    TrackInfo currentTrack(int trackType);

    TrackInfo currentTrack(TrackInfo.Type type);

    void setDefaultBandWidth(int bandWidth);

    void setStreamDelayTime(int index, int delayTime);

    void addExtSubtitle(String url);

    void selectExtSubtitle(int index, boolean select);

    // Settings

    void setVolume(float volume);

    float getVolume();

    void setMute(boolean mute);

    boolean isMute();

    void setLoop(boolean loop);

    boolean isLoop();

    void setAutoPlay(boolean autoPlay);

    boolean isAutoPlay();

    void setSpeed(float speed);

    float getSpeed();

    void setMirrorMode(MirrorMode mirrorMode);

    MirrorMode getMirrorMode();

    void setRotateMode(RotateMode rotateMode);

    RotateMode getRotateMode();

    void setScaleMode(ScaleMode scaleMode);

    ScaleMode getScaleMode();

    void setConfig(PlayerConfig config);

    PlayerConfig getConfig();

    void setCacheConfig(CacheConfig cacheConfig);

    String getCacheFilePath(String url);

    void enableHardwareDecoder(boolean enable);

    void setIPResolveType(IPResolveType type);

    void setFastStart(boolean fastStart);

    void setTraceId(String traceId);

    void setPreferPlayerName(String playerName);

    String getPlayerName();

    Object getOption(Option option);

    String getPropertyString(PropertyKey key);

    void setRenderFrameCallbackConfig(RenderFrameCallbackConfig config);

    void setDrmCallback(DrmCallback drmCallback);

    void sendCustomEvent(String message);

    void setVideoTag(int[] tags);

    void invokeComponent(String content);

    // Listeners

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnLoadingStatusListener(OnLoadingStatusListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnTrackReadyListener(OnTrackReadyListener listener);

    void setOnTrackChangedListener(OnTrackChangedListener listener);

    void setOnChooseTrackIndexListener(OnChooseTrackIndexListener listener);

    void setOnSubtitleDisplayListener(OnSubtitleDisplayListener listener);

    void setOnSnapShotListener(OnSnapShotListener listener);

    void setOnSeiDataListener(OnSeiDataListener listener);

    void setOnVideoRenderedListener(OnVideoRenderedListener listener);

    void setOnRenderFrameCallback(OnRenderFrameCallback callback);

    void setOnReportEventListener(OnReportEventListener listener);
}
