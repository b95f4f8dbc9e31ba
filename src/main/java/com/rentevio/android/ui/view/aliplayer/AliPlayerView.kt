/*
 * A FrameLayout that is itself an AliPlayer: it creates one Aliyun player with disk caching and
 * software decoding, forwards most AliPlayer calls to it, and renders video into a SurfaceView or
 * TextureView placed beneath an optional inflated controls layout. At construction it installs its
 * own state, info, rendering-start and prepared listeners on the wrapped player. These record the
 * current state and position, update the time bar and time labels, pick a VOD definition after
 * prepare, and pass events on to the lists filled by the add...Listener methods. The controls call
 * back through ComponentListener: clicks run start or pause, which also swap the play and pause
 * buttons, and a finished scrub runs seekTo. Callers set a source, prepare and start, call
 * onResume to rebind a kept texture surface, and finish with release, which detaches and frees the
 * surface before the player.
 */
package com.rentevio.android.ui.view.aliplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.PlayerConfig
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.BitStreamSource
import com.aliyun.player.source.LiveSts
import com.aliyun.player.source.StsInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.aliyun.player.source.VidMps
import com.aliyun.player.source.VidSts
import com.aliyun.player.videoview.AliDisplayView
import com.cicada.player.utils.media.DrmCallback
import com.rentevio.android.R
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.PathUtils
import java.util.Formatter
import java.util.Locale

/**
 * Both constructor arguments are read in init through obtainStyledAttributes. With null attrs the
 * defaults apply: texture mode and no controls layout.
 */
class AliPlayerView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), AliPlayer {

    companion object {
        /**
         * These values match the surface_type XML attribute. Texture mode is the default when the
         * attribute is absent, and any other value leaves the view with no rendering surface.
         */
        private const val SURFACE_MODE_SURFACE = 1
        private const val SURFACE_MODE_TEXTURE = 2
    }

    /**
     * This initializer runs before every other property and the init block. Inside apply the
     * receiver is the new player, so the calls here configure it directly rather than going
     * through this view's overrides. The inner listener instances created here read fields
     * declared further down, such as the listener lists and playingListeners. They touch those
     * fields only when callbacks fire, which happens after construction has finished.
     */
    private val aliPlayer: AliPlayer = AliPlayerFactory.createAliPlayer(context).apply {
        val cacheConfig = CacheConfig()
        cacheConfig.mEnable = true
        // 缓存一天的数据
        cacheConfig.mMaxDurationS = 60 * 60 * 24L
        cacheConfig.mDir = PathUtils.getCacheVideoFolder()
        // 设置最大缓存大小
        cacheConfig.mMaxSizeMB = 1024 * 3
        setCacheConfig(cacheConfig)

        // Decoding starts in software. A caller can change this later through the
        // enableHardwareDecoder override, which forwards to this same player.
        enableHardwareDecoder(false)

        // The user agent takes the form "rentevio-<app version>,android-<OS release>", built from
        // HttpStandard's configured version and Build.VERSION.RELEASE.
        val playerConfig = config.also {
            it.mUserAgent =
                "rentevio-${HttpStandard.instance.config.version},android-${Build.VERSION.RELEASE}"
        }
        // The edited config is assigned back so the player applies the new user agent.
        config = playerConfig

        // These four internal dispatchers keep currentState, currentPosition, the time views and
        // the add-listener lists in step with the player. The public setOnStateChangedListener,
        // setOnInfoListener, setOnRenderingStartListener and setOnPreparedListener overrides hand
        // their argument to the same player and replace these dispatchers.
        setOnStateChangedListener(OnStateChangedListener())
        setOnInfoListener(OnInfoListener())
        setOnRenderingStartListener(OnRenderingStartListener())
        setOnPreparedListener(OnPreparedListener())
    }

    /**
     * A single instance handles both button clicks and time-bar scrubbing.
     */
    private val componentListener: ComponentListener

    /**
     * The Formatter writes into this builder using the default locale. Every time label shares the
     * pair, which works because all formatting happens in listener callbacks on the view.
     */
    private val formatBuilder: StringBuilder
    private val formatter: Formatter

