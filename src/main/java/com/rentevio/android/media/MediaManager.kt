/*
 * Coordinates feed music playback with two players: a short intro clip (ddMediaPlayer) loops while
 * the main AutoFocusMusicPlayer prepares the real track, and the clip's completion handler starts
 * the main player once isBufferOk is set. init() must run first, because the clip players are
 * lateinit. currentFeed holds the feed being played, and playingState holds one of the State
 * codes. Most state changes go through sendMusiscStatusFeed, which stores the code and posts a
 * MusicStatusChange event so listeners re-read it. Each playMusic call bumps parseRequest so that
 * late URL-parse callbacks for an older feed are dropped, and finishing a track fetches the next
 * feed via playNext.
 */
package com.rentevio.android.media

import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData
import com.rentevio.android.R
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.mvp.FMPresenter
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.wangyimusic.MusicParseingCallback
import com.rentevio.android.utils.wangyimusic.WangyiMusicUtil
import java.util.Locale
import org.greenrobot.eventbus.EventBus

object MediaManager {
    /**
     * Plain Int codes rather than an enum, so setPlayingState accepts any Int, not only these six.
     */
    interface State {
        companion object {
            const val IDLE = 0
            const val BUFFERING = 1
            const val PLAYING = 2
            const val PAUSED = 3
            const val FAILED = 4
            const val FINISHED = 5
        }
    }

