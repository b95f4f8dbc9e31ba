package com.rentevio.android.ui.module.tv.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.user.activity.UserInfoActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.mvp.IVideosDeleteFavPresenter
import com.rentevio.android.ui.mvp.IVideosPostFavPresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.DrawableUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.video.VideoUtils
import master.flame.danmaku.ui.widget.DanmakuView

class TVPlayActivity : BaseActivity() {


    private val iVideosDeleteFavPresenter = IVideosDeleteFavPresenter()
    private val iVideosPostFavPresenter = IVideosPostFavPresenter()


    private var isDefaultVideo = false
    private var isManualPause = false

    private var isPauseMusic = false

    private var wakeLock: PowerManager.WakeLock? = null


    override fun onResume() {
        resumeVideo()
        super.onResume()
    }

    private fun resumeVideo() {
        // Nothing resumes for the default video or after a manual pause, so returning to the
        // screen keeps a paused video paused.
        if (!isDefaultVideo) {
            if (!isManualPause) {
                // Player states 3 and 6 are left as they are; a disliked video is not resumed
                if (findViewById<AliPlayerView>(R.id.ali_player_view).currentState != 3 && findViewById<AliPlayerView>(R.id.ali_player_view).currentState != 6 && !feed.isUnLiked) {
                    // Music is paused only when pauseMusic reports success, and isPauseMusic
                    // records that this screen caused the pause.
                    if (MediaManager.pauseMusic()) {
                        isPauseMusic = true
                    }
                    // The player's onResume runs before start, and the danmaku view resumes after
                    // the video starts.
                    findViewById<AliPlayerView>(R.id.ali_player_view).onResume()
                    findViewById<AliPlayerView>(R.id.ali_player_view).start()

                    findViewById<DanmakuView>(R.id.danmakuView).resume()

                    // The lock is acquired only when it exists and is not already held, so a
                    // repeated resume does not acquire it a second time.
                    if (wakeLock != null && !wakeLock!!.isHeld) {
                        wakeLock!!.acquire()
                    }

                }
            }
        }
    }