    /**
     * This is null when surface_type is neither 1 nor 2. In that case no surface is ever handed to
     * the player by this view.
     */
    private var surfaceView: View? = null

    /**
     * Only texture mode sets these. The view owns both: they are released when replaced in
     * onSurfaceTextureAvailable and in release().
     */
    private var mSurface: Surface? = null
    private var mSurfaceTexture: SurfaceTexture? = null

    private var playButton: View? = null
    private var pauseButton: View? = null
    private var timeBar: TimeBar? = null
    private var durationView: TextView? = null
    private var positionView: TextView? = null

    /**
     * This is true between onScrubStart and onScrubStop. While it is true, playback position
     * updates leave positionView to the scrub callbacks.
     */
    private var scrubbing = false
    /**
     * Set only from CurrentPosition info events, so it stays 0 until playback reports a position.
     */
    var currentPosition: Long = 0
        private set
    /**
     * Holds the player's last reported state and stays 0 until the first state callback.
     * addOnStateChangedListener replays this value to each new listener.
     */
    var currentState = 0
        private set
    /**
     * When true, positionView shows the remaining time instead of the elapsed time.
     */
    var isPositionViewCountDown = false

    /** Whether the player is as tall as its window, as in TVPlayActivity's full-screen header. */
    val isFull: Boolean
        get() = height > 0 && height >= rootView.height

    /**
     * These lists receive the wrapped player's events through the internal dispatchers. The add
     * methods skip nulls and duplicates (compared with equals). Only prepared listeners can be
     * removed.
     */
    private val onStateChangedListeners = ArrayList<IPlayer.OnStateChangedListener>()
    private val onRenderingStartListeners = ArrayList<IPlayer.OnRenderingStartListener>()
    private val onPreparedListeners = ArrayList<IPlayer.OnPreparedListener>()

