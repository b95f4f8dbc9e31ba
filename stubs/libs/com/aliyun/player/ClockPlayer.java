package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.BitStreamSource;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;
import com.aliyun.player.videoview.AliDisplayView;
import com.cicada.player.utils.media.DrmCallback;

import java.util.Collections;
import java.util.HashMap;

/**
 * The stand-in player behind AliPlayerFactory. It decodes nothing and shows no picture, but it
 * goes through a player's states and events on the main thread:
 * <ul>
 * <li>setDataSource: initalized. prepare: loading begins; for a URL source the duration and video
 * size are read from the media's metadata on a worker thread (other sources have none, so their
 * duration is 0, unknown); then prepared, track ready, onPrepared, loading ends, and playback
 * starts if auto-play is on or start() was called meanwhile. A source missing its URL, or its vid
 * and play auth, gives an error instead.</li>
 * <li>start: started (rendering start the first time after prepare), and a position clock runs at
 * the set speed, reported as InfoCode.CurrentPosition every 250 ms. With a known duration the
 * end either loops back to 0 (LoopingStart) or ends in completion.</li>
 * <li>pause, stop (back to 0), seekTo (clamped, then onSeekComplete), reset (idle, source dropped)
 * and release (reset, listeners dropped).</li>
 * </ul>
 * Volume, mute and the display modes are kept and read back. It has no tracks, caches nothing and
 * ignores network, decoder, subtitle and DRM settings.
 */
final class ClockPlayer implements AliPlayer {

    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private Object source;
    private int state = idle;
    private boolean released;
    /** Counts prepare() calls and resets, so a stale metadata result is dropped. */
    private int prepareId;
    private boolean preparing;
    private boolean startWhenPrepared;
    private boolean renderingStarted;

    private long position;
    private long lastTick;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private MediaInfo mediaInfo;

    private float volume = 1f;
    private boolean mute;
    private boolean loop;
    private boolean autoPlay;
    private float speed = 1f;
    private MirrorMode mirrorMode = MirrorMode.MIRROR_MODE_NONE;
    private RotateMode rotateMode = RotateMode.ROTATE_0;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig;
    private String playerName = "";

    private Surface surface;
    private SurfaceHolder holder;
    private AliDisplayView displayView;

    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnStateChangedListener onStateChangedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnTrackReadyListener onTrackReadyListener;

    // Source and output

    @Override
    public void setDataSource(UrlSource source) {
        useSource(source);
    }

    @Override
    public void setDataSource(BitStreamSource source) {
        useSource(source);
    }

    @Override
    public void setDataSource(VidSts source) {
        useSource(source);
    }

    @Override
    public void setDataSource(VidAuth source) {
        useSource(source);
    }

    @Override
    public void setDataSource(VidMps source) {
        useSource(source);
    }

    @Override
    public void setDataSource(LiveSts source) {
        useSource(source);
    }

    /** A new authorisation for the VidAuth source being played. */
    @Override
    public void updateVidAuth(VidAuth vidAuth) {
        if (source instanceof VidAuth) {
            source = vidAuth;
        }
    }

    /** STS sources carry nothing this player reads, so there is nothing to update. */
    @Override
    public void updateStsInfo(StsInfo stsInfo) {
    }