    /**
     * Created in init(); any playback call made before init() throws
     * UninitializedPropertyAccessException here.
     */
    lateinit var ddMediaPlayer: MediaPlayer
    lateinit var sasaMediaPlayer: MediaPlayer
    /**
     * False from the start of each playMusic(feed) until the main player reports prepared; decides
     * whether the intro keeps looping and what the private playMusic() resumes.
     */
    public var isBufferOk = false
    @JvmField var playingState =  State.IDLE
    /**
     * Incremented once per playMusic(feed); the parse callback compares its captured copy against
     * this to detect that a newer request has started.
     */
    private var parseRequest = 0
    /**
     * Written with postValue, so a read right after a post can still return the previous feed
     * until the main thread applies it.
     */
    val currentFeed: MutableLiveData<Feed?> = MutableLiveData<Feed?>().apply {
        value = null
    }
    val mediaPlayer = AutoFocusMusicPlayer().apply {
        setOnPreparedListener {
            // The state goes to PLAYING as soon as the player is prepared, unless the user paused
            // while buffering. start() is called only from the intro clip's completion handler.
            if (playingState != State.PAUSED) {
                sendMusiscStatusFeed(State.PLAYING)
            }
            isBufferOk = true
        }
        // Pauses the intro so it stops looping over a track that will never prepare, then reports
        // FAILED and returns true to mark the error as handled.
        setOnErrorListener { mp, what, extra ->
            try {
                ddMediaPlayer.pause()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            sendMusiscStatusFeed(State.FAILED)
            true
        }
        setOnBufferingUpdateListener { mp, percent -> }
        // Auto-advance: after FINISHED is reported, playNext fetches and starts the next feed.
        setOnCompletionListener {
            sendMusiscStatusFeed(State.FINISHED)
            playNext()
        }
        // Reacts to audio focus state changes reported by the player
        setFocusPlayStateListener { type ->
            val value = currentFeed.value
            // Focus changes are ignored when no feed with a non-empty id is current.
            if (value != null && !value.id.isNullOrEmpty()) {
                if (type == 3) {
                    this.pause()
                    sendMusiscStatusFeed(State.PAUSED)
                }
                // Goes through toggleMusic, so this resumes when the player is not playing but
                // pauses it if it already is.
                if (type == 0) {
                    toggleMusic()
                }
            }
        }
    }

    /**
     * Call before any other method here, since it creates the lateinit intro players.
     */
    fun init() {
        createMediaPlayer()
    }

    fun getPlayingState():Int{
        return playingState
    }

    fun setPlayingState(state:Int){
        playingState = state
    }

    private fun createMediaPlayer() {
        MediaPlayer.create(IslandApplication.instance.applicationContext, R.raw.didi)
            .apply {
                // Replays until the track is prepared, then hands over to the music player
                setOnCompletionListener {
                    // The clip restarts itself on each completion until the track is prepared, so
                    // the hand-over only happens at a clip boundary; if preparing takes about
                    // three clip lengths, the clip plays three times before the main player
                    // starts.
                    if(isBufferOk){
                        mediaPlayer.start()
                    }else {
                        try {
                            it.start()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                ddMediaPlayer = this
            }
        MediaPlayer.create(IslandApplication.instance.applicationContext, R.raw.sasa).apply {
            sasaMediaPlayer = this
        }
    }

    /**
     * Starts a new feed: records progress of the previous feed, resets state, starts the intro
     * clip and prepares the track either directly from its link or after resolving source_url.
     */
    fun playMusic(feed: Feed) {
        feed.getDeepCopy().apply {
            from4Tracking = "fm"
            TrackingHelper.feedClick(this)
        }

        // GrowingIO Tracking
        currentFeed.value?.let { music->
            if (feed.id!= music.id) {
                var pl = 0f
                try {
                    val player = mediaPlayer
                    if(player.duration >0) {
                        // Played fraction rounded to one decimal, e.g. position 60000 of duration
                        // 180000 gives 0.333, formatted as "0.3"; Locale.US keeps the '.'
                        // separator so toFloat() can parse it, and any exception leaves pl at 0.
                        pl = String.format(Locale.US, "%.1f", player.currentPosition.toFloat() / player.duration).toFloat()
                    }
                    if (pl > 1) {
                        pl = 1f
                    }
                    if (pl < 0) {
                        pl = 0f
                    }
                } catch (e: Throwable) {

                }
                GrowingIOTrackHelper.playMusic(music,pl)
            }
        }

        // Cleared before the intro starts so the intro's completion handler cannot hand over to
        // the old, still-prepared track.
        isBufferOk = false
        val request = ++parseRequest
        ddMediaPlayer.start()
        currentFeed.postValue(feed)
        sendMusiscStatusFeed(State.BUFFERING)
        try {
            // Stops the previous track before the new data source is set.
            mediaPlayer.reset()
        } catch (e: Exception) {

        }

        val link = feed.music_link?.url
        // Links containing this host are played as given; any other link is first resolved through
        // WangyiMusicUtil.parseUrl.
        if (!link.isNullOrEmpty() && link.contains("media-host.example")) {
            try {
                mediaPlayer.let {
                    it.reset()
                    it.setDataSource(link)
                    it.prepareAsync()
                }
            } catch (e: Exception) {
                sendMusiscStatusFeed(State.FAILED)
                e.printStackTrace()
            }
        } else {
            // The callback may arrive after another playMusic call. In that case it is ignored.
            WangyiMusicUtil.parseUrl(feed.music_link?.source_url,object : MusicParseingCallback {
                override fun onFinished(musicLink: Feed.MusicLink?) {
                    // E.g. the callback captured request 3 but the user already started another
                    // feed, making parseRequest 4; returning here keeps the old URL from replacing
                    // the newer track.
                    if (request != parseRequest) {
                        return
                    }
                    if (musicLink == null) {
                        sendMusiscStatusFeed(State.FAILED)
                        ToastUtil.toast(R.string.networkError)
                    } else {
                        if (musicLink.url.isNullOrBlank()) {
                            sendMusiscStatusFeed(State.FAILED)
                            return
                        }
                        try {
                            mediaPlayer.let {
                                it.reset()
                                it.setDataSource(musicLink.url)
                                it.prepareAsync()
                            }
                        } catch (e: Exception) {
                            sendMusiscStatusFeed(State.FAILED)
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    fun toggleMusic(feed: Feed) {
        if (playingState == State.FAILED) {
            // after a failure, start the feed again instead of toggling
            playMusic(feed)
        } else {
            // Only the same feed with a non-empty id is paused or resumed; any other feed starts
            // from scratch.
            if (feed.id == currentFeed.value?.id && !currentFeed.value?.id.isNullOrEmpty()) {
                toggleMusic()
            } else {
                playMusic(feed)
            }
        }
    }

    fun toggleMusic() {
        var value = currentFeed.value
        if (value != null && !value.id.isNullOrEmpty()) {
            if (playingState == State.FAILED) {
                // after a failure, start the feed again instead of toggling
                playMusic(value)
            } else if (mediaPlayer.isPlaying) {
                pauseMusic()
            } else {
                playMusic()
            }
        } else {
            // With no current feed there is nothing to toggle, so only IDLE is reported.
            sendMusiscStatusFeed(State.IDLE)
        }
    }

    /**
     * Returns true only when something was actually paused.
     */
    fun pauseMusic(): Boolean {
        var value = currentFeed.value
        if (value != null && !value.id.isNullOrEmpty()) {
            if (mediaPlayer.isPlaying || playingState == State.PLAYING || playingState == State.BUFFERING ) {
                // While buffering the main player has not started yet, so the intro is paused
                // instead; the PAUSED state also keeps the prepared listener from switching to
                // PLAYING.
                if (playingState == State.BUFFERING) {
                    try {
                        ddMediaPlayer.pause()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    mediaPlayer.pause()
                }
                sendMusiscStatusFeed(State.PAUSED)
                return true
            }
        }
        return false
    }

    /**
     * Resume without restarting the feed; ignored while BUFFERING. E.g. paused during buffering,
     * then prepared: isBufferOk is true, so this starts the main player directly and skips the
     * intro.
     */
    private fun playMusic() {
        if (playingState != State.BUFFERING) {
            if (!isBufferOk) {
                ddMediaPlayer.start()
                sendMusiscStatusFeed(State.BUFFERING)
            } else {
                mediaPlayer.start()
                sendMusiscStatusFeed(State.PLAYING)
            }
        }
    }

    fun startPlaySasa() {
    }

    fun stopPlaySasa() {
    }

    /**
     * Players are torn down only while buffering or playing, but the feed is cleared and IDLE
     * reported in every case.
     */
    fun stopMusic() {
        if (playingState == State.BUFFERING || playingState == State.PLAYING) {
            try {
                ddMediaPlayer.pause()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                mediaPlayer.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                mediaPlayer.reset()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Posts a new Feed() rather than null, so currentFeed.value stays non-null after a stop.
        currentFeed.postValue(Feed())
        sendMusiscStatusFeed(State.IDLE)
    }

    fun playNext() {
        // Fetches the next feed; a null result is ignored and a fetch error only shows a network
        // toast.
        FMPresenter().fm({
            if(it!=null) {
                playMusic(it)
            }
        }, {
            ToastUtil.toast(R.string.networkError)
        })
    }

    fun onFeedLiked(like: Boolean) {
        currentFeed.value?.let {
            // The visitor value is updated on the result of getDeepCopy and that result is posted,
            // so observers receive a new object instead of the one they already hold.
            val new = it.getDeepCopy()
            if (new != null) {
                new.visitor = LoveManager().handlerfeedData(new).visitor
                currentFeed.postValue(new)
            }
        }
    }

    fun onFeedCancelLiked() {
        currentFeed.value?.let {
            val new = it.getDeepCopy()
            if (new != null) {
                new.visitor = LoveManager().handlerFeedData4CancelLike(new).visitor
                currentFeed.postValue(new)
            }
        }
    }

    /**
     * The event carries no state; receivers read playingState, which is written here from player
     * callbacks and from the parse callback.
     */
    fun sendMusiscStatusFeed(state: Int) {
        playingState = state
        EventBus.getDefault().post(EventModel(EventCode.MusicStatusChange))
    }
}