    init {
        componentListener = ComponentListener()
        formatBuilder = StringBuilder()
        formatter = Formatter(formatBuilder, Locale.getDefault())

        // Both attributes are read inside try so the TypedArray is recycled even if reading
        // throws.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.AliPlayerView, 0, 0)
        val surfaceMode: Int
        val playerLayoutId: Int
        try {
            surfaceMode = ta.getInt(R.styleable.AliPlayerView_surface_type, SURFACE_MODE_TEXTURE)
            playerLayoutId = ta.getResourceId(R.styleable.AliPlayerView_player_layout_id, 0)
        } finally {
            ta.recycle()
        }

        surfaceView = when (surfaceMode) {
            SURFACE_MODE_SURFACE -> {
                SurfaceView(context).apply {
                    // In surface mode the player draws through the SurfaceHolder. It is attached
                    // on create and detached on destroy, so it never holds a destroyed holder.
                    holder.addCallback(object : SurfaceHolder.Callback {
                        override fun surfaceCreated(holder: SurfaceHolder) {
                            this@AliPlayerView.setDisplay(holder)
                        }

                        override fun surfaceChanged(
                            holder: SurfaceHolder,
                            format: Int,
                            width: Int,
                            height: Int
                        ) {
                            // A size change only asks the player to redraw at the new size.
                            this@AliPlayerView.redraw()
                        }

                        override fun surfaceDestroyed(holder: SurfaceHolder) {
                            this@AliPlayerView.setDisplay(null)
                        }
                    })
                }
            }
            SURFACE_MODE_TEXTURE -> {
                TextureView(context).apply {
                    // An opaque TextureView skips blending with the views behind it.
                    isOpaque = true
                    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        override fun onSurfaceTextureAvailable(
                            surface: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            // The previous surface and texture are kept so they can be freed only
                            // after the player has been given the new Surface. This way the player
                            // never holds a released surface. Here surfaceTexture is the
                            // TextureView's own property, not the parameter.
                            val oldSurface = mSurface
                            val oldTexture = mSurfaceTexture
                            mSurfaceTexture = surfaceTexture
                            mSurface = Surface(surfaceTexture)
                            this@AliPlayerView.setSurface(mSurface)
                            oldSurface?.release()
                            // When the view hands back the same texture object, releasing it would
                            // destroy the one just wrapped, so it is released only if it differs.
                            if (oldTexture !== mSurfaceTexture) {
                                oldTexture?.release()
                            }
                            this@AliPlayerView.redraw()
                        }

                        override fun onSurfaceTextureSizeChanged(
                            surface: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            this@AliPlayerView.redraw()
                        }

                        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                            // Returning false tells TextureView not to release the SurfaceTexture
                            // itself. The texture and its Surface stay alive so onResume can
                            // rebind them, and they are freed in release().
                            return false
                        }

                        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                    }
                }
            }
            else -> {
                null
            }
        }
        surfaceView?.let {
            // Index 0 places the video below any controls inflated next, so the controls draw on
            // top of it.
            addView(it, 0)
        }

        if (playerLayoutId != 0) {
            // A zero id means no controls layout was given. Every control lookup below then
            // returns null, and all later control updates use safe calls.
            LayoutInflater.from(context).inflate(playerLayoutId, this)
        }

        // Each control is optional and found by id in the inflated layout. The play and pause
        // buttons both route clicks to componentListener.
        playButton = findViewById(R.id.player_play)
        playButton?.click(componentListener)

        pauseButton = findViewById(R.id.player_pause)
        pauseButton?.click(componentListener)

        val timeBarView = findViewById<View>(R.id.player_progress)
        // The progress view is used only if it actually implements TimeBar. Otherwise scrubbing
        // and the progress display stay off.
        if (timeBarView is TimeBar) {
            timeBar = timeBarView
        }
        timeBar?.addListener(componentListener)

        val durationText = findViewById<View>(R.id.player_duration)
        if (durationText is TextView) {
            durationView = durationText
        }

        val progressText = findViewById<View>(R.id.player_position)
        if (progressText is TextView) {
            positionView = progressText
        }
    }

    // 恢复时重新绑定已有的surface
    fun onResume() {
        // Only texture mode keeps a Surface. In surface mode mSurface is null and nothing happens,
        // because the SurfaceHolder callback handles reattaching there.
        mSurface?.let {
            setSurface(it)
            redraw()
        }
    }

    /**
     * Overrides whose body is a single aliPlayer call simply forward to the wrapped player and
     * have no effect on the view. Only start, pause, stop, release and the listener setters noted
     * below carry extra behaviour.
     */
    override fun selectTrack(trackIndex: Int, accurate: Boolean) {
        aliPlayer.selectTrack(trackIndex, accurate)
    }

    override fun currentTrack(type: TrackInfo.Type?): TrackInfo {
        return aliPlayer.currentTrack(type)
    }

    override fun setDataSource(liveSts: LiveSts?) {
        aliPlayer.setDataSource(liveSts)
    }

    override fun setDataSource(source: BitStreamSource?) {
        aliPlayer.setDataSource(source)
    }

    override fun setDisplayView(view: AliDisplayView?) {
        aliPlayer.setDisplayView(view)
    }

    override fun clearScreen() {
        aliPlayer.clearScreen()
    }

    override fun setOnChooseTrackIndexListener(listener: IPlayer.OnChooseTrackIndexListener?) {
        aliPlayer.setOnChooseTrackIndexListener(listener)
    }

    override fun setStreamDelayTime(index: Int, delayTime: Int) {
        aliPlayer.setStreamDelayTime(index, delayTime)
    }

    override fun setDrmCallback(drmCallback: DrmCallback?) {
        aliPlayer.setDrmCallback(drmCallback)
    }

    override fun sendCustomEvent(msg: String?) {
        aliPlayer.sendCustomEvent(msg)
    }

    override fun setVideoTag(tags: IntArray?) {
        aliPlayer.setVideoTag(tags)
    }

    override fun setPreferPlayerName(playerName: String?) {
        aliPlayer.setPreferPlayerName(playerName)
    }

    override fun getPlayerName(): String {
        return aliPlayer.playerName
    }

    override fun setRenderFrameCallbackConfig(renderFrameCallbackConfig: IPlayer.RenderFrameCallbackConfig?) {
        aliPlayer.setRenderFrameCallbackConfig(renderFrameCallbackConfig)
    }

    override fun setOnRenderFrameCallback(onRenderFrameCallback: IPlayer.OnRenderFrameCallback?) {
        aliPlayer.setOnRenderFrameCallback(onRenderFrameCallback)
    }

    override fun surfaceChanged() {
        aliPlayer.surfaceChanged()
    }

    override fun setOnSeiDataListener(listener: IPlayer.OnSeiDataListener?) {
        aliPlayer.setOnSeiDataListener(listener)
    }

    override fun addExtSubtitle(url: String?) {
        aliPlayer.addExtSubtitle(url)
    }

    override fun selectExtSubtitle(index: Int, select: Boolean) {
        aliPlayer.selectExtSubtitle(index, select)
    }

    override fun getPropertyString(property: IPlayer.PropertyKey?): String {
        return aliPlayer.getPropertyString(property)
    }

    override fun setDefaultBandWidth(bandWidth: Int) {
        aliPlayer.setDefaultBandWidth(bandWidth)
    }

    override fun getOption(option: IPlayer.Option?): Any {
        return aliPlayer.getOption(option)
    }

    override fun setOnVideoRenderedListener(listener: IPlayer.OnVideoRenderedListener?) {
        aliPlayer.setOnVideoRenderedListener(listener)
    }

    override fun setVideoBackgroundColor(color: Int) {
        aliPlayer.setVideoBackgroundColor(color)
    }

    override fun setIPResolveType(type: IPlayer.IPResolveType?) {
        aliPlayer.setIPResolveType(type)
    }

    override fun setMaxAccurateSeekDelta(delta: Int) {
        aliPlayer.setMaxAccurateSeekDelta(delta)
    }

    override fun setOnVerifyTimeExpireCallback(onVerifyTimeExpireCallback: AliPlayer.OnVerifyTimeExpireCallback?) {
        aliPlayer.setOnVerifyTimeExpireCallback(onVerifyTimeExpireCallback)
    }

    override fun updateVidAuth(vidAuth: VidAuth?) {
        aliPlayer.updateVidAuth(vidAuth)
    }

    override fun invokeComponent(content: String?) {
        aliPlayer.invokeComponent(content)
    }

    override fun setFastStart(isFastStart: Boolean) {
        aliPlayer.setFastStart(isFastStart)
    }

    override fun setOnReportEventListener(onReportEventListener: IPlayer.OnReportEventListener?) {
        aliPlayer.setOnReportEventListener(onReportEventListener)
    }

    override fun updateStsInfo(value: StsInfo?) {
        aliPlayer.updateStsInfo(value)
    }

    override fun selectTrack(trackIndex: Int) {
        aliPlayer.selectTrack(trackIndex)
    }

    override fun currentTrack(trackType: Int): TrackInfo {
        return aliPlayer.currentTrack(trackType)
    }

    override fun getDuration(): Long {
        return aliPlayer.duration
    }

    override fun getMediaInfo(): MediaInfo? {
        return aliPlayer.mediaInfo
    }

    override fun getVideoWidth(): Int {
        return aliPlayer.videoWidth
    }

    override fun getVideoHeight(): Int {
        return aliPlayer.videoHeight
    }

    override fun getVideoRotation(): Int {
        return aliPlayer.videoRotation
    }

    override fun setCacheConfig(cacheConfig: CacheConfig?) {
        aliPlayer.setCacheConfig(cacheConfig)
    }

    override fun setTraceId(traceId: String?) {
        aliPlayer.setTraceId(traceId)
    }

    override fun setVolume(volume: Float) {
        aliPlayer.volume = volume
    }

    override fun getVolume(): Float {
        return aliPlayer.volume
    }

    override fun setMute(isMute: Boolean) {
        aliPlayer.isMute = isMute
    }

    override fun isMute(): Boolean {
        return aliPlayer.isMute
    }

    override fun setLoop(loop: Boolean) {
        aliPlayer.isLoop = loop
    }

    override fun isLoop(): Boolean {
        return aliPlayer.isLoop
    }

    override fun setAutoPlay(autoPlay: Boolean) {
        aliPlayer.isAutoPlay = autoPlay
    }

    override fun isAutoPlay(): Boolean {
        return aliPlayer.isAutoPlay
    }

    override fun setSpeed(speed: Float) {
        aliPlayer.speed = speed
    }

    override fun getSpeed(): Float {
        return aliPlayer.speed
    }

    override fun setMirrorMode(mirrorMode: IPlayer.MirrorMode?) {
        aliPlayer.setMirrorMode(mirrorMode)
    }

    override fun getMirrorMode(): IPlayer.MirrorMode {
        return aliPlayer.mirrorMode
    }

    override fun setRotateMode(rotateMode: IPlayer.RotateMode?) {
        aliPlayer.setRotateMode(rotateMode)
    }

    override fun getRotateMode(): IPlayer.RotateMode {
        return aliPlayer.rotateMode
    }

    /**
     * This scales the display view to fit inside this layout while keeping the video aspect ratio,
     * then centres it. Example: layout 1080x1920 and video 1920x1080 give rw = 0.5625 and rh ≈
     * 1.78. The ratio is the smaller value, 0.5625, so the view becomes 1080x607. Both sizes must
     * be positive, because a zero divisor gives an Infinity or NaN ratio. This layout must already
     * be measured, or the view collapses to 0x0.
     */
    fun setSurfaceTextureSize(surfaceWidth: Int, surfaceHeight: Int) {
        // 根据player宽高比设置一下宽高
        surfaceView?.let {
            val pWidth = width
            val pHeight = height
            // 计算缩放比例
            var ratio: Float
            val rw: Float = pWidth / surfaceWidth.toFloat()
            val rh: Float = pHeight / surfaceHeight.toFloat()
            ratio = if (rw > rh) rh else rw
            // 放大或缩小应用缩放比例
            val w: Int = (surfaceWidth * ratio).toInt()
            val h: Int = (surfaceHeight * ratio).toInt()
            var layoutParams = it.layoutParams
            // Existing params are reused only when they are this FrameLayout's LayoutParams, since
            // only those carry gravity. Otherwise new ones are created with the computed size.
            if (layoutParams !is LayoutParams) {
                layoutParams = null
            }
            // 获取容器布局属性，若为空，则新建
            val vl: LayoutParams = (layoutParams as LayoutParams? ?: LayoutParams(w, h))
            vl.width = w
            vl.height = h
            vl.gravity = Gravity.CENTER
            // 赋值容器布局属性
            it.layoutParams = vl
            // The player redraws the current frame into the resized view.
            redraw()
        }
    }

    override fun setScaleMode(scaleMode: IPlayer.ScaleMode?) {
        aliPlayer.setScaleMode(scaleMode)
    }

    override fun getScaleMode(): IPlayer.ScaleMode {
        return aliPlayer.scaleMode
    }

    override fun snapshot() {
        aliPlayer.snapshot()
    }

    override fun setSurface(surface: Surface?) {
        aliPlayer.setSurface(surface)
    }

    override fun setDisplay(surface: SurfaceHolder?) {
        aliPlayer.setDisplay(surface)
    }

    override fun prepare() {
        aliPlayer.prepare()
    }

    /**
     * After starting, the visible button is the one that does the next action: pause while
     * playing, play while paused or stopped.
     */
    override fun start() {
        aliPlayer.start()

        // Update buttons, if needed.
        playButton?.visibility = View.GONE
        pauseButton?.visibility = View.VISIBLE
    }

    override fun pause() {
        aliPlayer.pause()

        // Update buttons, if needed.
        playButton?.visibility = View.VISIBLE
        pauseButton?.visibility = View.GONE
    }

    override fun stop() {
        aliPlayer.stop()

        // Update buttons, if needed.
        playButton?.visibility = View.VISIBLE
        pauseButton?.visibility = View.GONE
    }

    /**
     * The scrub handler calls this once, when the drag ends, with the time bar's position.
     */
    override fun seekTo(position: Long) {
        aliPlayer.seekTo(position)
    }

    override fun seekTo(position: Long, seekMode: IPlayer.SeekMode?) {
        aliPlayer.seekTo(position, seekMode)
    }

    override fun reset() {
        aliPlayer.reset()
    }

    /**
     * The surface is detached from the player before the Surface and SurfaceTexture are released,
     * so the player never renders into a freed surface. The player is released last. Nothing here
     * recreates the player, so the view should not be used afterwards.
     */
    override fun release() {
        // 释放surface
        aliPlayer.setSurface(null)
        mSurface?.release()
        mSurfaceTexture?.release()
        // 释放播放器
        aliPlayer.release()
    }

    override fun redraw() {
        aliPlayer.redraw()
    }

    /**
     * This replaces the internal prepared dispatcher. After that, the automatic track choice and
     * addOnPreparedListener callbacks stop running.
     */
    override fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) {
        aliPlayer.setOnPreparedListener(listener)
    }

    /**
     * This replaces the internal dispatcher, which cuts off the listeners added through
     * addOnRenderingStartListener.
     */
    override fun setOnRenderingStartListener(listener: IPlayer.OnRenderingStartListener?) {
        aliPlayer.setOnRenderingStartListener(listener)
    }

    /**
     * This replaces the internal dispatcher, so currentState stops updating and the added state
     * listeners receive nothing.
     */
    override fun setOnStateChangedListener(listener: IPlayer.OnStateChangedListener?) {
        aliPlayer.setOnStateChangedListener(listener)
    }

    override fun setOnCompletionListener(listener: IPlayer.OnCompletionListener?) {
        aliPlayer.setOnCompletionListener(listener)
    }

    override fun setOnLoadingStatusListener(listener: IPlayer.OnLoadingStatusListener?) {
        aliPlayer.setOnLoadingStatusListener(listener)
    }

    override fun setOnErrorListener(listener: IPlayer.OnErrorListener?) {
        aliPlayer.setOnErrorListener(listener)
    }

    override fun setOnTrackReadyListener(listener: IPlayer.OnTrackReadyListener?) {
        aliPlayer.setOnTrackReadyListener(listener)
    }

    /**
     * This replaces the internal info dispatcher, which stops currentPosition, the time bar, the
     * time labels and the PlayingListeners from updating.
     */
    override fun setOnInfoListener(listener: IPlayer.OnInfoListener?) {
        aliPlayer.setOnInfoListener(listener)
    }

    override fun setOnVideoSizeChangedListener(listener: IPlayer.OnVideoSizeChangedListener?) {
        aliPlayer.setOnVideoSizeChangedListener(listener)
    }

    override fun setOnSeekCompleteListener(listener: IPlayer.OnSeekCompleteListener?) {
        aliPlayer.setOnSeekCompleteListener(listener)
    }

    override fun setOnTrackChangedListener(listener: IPlayer.OnTrackChangedListener?) {
        aliPlayer.setOnTrackChangedListener(listener)
    }

    override fun setOnSubtitleDisplayListener(listener: IPlayer.OnSubtitleDisplayListener?) {
        aliPlayer.setOnSubtitleDisplayListener(listener)
    }

    override fun setConfig(config: PlayerConfig?) {
        aliPlayer.config = config
    }

    override fun getConfig(): PlayerConfig {
        return aliPlayer.config
    }

    override fun setOnSnapShotListener(listener: IPlayer.OnSnapShotListener?) {
        aliPlayer.setOnSnapShotListener(listener)
    }

    override fun enableHardwareDecoder(enable: Boolean) {
        aliPlayer.enableHardwareDecoder(enable)
    }

    override fun getCacheFilePath(url: String?): String {
        return aliPlayer.getCacheFilePath(url)
    }

    override fun getCacheFilePath(
        vid: String?,
        format: String?,
        definition: String?,
        previewTime: Int
    ): String {
        return aliPlayer.getCacheFilePath(vid, format, definition, previewTime)
    }

    override fun reload() {
        aliPlayer.reload()
    }

    override fun setDataSource(urlSource: UrlSource?) {
        aliPlayer.setDataSource(urlSource)
    }

    /**
     * A null or empty url is ignored and the previous source stays set. Nothing here calls
     * prepare.
     */
    fun setUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val source = UrlSource()
        source.uri = url
        this.setDataSource(source)
    }

    override fun setDataSource(vidSts: VidSts?) {
        aliPlayer.setDataSource(vidSts)
    }

    override fun setDataSource(vidAuth: VidAuth?) {
        aliPlayer.setDataSource(vidAuth)
    }

    /**
     * The call is skipped if either value is null or empty. The previous source then stays in
     * place.
     */
    fun setVidAuth(vid: String?, playAuth: String?) {
        if (vid.isNullOrEmpty()) return
        if (playAuth.isNullOrEmpty()) return
        val vidAuth = VidAuth()
        vidAuth.vid = vid
        vidAuth.playAuth = playAuth
        this.setDataSource(vidAuth)
    }

    override fun setDataSource(vidMps: VidMps?) {
        aliPlayer.setDataSource(vidMps)
    }

    /**
     * A new listener is first told the current state (0 before any callback) and only then added,
     * so it starts from the player's present state rather than waiting for the next change.
     */
    fun addOnStateChangedListener(onStateChangedListener: IPlayer.OnStateChangedListener?) {
        if (onStateChangedListener == null) return
        if (!onStateChangedListeners.contains(onStateChangedListener)) {
            onStateChangedListener.onStateChanged(currentState)
            onStateChangedListeners.add(onStateChangedListener)
        }
    }

    /**
     * Unlike state listeners, nothing is replayed here. A listener added after rendering has begun
     * hears only later rendering starts.
     */
    fun addOnRenderingStartListener(onRenderingStartListener: IPlayer.OnRenderingStartListener?) {
        if (onRenderingStartListener == null) return
        if (!onRenderingStartListeners.contains(onRenderingStartListener)) {
            onRenderingStartListeners.add(onRenderingStartListener)
        }
    }

    /**
     * Prepared events are not replayed. The listener must be added before prepare completes to
     * hear the current preparation.
     */
    fun addOnPreparedListener(onPreparedListener: IPlayer.OnPreparedListener?) {
        if (onPreparedListener == null) return
        if (!onPreparedListeners.contains(onPreparedListener)) {
            onPreparedListeners.add(onPreparedListener)
        }
    }

    fun removeOnPreparedListener(onPreparedListener: IPlayer.OnPreparedListener?) {
        if (onPreparedListener == null) return
        if (onPreparedListeners.contains(onPreparedListener)) {
            onPreparedListeners.remove(onPreparedListener)
        }
    }

    /**
     * The state is stored before the listeners are notified, so a listener that reads currentState
     * sees the new value. Listeners are called in the order they were added.
     */
    private inner class OnStateChangedListener : IPlayer.OnStateChangedListener {
        override fun onStateChanged(newState: Int) {
            currentState = newState
            for (onStateChangedListener in onStateChangedListeners) {
                onStateChangedListener.onStateChanged(newState)
            }
        }
    }

    /**
     * This handles only two info codes: playback position and buffered position. Every other code
     * is ignored.
     */
    private inner class OnInfoListener : IPlayer.OnInfoListener {
        override fun onInfo(infoBean: InfoBean?) {
            infoBean ?: return
            val infoCode = infoBean.code
            val extraValue = infoBean.extraValue
            when (infoCode) {
                InfoCode.CurrentPosition -> {
                    // The duration is pushed on every tick along with the position, so the time
                    // bar picks up the duration once the player knows it.
                    timeBar?.setPosition(extraValue)
                    timeBar?.setDuration(duration)
                    currentPosition = extraValue
                    if (!scrubbing) {
                        // In countdown mode, a duration of 60000 and a position of 15000 show
                        // 45000, formatted by Util.getStringForTime.
                        positionView?.text = Util.getStringForTime(
                            formatBuilder,
                            formatter,
                            if (isPositionViewCountDown) duration - extraValue else extraValue
                        )
                    }
                    // The duration label is refreshed on every tick whether or not the user is
                    // scrubbing.
                    durationView?.text = Util.getStringForTime(
                        formatBuilder,
                        formatter,
                        duration,
                    )
                    // PlayingListeners receive the raw position and duration on every position
                    // tick, whether or not the user is scrubbing.
                    playingListeners.forEach {
                        it.progress(extraValue, duration)
                    }
                }
                InfoCode.BufferedPosition -> {
                    // Only the time bar shows buffered progress. No label or listener receives it.
                    timeBar?.setBufferedPosition(extraValue)
                }
                else -> {}
            }
        }
    }

    /**
     * The internal dispatcher simply forwards each rendering start to every added listener in
     * order.
     */
    private inner class OnRenderingStartListener : IPlayer.OnRenderingStartListener {
        override fun onRenderingStart() {
            for (onRenderingStartListener in onRenderingStartListeners) {
                onRenderingStartListener.onRenderingStart()
            }
        }
    }

    private inner class OnPreparedListener : IPlayer.OnPreparedListener {
        override fun onPrepared() {
            // 选择清晰度：优先SD，其次LD，最后FD
            val index = getMediaInfo()?.trackInfos?.let { list ->
                var targetIndex1 = -1
                // The loop does not break, so when several VOD tracks are "SD" the last one's
                // index is kept. Non-VOD tracks are skipped.
                for (trackInfo in list) {
                    if (trackInfo.type == TrackInfo.Type.TYPE_VOD) {
                        if (trackInfo.vodDefinition == "SD") {
                            targetIndex1 = trackInfo.index
                        }
                    }
                }
                return@let targetIndex1
            } ?: -1

            // Example: tracks [LD index 0, FD index 1] give -1 in the SD pass. This LD pass then
            // yields 0.
            val targetIndex = if (index == -1) {
                getMediaInfo()?.trackInfos?.let { list ->
                    var targetIndex3 = -1
                    for (trackInfo in list) {
                        if (trackInfo.type == TrackInfo.Type.TYPE_VOD) {
                            if (trackInfo.vodDefinition == "LD") {
                                targetIndex3 = trackInfo.index
                            }
                        }
                    }
                    return@let targetIndex3
                } ?: -1
            } else {
                index
            }

            // The FD pass runs only when neither SD nor LD was found. If it also finds nothing,
            // the value passed to selectTrack is -1.
            val targetIndex0 = if (targetIndex == -1) {
                getMediaInfo()?.trackInfos?.let { list ->
                    var targetIndex2 = -1
                    for (trackInfo in list) {
                        if (trackInfo.type == TrackInfo.Type.TYPE_VOD) {
                            if (trackInfo.vodDefinition == "FD") {
                                targetIndex2 = trackInfo.index
                            }
                        }
                    }
                    return@let targetIndex2
                } ?: -1
            } else {
                targetIndex
            }

            // The selection runs before the added listeners are told, so they observe the player
            // after the definition has been chosen.
            selectTrack(targetIndex0)

            for (onPreparedListener in onPreparedListeners) {
                onPreparedListener.onPrepared()
            }
        }
    }

    /**
     * This is initialized after the init block. That is fine because it is read only in info
     * callbacks. Listeners cannot be removed once added.
     */
    private val playingListeners = ArrayList<PlayingListener>()
    fun addPlayingListener(playingListener: PlayingListener?) {
        if (playingListener == null) return
        if (!playingListeners.contains(playingListener)) {
            playingListeners.add(playingListener)
        }
    }
    /**
     * Receives the same position and duration values that drive the time bar, on every position
     * tick.
     */
    interface PlayingListener {
        fun progress(position: Long, duration: Long)
    }

    private inner class ComponentListener : TimeBar.OnScrubListener, View.OnClickListener {
        /**
         * The scrub position is shown right away, and the scrubbing flag stops playback ticks from
         * overwriting it during the drag.
         */
        override fun onScrubStart(timeBar: TimeBar?, position: Long) {
            scrubbing = true
            positionView?.text = Util.getStringForTime(formatBuilder, formatter, position)
        }

        override fun onScrubMove(timeBar: TimeBar?, position: Long) {
            positionView?.text = Util.getStringForTime(formatBuilder, formatter, position)
        }

        /**
         * The flag is cleared before seeking, so the next position tick updates the label again.
         */
        override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
            scrubbing = false
            this@AliPlayerView.seekTo(position);
        }

        /**
         * Views are matched by reference against the two stored buttons. A click from any other
         * view does nothing.
         */
        override fun onClick(v: View?) {
            v ?: return
            if (v == playButton) {
                this@AliPlayerView.start();
            } else if (v == pauseButton) {
                this@AliPlayerView.pause()
            }
        }
    }
}
