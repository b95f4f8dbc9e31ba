package com.rentevio.android.ui.module.tv.activity

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.rentevio.android.R
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.nim.uikit.common.util.sys.TimeUtil
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.mvp.IVideoGetCommentPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteDanmuPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosGetDanmuPresenter
import com.rentevio.android.ui.mvp.IVideosGetFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.IVideosPlayAuthPresenter
import com.rentevio.android.ui.mvp.IVideosPostAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosPostFavPresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVPlayActivity : BaseActivity() {
    private var feed = IslandTvFeedModel()
    /**
     * Unique per instance, so a comment-reply event is handled only by the activity that raised
     * it, even with several of these on the back stack.
     */
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()

    private val ivideosGetFavPresenter = IVideosGetFavPresenter()
    private val iVideosDeleteFavPresenter = IVideosDeleteFavPresenter()
    private val iVideosPostFavPresenter = IVideosPostFavPresenter()
    private val userFollowPresenter = UserFollowPresenter()
    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val ivideosGetDanmukuParser = IVideosGetDanmuPresenter()
    internal val iVideosDeleteDanmuPresenter = IVideosDeleteDanmuPresenter()
    private val iVideosGetAttitudesPresenter = IVideosGetAttitudesPresenter()
    private val iVideosPostAttitudesPresenter = IVideosPostAttitudesPresenter()
    private val ivideosDeleteAttitudesParser = IVideosDeleteAttitudesPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val iVideosPlayAuthPresenter = IVideosPlayAuthPresenter()
    private val userProfilePresenter = UserProfilePresenter() // 获取用户简介

    /**
     * Height of a 16:9 video at full screen width, e.g. a 1080 px wide screen gives 607.
     */
    internal val videoMinHeight = (ScreenUtils.getScreenWidth().toFloat() * 9.0f / 16.0f).toInt()

    private val enterPlayerTime = 0L
    private var reportType: String? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private val audioManager by lazy {
        this@TVPlayActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private var startJob: Job? = null
    private var playCompleteJob: Job? = null
    private var hideVideoControlJob: Job? = null

    private var playTimeMillis = 0L
    private var playSumTime = 0L

    override fun onDestroy() {
        afterInitViewData()
        // Settle the watch time before the play event is reported, so playSumTime holds the full
        // session when it is sent.
        genPlaySumTime()

        // Drop any stored "ivideo_play" row for this feed first, so only the report sent next
        // describes this session.
        DbUtils.getInstance().deleteGrowingIOTrackData(getFeed().id, "ivideo_play")
        GrowingIOTrackHelper.ivideo_play(GrowingIOTrackHelper.genIVideoPlayVariable(getFeed()
                , TimeUtil.getDateTimeString(enterPlayerTime, "yyyyMMdd HH:mm:ss"), playSumTime, reportType, getListFrom(), getSonFrom()))
        // Reset the counters after reporting so a later call cannot send the same time again.
        playTimeMillis = 0L
        playSumTime = 0L

        // Danmaku are cleared before release so the view stops drawing them before its resources
        // are freed.
        findViewById<DanmakuView>(R.id.danmakuView)?.removeAllDanmakus(true)
        findViewById<DanmakuView>(R.id.danmakuView)?.release()
        iVideosGetAttitudesPresenter.detachView()
        iVideosPostAttitudesPresenter.detachView()
        ivideosDeleteAttitudesParser.detachView()
        userProfilePresenter.detachView()
        iVideosPlayAuthPresenter.detachView()
        ivideosGetFavPresenter.detachView()
        iVideosDeleteFavPresenter.detachView()
        iVideosPostFavPresenter.detachView()
        iVideosDeleteDanmuPresenter.detachView()
        iVideoGetCommentPresenter.detachView()
        ivideosGetDanmukuParser.detachView()

        userFollowPresenter.detachView()
        iVideosGetVideosPresenter.detachView()
        findViewById<AliPlayerView>(R.id.ali_player_view).release()
        startJob?.cancel()
        playCompleteJob?.cancel()
        hideVideoControlJob?.cancel()
        // Reference counting is switched off first, so one release() frees the lock however many
        // times it was acquired.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.setReferenceCounted(false)
            wakeLock!!.release()
        }
        // super.onDestroy() comes last so the cleanup above still runs while the activity is
        // alive.
        super.onDestroy()
    }

    /**
     * Runs on the main thread because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.FeedIslandTVCancelLove -> {
                // A cancel-love event for another feed is ignored; only the feed shown here is
                // updated.
                val feedId = eventModel.`object`[0] as String
                if (getFeed().id == feedId) {
                    lovePress(5)
                }
            }
            EventCode.IslandTVMoreScrollPosition -> {
                val screenHeight = ScreenUtils.getScreenHeight()
                // The event carries a Float offset added to the screen height, so a negative
                // offset shrinks the layout as the list scrolls up.
                val toScreenHeight = (screenHeight + eventModel.`object`[0] as Float).toInt()

                ViewUtils.setViewHeight(findViewById<FrameLayout>(R.id.scrollContentLayout), toScreenHeight)
                ViewUtils.setViewHeight(findViewById<FrameLayout>(R.id.defaultVideoLayout), toScreenHeight)
                // Alpha is 1.0 at full screen height and 0.0 at videoMinHeight. With screen 2000
                // and videoMinHeight 607, a height of 1300 gives about 0.5.
                var alpha = (toScreenHeight - videoMinHeight).toDouble() / (screenHeight - videoMinHeight).toDouble()
                val flag = alpha == 1.0
                // Below full height the alpha is halved, so the overlay controls drop to half
                // opacity as soon as the layout shrinks; e.g. 0.5 becomes 0.25.
                alpha = if (flag) 1.0 else alpha / 2
                findViewById<LinearLayout>(R.id.smallVideoButtonLayout).alpha = alpha.toFloat()
                findViewById<MarqueeTextView>(R.id.titleText).alpha = alpha.toFloat()
                findViewById<FrameLayout>(R.id.centerPlayButton).alpha = alpha.toFloat()
                findViewById<TextView>(R.id.goTopMoreVideoText).alpha = alpha.toFloat()
                // The love icon never goes above 0.85, even at full height.
                findViewById<ImageView>(R.id.sasaLove).alpha = Math.min(alpha, 0.85).toFloat()
                findViewById<DanmakuView>(R.id.danmakuView).alpha = alpha.toFloat()
            }
            // The count is only touched when the event names this feed; other feeds' events are
            // ignored.
            EventCode.RefreshFeedTalkCountCut -> if (eventModel.`object`[0] == getFeed().id) {
                getFeed().danmu_count = getFeed().danmu_count - 1
                val talkCount = getFeed().danmu_count
                // A count of zero or less shows an empty label rather than "0".
                findViewById<TextView>(R.id.tv_comment_count)?.text = if (talkCount > 0) LoveManager().handlerCount(talkCount) else ""

                // 刷新首页的数据
                EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
            }
            EventCode.RefreshFeedTalkCountAdd -> if (eventModel.`object`[0] == getFeed().id) {
                getFeed().danmu_count = getFeed().danmu_count + 1
                val talkCount = getFeed().danmu_count
                findViewById<TextView>(R.id.tv_comment_count)?.text = if (talkCount > 0) LoveManager().handlerCount(talkCount) else ""

                // 刷新首页的数据
                EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
            }
            EventCode.FeedDetailSendtalkSuccess -> {
                findViewById<EditText>(R.id.etThreadDetailCommentInput)?.text?.clear()
                hideSoftKeyboard()
            }
            EventCode.FeedDetailText -> {
                val emojiContent = eventModel.`object`[0] as String
                val feedId = eventModel.`object`[1] as String
                if (feedId == getFeed().id) {
                    // 获取到评论内容
                    findViewById<EditText>(R.id.etThreadDetailCommentInput)?.setText(emojiContent)
                }
            }
            EventCode.PassportFollowRefresh -> {
                val userId = eventModel.`object`[0] as String
                val isFollowed = eventModel.`object`[1] as Boolean
                // Only the creator of the shown feed is updated; follow changes for other users
                // are ignored.
                if (getFeed().creator.id == userId) {
                    getFeed().creator.followed = isFollowed
                    if (isFollowed) {
                        val mTvDetailsView = getTvInfoView().findViewById<TextView>(R.id.follow)
                        // Followed state: muted text, transparent background, and the follow
                        // indicators hidden.
                        mTvDetailsView.text = "已关注"
                        mTvDetailsView.setTextColor(ResourceUtils.getColor(R.color.white_30))
                        mTvDetailsView.setBackgroundResource(R.color.transparent)
                        findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.INVISIBLE
                    } else {
                        // Not-followed state: green text and a rounded background, with the
                        // indicators shown again.
                        val mTvDetailsView = getTvInfoView().findViewById<TextView>(R.id.follow)
                        mTvDetailsView.text = "关注"
                        mTvDetailsView.setTextColor(Color.parseColor("#0EBB84"))
                        mTvDetailsView.setBackgroundResource(R.drawable.share_2fwhite_20corner)
                        findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
                    }
                }
            }
            EventCode.IslandTvMoreSelectItemComment -> {
                // The first field must match timeFlag; replies meant for another instance are
                // dropped.
                val flag = eventModel.`object`[0] as String
                val comment = eventModel.`object`[1] as IslandTvDanmuModel
                val godkidId = eventModel.`object`[2] as String
                if (flag == timeFlag) {
                    // The 200 ms delay runs before the comment screen opens. It is bound to
                    // DESTROY, so nothing opens once this activity is gone.
                    Observable.timer(200, TimeUnit.MILLISECONDS).compose<Long>(this.bindUntilEvent<Long>(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        CreateCommentActivity.newInstance(this@TVPlayActivity,
                                CreateCommentActivity.Params().also {
                                    // The reply starts empty and the hint names the creator of the
                                    // comment being answered.
                                    it.content = ""
                                    it.hint = ResourceUtils.getString(R.string.feedCommentReplyToHint, comment.creator.name)
                                    it.groupsId = godkidId
                                    it.parentId = comment.id
                                    it.islandtvFeed = getFeed()
                                    // The seek bar progress is multiplied by 1000, so the reply
                                    // stores the play position in milliseconds if progress counts
                                    // seconds; e.g. 42 becomes 42000.
                                    it.videoProgress = findViewById<SeekBar>(R.id.videoSeekBar).progress * 1000
                                })
                    })
                }
            }
            // Expands without animation.
            EventCode.Expanded -> findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, false)
            else -> {
            }
        }
    }
}