    @Override
    public void setSurface(Surface surface) {
        // The real player draws decoded frames onto this surface, but this stub only holds it and
        // never draws to it, as with the holder and display view below.
        this.surface = surface;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setDisplayView(AliDisplayView view) {
        displayView = view;
    }

    // Nothing is drawn, so there is nothing to redraw or clear.

    @Override
    public void surfaceChanged() {
    }

    @Override
    public void redraw() {
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public void setVideoBackgroundColor(int color) {
    }

    // Playback

    @Override
    public void prepare() {
        if (released || preparing) {
            return;
        }
        if (!isPlayable(source)) {
            fail(ErrorCode.ERROR_NO_DATA_SOURCE, "prepare() needs a source with a URL, or a vid and play auth");
            return;
        }
        stopClock();
        preparing = true;
        renderingStarted = false;
        int id = ++prepareId;
        if (onLoadingStatusListener != null) {
            // The real player's loading listener also gets onLoadingProgress with a percentage and
            // network speed while it buffers, but this stub only ever calls onLoadingBegin and
            // onLoadingEnd.
            onLoadingStatusListener.onLoadingBegin();
        }
        if (source instanceof UrlSource) {
            String uri = ((UrlSource) source).getUri();
            new Thread(() -> {
                long[] metadata = readMetadata(uri);
                handler.post(() -> prepared(id, metadata));
            }, "ClockPlayer-prepare").start();
        } else {
            handler.post(() -> prepared(id, new long[4]));
        }
    }

    @Override
    public void start() {
        if (released) {
            return;
        }
        if (preparing) {
            startWhenPrepared = true;
            return;
        }
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (state == completion && duration > 0 && position >= duration) {
            position = 0;
        }
        changeState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            if (onRenderingStartListener != null) {
                onRenderingStartListener.onRenderingStart();
            }
        }
        reportPosition();
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (state == started) {
            stopClock();
            changeState(paused);
        }
    }

    @Override
    public void stop() {
        halt();
        if (state != idle && state != stopped) {
            changeState(stopped);
        }
    }

    @Override
    public void reset() {
        halt();
        clearMedia();
        source = null;
        if (state != idle) {
            changeState(idle);
        }
    }

    @Override
    public void release() {
        reset();
        released = true;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onRenderingStartListener = null;
        onStateChangedListener = null;
        onInfoListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onLoadingStatusListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onTrackReadyListener = null;
    }

    /** After an error the source is prepared again; otherwise loading restarts and ends in place. */
    @Override
    public void reload() {
        if (state == error) {
            prepare();
        } else if (mediaInfo != null && onLoadingStatusListener != null) {
            onLoadingStatusListener.onLoadingBegin();
            onLoadingStatusListener.onLoadingEnd();
        }
    }

    @Override
    public void seekTo(long position) {
        if (released) {
            return;
        }
        advanceClock();
        long target = Math.max(0, position);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        this.position = target;
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        });
        if (mediaInfo != null) {
            reportPosition();
        }
    }

    /** Every seek here is exact, whatever the mode. */
    @Override
    public void seekTo(long position, SeekMode seekMode) {
        seekTo(position);
    }

    @Override
    public void setMaxAccurateSeekDelta(int delta) {
    }

    /** There is no picture to capture, so no snapshot is delivered. */
    @Override
    public void snapshot() {
    }

    // Media

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoRotation() {
        return videoRotation;
    }

    // The media has no tracks here: selecting does nothing and there is no current track.

    @Override
    public void selectTrack(int trackIndex) {
    }

    @Override
    public void selectTrack(int trackIndex, boolean accurate) {
    }

    @Override
    public TrackInfo currentTrack(int trackType) {
        return null;
    }

    @Override
    public TrackInfo currentTrack(TrackInfo.Type type) {
        return null;
    }

    // Streaming, decoding, subtitle and DRM settings have no effect on a player that reads no
    // media.

    @Override
    public void setDefaultBandWidth(int bandWidth) {
    }

    @Override
    public void setStreamDelayTime(int index, int delayTime) {
    }

    @Override
    public void addExtSubtitle(String url) {
    }

    @Override
    public void selectExtSubtitle(int index, boolean select) {
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
    }

    @Override
    public void setIPResolveType(IPResolveType type) {
    }

    @Override
    public void setFastStart(boolean fastStart) {
    }

    @Override
    public void setTraceId(String traceId) {
    }

    @Override
    public void setRenderFrameCallbackConfig(RenderFrameCallbackConfig config) {
    }

    @Override
    public void setDrmCallback(DrmCallback drmCallback) {
    }

    @Override
    public void sendCustomEvent(String message) {
    }

    @Override
    public void setVideoTag(int[] tags) {
    }

    @Override
    public void invokeComponent(String content) {
    }

    // Settings

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /** The clock runs at this rate from now on; time already played keeps the old rate. */
    @Override
    public void setSpeed(float speed) {
        advanceClock();
        this.speed = speed;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setMirrorMode(MirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    @Override
    public MirrorMode getMirrorMode() {
        return mirrorMode;
    }

    @Override
    public void setRotateMode(RotateMode rotateMode) {
        this.rotateMode = rotateMode;
    }

    @Override
    public RotateMode getRotateMode() {
        return rotateMode;
    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    /** Nothing is cached, so there is no cache file: the path is empty. */
    @Override
    public String getCacheFilePath(String url) {
        return "";
    }

    @Override
    public String getCacheFilePath(String vid, String format, String definition, int previewTime) {
        return "";
    }

    @Override
    public void setPreferPlayerName(String playerName) {
        this.playerName = playerName == null ? "" : playerName;
    }

    @Override
    public String getPlayerName() {
        return playerName;
    }

    /** Nothing is rendered or downloaded, so every rate is 0. */
    @Override
    public Object getOption(Option option) {
        return 0f;
    }

    /** There is no network connection to describe. */
    @Override
    public String getPropertyString(PropertyKey key) {
        return "";
    }

    // Listeners

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatusListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnTrackReadyListener(OnTrackReadyListener listener) {
        onTrackReadyListener = listener;
    }

    // Events this player never has: the listeners are accepted and never called.

    @Override
    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
    }

    @Override
    public void setOnChooseTrackIndexListener(OnChooseTrackIndexListener listener) {
    }

    @Override
    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener listener) {
    }

    @Override
    public void setOnSnapShotListener(OnSnapShotListener listener) {
    }

    @Override
    public void setOnSeiDataListener(OnSeiDataListener listener) {
    }

    @Override
    public void setOnVideoRenderedListener(OnVideoRenderedListener listener) {
    }

    @Override
    public void setOnRenderFrameCallback(OnRenderFrameCallback callback) {
    }

    @Override
    public void setOnReportEventListener(OnReportEventListener listener) {
    }

    @Override
    public void setOnVerifyTimeExpireCallback(OnVerifyTimeExpireCallback callback) {
    }

    // Internals

    private void useSource(Object newSource) {
        if (released) {
            return;
        }
        halt();
        clearMedia();
        source = newSource;
        changeState(initalized);
    }

    private static boolean isPlayable(Object source) {
        if (source instanceof UrlSource) {
            return notEmpty(((UrlSource) source).getUri());
        }
        if (source instanceof VidAuth) {
            VidAuth auth = (VidAuth) source;
            return notEmpty(auth.getVid()) && notEmpty(auth.getPlayAuth());
        }
        return source != null;
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** Duration (ms), width, height and rotation from the media's metadata; zeros if unreadable. */
    private static long[] readMetadata(String uri) {
        long[] values = new long[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<>());
            } else {
                retriever.setDataSource(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            int[] keys = {
                    MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            };
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                values[i] = value == null ? 0 : Long.parseLong(value.trim());
            }
        } catch (RuntimeException e) {
            // Metadata that can't be read leaves the duration unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
        return values;
    }

    private void prepared(int id, long[] metadata) {
        if (released || !preparing || id != prepareId) {
            return;
        }
        preparing = false;
        duration = metadata[0];
        videoWidth = (int) metadata[1];
        videoHeight = (int) metadata[2];
        videoRotation = (int) metadata[3];
        mediaInfo = new MediaInfo(Collections.emptyList());
        changeState(prepared);
        if (onTrackReadyListener != null) {
            onTrackReadyListener.onTrackReady(mediaInfo);
        }
        if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
        if (onLoadingStatusListener != null) {
            onLoadingStatusListener.onLoadingEnd();
        }
        if (autoPlay || startWhenPrepared) {
            boolean auto = !startWhenPrepared;
            startWhenPrepared = false;
            start();
            if (auto && state == started) {
                report(InfoCode.AutoPlayStart, 0);
            }
        }
    }

    /** Ends any prepare or playback and rewinds to 0. */
    private void halt() {
        if (preparing) {
            preparing = false;
            prepareId++;
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingEnd();
            }
        }
        startWhenPrepared = false;
        stopClock();
        position = 0;
        renderingStarted = false;
    }

    private void clearMedia() {
        mediaInfo = null;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        videoRotation = 0;
    }

    private void tick() {
        advanceClock();
        if (duration > 0 && position >= duration) {
            if (loop) {
                position = 0;
                report(InfoCode.LoopingStart, 0);
            } else {
                position = duration;
                reportPosition();
                changeState(completion);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
                return;
            }
        }
        reportPosition();
        handler.postDelayed(tick, TICK_MS);
    }

    /** Adds the time played since the last tick, at the current speed. */
    private void advanceClock() {
        if (state == started) {
            long now = SystemClock.uptimeMillis();
            position += (long) ((now - lastTick) * speed);
            lastTick = now;
        }
    }

    private void stopClock() {
        advanceClock();
        handler.removeCallbacks(tick);
    }

    private void fail(ErrorCode code, String message) {
        stopClock();
        changeState(error);
        if (onErrorListener != null) {
            onErrorListener.onError(new ErrorInfo(code, message));
        }
    }

    private void changeState(int newState) {
        state = newState;
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }

    private void reportPosition() {
        // Only InfoCode.CurrentPosition is sent, and only when start, seekTo or a tick calls this.
        // The real player also reports InfoCode.BufferedPosition, which this stub never sends.
        report(InfoCode.CurrentPosition, position);
    }

    private void report(InfoCode code, long value) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(code, value));
        }
    }
}
