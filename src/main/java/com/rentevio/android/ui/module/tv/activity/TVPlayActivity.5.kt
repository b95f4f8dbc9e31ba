package com.rentevio.android.ui.module.tv.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.utils.RespectAnimationUtil
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.island.LoveManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import master.flame.danmaku.ui.widget.DanmakuView
import net.lucode.hackware.magicindicator.MagicIndicator

class TVPlayActivity : BaseActivity() {

    /**
     * 横竖屏标识
     */
    private var isLandscape: Boolean = false

    /** 默认视频高度,16：9比例 **/
    val videoMinHeight = (ScreenUtils.getScreenWidth() * 9f / 16f).toInt()

    /** 屏幕高度减去视频高度 **/
    var widgetHeight = ScreenUtils.getScreenHeight() - videoMinHeight

    /** 用户信息相关点击 **/
    private fun userProInfo() {
        //弹幕开关
        findViewById<ImageView>(R.id.dan).setOnClickListener {
            // The toggle is stored in DbHelper, so the icon and danmaku visibility are refreshed
            // here from the new stored value.
            DbHelper.isIslandTVOpenDan = !DbHelper.isIslandTVOpenDan
            if (DbHelper.isIslandTVOpenDan) {
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
                findViewById<DanmakuView>(R.id.danmakuView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
                findViewById<DanmakuView>(R.id.danmakuView).visibility = View.GONE
            }
        }
        //去岛
        getTvInfoView().findViewById<View>(R.id.islandTag).setOnClickListener {
            // A feed with no island id has no island page to open, so the tap is ignored.
            if (getFeed().island.id.isNullOrEmpty()) return@setOnClickListener
            IslandActivity.newInstance(this, IslandActivity.Params().apply {
                this.tag = getFeed().island.tag
                this.from = "ivideo详情"
            })
        }
        //更多 简介的展开
        getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more).setOnClickListener {
            // Switches between the ellipsized introduction and the full text; the "more" link is
            // hidden while the full text shows, so tapping the full text does not collapse it.
            if (getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility == View.VISIBLE) {
                getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_origin)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.text = "收起"
            } else {
                getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_origin)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.text = "更多"
            }
        }
        // Tapping the ellipsized text behaves like tapping "more".
        getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction).setOnClickListener {
            getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.performClick()
        }
        //评论   弹出所有评论
        findViewById<View>(R.id.commentlayout).setOnClickListener {
            // In landscape the in-page comment tab is not used, so a separate comment list screen
            // opens; in portrait the app bar collapses and the pager jumps to page 1, the comment
            // tab.
            if (isLandscape) {
                IslandTvFeedCommentListActivity.newInstance(this, getFeed())
            } else {
                this.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                // The indicator is told of the page change by hand so its highlight matches the
                // pager.
                this.findViewById<MagicIndicator>(R.id.view_pager_title)?.onPageSelected(1)
                this.findViewById<ViewPager>(R.id.view_pager)?.currentItem = 1
                getCommentListView().refresh()
            }
        }
        //关注
        getTvInfoView().findViewById<TextView>(R.id.follow).setOnClickListener {
            // Follow needs only the creator id and nickname, so a bare profile is built from the
            // feed.
            UserFollowUtils.follow(it.context, UserProfile().apply {
                uid = getFeed().creator.id
                info.nickname = getFeed().creator.name
            }, from = "ivideo详情") {}
        }
        //点昵称等同点头像
        findViewById<TextView>(R.id.landNickName).setOnClickListener {
            findViewById<AvatarDoubleColorView>(R.id.landAvatar).performClick()
        }
        findViewById<View>(R.id.bottomFollow).setOnClickListener {
            getTvInfoView().findViewById<TextView>(R.id.follow).performClick()
        }
        //进入用户个人主页
        findViewById<AvatarDoubleColorView>(R.id.landAvatar).setOnClickListener {
            val creator = getFeed().creator
            UserActivity.newInstance(this, UserActivity.Params().apply {
                this.userProfile = UserProfile().apply { uid = creator.id }
                this.from = "ivideo详情-发布者"
            })
        }
        findViewById<View>(R.id.bottomAvatar).setOnClickListener {
            getTvInfoView().findViewById<AvatarDoubleColorView>(R.id.iv_avatar).performClick()
        }
        getTvInfoView().findViewById<TextView>(R.id.nickName).setOnClickListener {
            getTvInfoView().findViewById<AvatarDoubleColorView>(R.id.iv_avatar).performClick()
        }
        //表态
        findViewById<ImageView>(R.id.topLove).setOnClickListener {
            handleLike(findViewById<ImageView>(R.id.topLove))
        }
        findViewById<ImageView>(R.id.topUnLove).setOnClickListener {
            // Dislike button: only an existing dislike (-1) sends code 6; liked (1) and neutral
            // both send code 5, launched on the main dispatcher rather than run inline.
            if (getFeed().attitude == 1) {
                GlobalScope.launch(Dispatchers.Main) {
                    lovePress(5)
                }
            } else if (getFeed().attitude == -1) {
                lovePress(6)
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    lovePress(5)
                }
            }
        }
        getTvInfoView().findViewById<ImageView>(R.id.bottomLove).setOnClickListener {
            handleLike(getTvInfoView().findViewById<ImageView>(R.id.bottomLove))
        }
        getTvInfoView().findViewById<ImageView>(R.id.bottomUnLove).setOnClickListener {
            findViewById<ImageView>(R.id.topUnLove).performClick()
        }
        findViewById<ImageView>(R.id.iv_bottom_like_icon).setOnClickListener {
            handleLike(findViewById<ImageView>(R.id.iv_bottom_like_icon))
        }
    }

    /**
     * Shared by the top, info-panel and portrait like buttons; shakeView is whichever was tapped,
     * so the like animation plays on that button. Attitude 1 means already liked: instead of
     * toggling, the passport list opens with canCancelLove so the like can be withdrawn there.
     */
    private fun handleLike(shakeView: View) {
        if (getFeed().attitude == 1) {
            addJob(GlobalScope.launch(Dispatchers.Main) {
                // Portrait counts as expanded only while the scroll content is taller than the
                // 16:9 video height; the app bar is then collapsed without animation so the list
                // sheet opens over the collapsed layout, and expanded tells the sheet which state
                // was left.
                val isExpended = !isLandscape() &&
                        findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight > videoMinHeight
                if (isExpended) {
                    //如果是展开的   直接收起
                    findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
                }
                FeedLikePassportListWidgetActivity.newInstance(this@TVPlayActivity, FeedLikePassportListWidgetActivity.Params().apply {
                    canCancelLove = true
                    tvFeed = getFeed()
                    // Passes the space left below the 16:9 video, e.g. a 1080x2340 screen gives
                    // 607 px of video and 1733 px here.
                    widgetHeight = this@TVPlayActivity.widgetHeight
                    expanded = isExpended
                })
            })
        } else if (getFeed().attitude == -1) {
            // Attitude -1 and any other value both send press code 3 and shake the tapped button,
            // so a disliked feed is switched straight to liked.
            lovePress(3)
            RespectAnimationUtil.playAnimation4Like(shakeView)

        } else {
            lovePress(3)
            RespectAnimationUtil.playAnimation4Like(shakeView)
        }
    }

    private fun hanlderLoveCountText() {
        // One formatted count is shared by the top, info-panel and portrait labels.
        val s = LoveManager().handleLoveAllCount(getFeed().like_count)

        findViewById<TextView>(R.id.toploveCount).text = s
        getTvInfoView().findViewById<TextView>(R.id.bottomloveCount).text = s

        //没有点赞时显示"表态"
        if (getFeed().like_count == 0) {
            getTvInfoView().findViewById<TextView>(R.id.bottomloveCount).text = "表态"
            findViewById<TextView>(R.id.toploveCount).text = "表态"
        }

        //竖屏点赞数
        findViewById<TextView>(R.id.tv_bottom_like_count).text = s
    }
}