    internal fun collect() {
        // The icon and the click action follow the current favoured flag. A favoured video offers
        // delete and any other video offers post, and the callbacks receive this activity.
        if (feed!!.favoured) {
            findViewById<ImageView>(R.id.feedCollectIcon).setImageResource(R.drawable.feed_collect_press)
            findViewById<ImageView>(R.id.feedCollectIcon)?.setOnClickListener({
                iVideosDeleteFavPresenter.deleteIVideoFav(feed, collectDeleteFavCallback(this))
            })
        } else {
            findViewById<ImageView>(R.id.feedCollectIcon).setImageResource(R.drawable.feed_collect_normal)
            findViewById<ImageView>(R.id.feedCollectIcon)?.setOnClickListener({
                iVideosPostFavPresenter.postIVideoFav(feed, collectPostFavCallback(this))
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun userProInfo() {



        // Tapping either like count is routed through the top like button, so that counts use the
        // same path as a direct tap.
        findViewById<TextView>(R.id.toploveCount).setOnClickListener {
            findViewById<ImageView>(R.id.topLove).performClick()
        }

        tvInfoView.findViewById<TextView>(R.id.bottomloveCount).setOnClickListener {
            findViewById<ImageView>(R.id.topLove).performClick()
        }


        // The follow controls are shown only for someone else's video, so a creator never sees a
        // follow button on their own video.
        if (feed!!.creator.id != AppToken.instance.uid) {
            tvInfoView.findViewById<TextView>(R.id.follow).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
            findViewById<View>(R.id.indicator).visibility = View.VISIBLE
        }

        tvInfoView.findViewById<TextView>(R.id.follow)?.click {
            // A follow request is sent only while the label reads the not-followed text. When the
            // label shows the followed text, a tap does nothing.
            if (tvInfoView.findViewById<TextView>(R.id.follow).text == "关注") {
                UserFollowUtils.follow(it.context, UserProfile().apply {
                    uid = feed!!.creator.id
                    info.nickname = feed!!.creator.name
                }, source = "ivideo详情", callback = followDoneCallback(this@TVPlayActivity))
            }

        }

        findViewById<TextView>(R.id.videoNowTime).text = "00:00"
        // The total time is formatted from fractional seconds. For example, a duration of 90500 is
        // passed as 90.5.
        findViewById<TextView>(R.id.videoAllTime).text = VideoUtils.getVideoFormatFromTime(feed.duration.toDouble() / 1000)

        // The duration is in milliseconds and is divided with integer division, so a duration of
        // 90500 gives a seek bar max of 90 and the partial second is dropped.
        findViewById<SeekBar>(R.id.videoSeekBar).max = feed.duration / 1000

        if (DbHelper.isIslandTVOpenDan()) {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
        } else {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
        }

        findViewById<MarqueeTextView>(R.id.titleText).text = feed!!.title

        findViewById<View>(R.id.gotoTalk).setOnClickListener {
            // The seek bar counts in whole seconds, so the value is scaled back to milliseconds.
            // For example, progress 75 gives pos 75000.
            val pos = findViewById<SeekBar>(R.id.videoSeekBar).progress * 1000
            CreateCommentActivity.newInstance(this@TVPlayActivity, CreateCommentActivity.Params().apply {
                content = findViewById<EditText>(R.id.etThreadDetailCommentInput).text.toString()
                hint = findViewById<EditText>(R.id.etThreadDetailCommentInput).hint.toString()
                islandtvFeed = feed
                videoProgress = pos
            })
        }
        findViewById<ImageView>(R.id.dan).setOnClickListener {
            if (DbHelper.isIslandTVOpenDan()) {
                DbHelper.setIslandTVOpenDan(false)
                findViewById<DanmakuView>(R.id.danmakuView).hide()
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
            } else {
                DbHelper.setIslandTVOpenDan(true)
                // The danmaku view is shown 300 ms after the setting is turned on, while the icon
                // changes at once. Turning the setting off hides the view immediately.
                Handler().postDelayed({
                    findViewById<DanmakuView>(R.id.danmakuView).show()
                }, 300)
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
            }

        }

        val avatar = feed!!.creator.avatar

        //头像背景色
        val startColor = ColorUtils.longToColorString(if (feed!!.creator.background_color?.size ?: 0 > 0) feed!!.creator.background_color!![0] else 0)
        val endColor = ColorUtils.longToColorString(if (feed!!.creator.background_color?.size ?: 0 > 1) feed!!.creator.background_color!![1] else 0)


        tvInfoView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(startColor, endColor, avatar, 1f)
        findViewById<AvatarDoubleColorView>(R.id.topAvatar)?.setData(startColor, endColor, avatar, 1F)

        findViewById<AvatarDoubleColorView>(R.id.landAvatar)?.setData(startColor, endColor, avatar, 1f)

        // The same two entries are converted again to colour ints for the indicator gradient, and
        // they use the same fallback of 0.
        val html = ColorUtils.intToColorInt(if (feed!!.creator.background_color?.size ?: 0 > 0) feed!!.creator.background_color!![0] else 0)
        val html2 = ColorUtils.intToColorInt(if (feed!!.creator.background_color?.size ?: 0 > 1) feed!!.creator.background_color!![1] else 0)

        findViewById<View>(R.id.indicator)?.setBackground(DrawableUtils.getHorizontalLineGradientDrawable(html, html2, 20))
        tvInfoView.findViewById<TextView>(R.id.islandName).text = LoveManager().handleCount(feed!!.play_count) + " · 来自 " + feed!!.island.name

        tvInfoView.findViewById<TextView>(R.id.islandName).setOnClickListener {
            UserInfoActivity.newInstance(it.context, feed!!.island.id!!)
        }
        tvInfoView.findViewById<TextView>(R.id.tv_title).text = feed!!.title


        hanlderLoveCountText()


        // The comment count text is empty when danmu_count is 0 or less, rather than showing a
        // zero.
        findViewById<TextView>(R.id.tv_comment_count)?.text = if (feed!!.danmu_count > 0) LoveManager().handlerCount(feed!!.danmu_count) else ""

        val introduction = feed!!.introduction
        // The introduction block is hidden when the text is null or empty.
        tvInfoView.findViewById<FrameLayout>(R.id.layout_introduction).visibility =
            if (introduction.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvInfoView.findViewById<EllipsizeTextView>(R.id.tv_introduction).apply {
            setEllipsizeText(introduction, true, userProInfoIntroCallback(this, this@TVPlayActivity, introduction))
        }
        tvInfoView.findViewById<TextView>(R.id.tv_introduction_more)?.setOnClickListener {
            introShowFull()
        }

        tvInfoView.findViewById<LinearLayout>(R.id.showLayout)?.click {
            introShowLayout()
        }

        tvInfoView.findViewById<TextView>(R.id.tv_introduction_origin).text = introduction


        // This only flips the stored danmaku setting. Unlike the dan button, it does not show or
        // hide the view or change the icon.
        findViewById<LinearLayout>(R.id.layout_comment).setOnClickListener {
            if (DbHelper.isIslandTVOpenDan()) {
                DbHelper.setIslandTVOpenDan(false)

            } else {
                DbHelper.setIslandTVOpenDan(true)

            }

        }


        findViewById<FrameLayout>(R.id.topAvatarLayout)?.click {
            UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
        }


        if (feed!!.creator.followed) {
            tvInfoView.findViewById<TextView>(R.id.follow).text = "已关注"
            tvInfoView.findViewById<TextView>(R.id.follow).setTextColor(ResourceUtils.getColor(R.color.white_30))

            tvInfoView.findViewById<TextView>(R.id.follow).setBackgroundResource(R.color.transparent)

            findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.indicatorAdd).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.landUserNickName).text = feed!!.creator.name


            findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
            }


        } else {
            findViewById<TextView>(R.id.landUserNickName).text = feed!!.creator.name + " · 关注"
            // When the creator is not followed, the follow button is restyled only for other
            // users' videos. The landscape nickname still gets the follow suffix either way.
            if (feed!!.creator.id != AppToken.instance.uid) {
                tvInfoView.findViewById<TextView>(R.id.follow).text = "关注"
                tvInfoView.findViewById<TextView>(R.id.follow).setTextColor(Color.parseColor("#0EBB84"))
                tvInfoView.findViewById<TextView>(R.id.follow).setBackgroundResource(R.drawable.share_2fwhite_20corner)

                findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
            }


        }
        tvInfoView.findViewById<TextView>(R.id.nickName)?.text =
            if (feed!!.creator.name.isNullOrEmpty()) " " else feed!!.creator.name

        tvInfoView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar).clicks {
            UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
        }
        findViewById<AvatarDoubleColorView>(R.id.topAvatar).setOnClickListener {
            UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
        }
        findViewById<AvatarDoubleColorView>(R.id.landAvatar).setOnClickListener {
            UserInfoActivity.newInstance(it.context, feed!!.creator.id!!)
        }


        // The saved attitude is applied first: 1 marks the like state and -1 marks the dislike
        // state. Any other value leaves both buttons unpressed.
        if (feed!!.attitude == 1) {
            lovePress(1)
        }

        if (feed!!.attitude == -1) {
            lovePress(2)
        }


        findViewById<ImageView>(R.id.topLove).setOnClickListener {
            lovePress(1)
            feed.isLoved = true
            feed.isUnLiked = false


            // Count bookkeeping by previous attitude: from 0 the like count goes up by one and 1
            // is posted; from -1 the dislike count goes down by one, is floored at 0, and 1 is
            // posted; from 1 the counts stay as they are and 0 is posted. The attitude is then set
            // to 1 in every case.
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                iVideosPostFavCallback(this, 1, feed!!).postAttitude()

            } else if (feed!!.attitude == -1) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                // This stops a stale count from going negative. With a dislike count of 0 and a
                // previous attitude of -1, the count would drop to -1 and is reset here to 0.
                if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_minus1000 = 0
                }
                iVideosPostFavCallback(this, 1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            // The attitude is written only after the branch above has read the old value, so this
            // line has to stay after it.
            feed!!.attitude = 1
            hanlderLoveCountText()

        }



        findViewById<ImageView>(R.id.topUnLove).setOnClickListener {
            lovePress(2)
            feed.isLoved = false
            feed.isUnLiked = true
            // This mirrors the like handler. From 0 the dislike count goes up by one; from 1 the
            // like count goes down by one and is floored at 0; both of those post -1. From -1 the
            // counts stay as they are and 0 is posted. The attitude then becomes -1.
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 + 1
                iVideosPostFavCallback(this, -1, feed).postAttitude()

            } else if (feed.attitude == 1) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 - 1
                if (feed!!.attitude_count_map!!.attitude_1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_1000 = 0
                }
                iVideosPostFavCallback(this, -1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = -1
            hanlderLoveCountText()
        }



        // The bottom like and dislike buttons repeat the top handlers, so any change to the count
        // rules must be made in all of these places.
        tvInfoView.findViewById<ImageView>(R.id.bottomLove).setOnClickListener {
            lovePress(1)
            feed.isLoved = true
            feed.isUnLiked = false


            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                iVideosPostFavCallback(this, 1, feed!!).postAttitude()

            } else if (feed!!.attitude == -1) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_minus1000 = 0
                }
                iVideosPostFavCallback(this, 1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = 1
            hanlderLoveCountText()

        }
        tvInfoView.findViewById<ImageView>(R.id.bottomNoLove).setOnClickListener {
            lovePress(2)
            feed.isLoved = false
            feed.isUnLiked = true
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 + 1
                iVideosPostFavCallback(this, -1, feed).postAttitude()

            } else if (feed.attitude == 1) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 - 1
                if (feed!!.attitude_count_map!!.attitude_1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_1000 = 0
                }
                iVideosPostFavCallback(this, -1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = -1
            hanlderLoveCountText()
        }

        // This works only in full-screen mode. It likes the video when the like count is above 0;
        // otherwise it shows a toast and leaves the attitude unchanged.
        findViewById<LinearLayout>(R.id.layout_bottom_like)?.setOnClickListener {
            if (findViewById<AliPlayerView>(R.id.ali_player_view).isFull) {
                if (feed.attitude_count_map!!.attitude_1000 > 0) {
                    lovePress(1)
                    feed.isLoved = true
                    feed.isUnLiked = false


                    if (feed!!.attitude == 0) {
                        feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                        iVideosPostFavCallback(this, 1, feed!!).postAttitude()

                    } else if (feed!!.attitude == -1) {
                        feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                        if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                            feed!!.attitude_count_map!!.attitude_minus1000 = 0
                        }
                        iVideosPostFavCallback(this, 1, feed).postAttitude()
                    } else {
                        iVideosPostFavCallback(this, 0, feed).postAttitude()
                    }

                    feed!!.attitude = 1
                    hanlderLoveCountText()

                } else {
                    ToastUtils.showShort("快点搓个赞吧，请首评~")
                }

            }
        }
    }

}
