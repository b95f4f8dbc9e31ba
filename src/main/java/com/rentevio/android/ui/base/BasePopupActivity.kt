/*
 * Shows a popup whose visible options depend on an integer "type" in the launching intent, and
 * reports which option was tapped. Callers open it through the companion start overloads, which
 * attach the type, a timeFlag and an optional payload under "data", then fade it in.
 * initViewBindClick slides the dialog in and wires the close views, while initViewData shows and
 * wires only the views for the current type. Most options post an EventModel to the default
 * EventBus with EventCode.onClickBasePopup, the type, sometimes an option index, and the timeFlag
 * echoed back unchanged; the popup then closes through onBackPressed.
 */
package com.rentevio.android.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Island
import com.rentevio.android.http.response.model.Passport
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.feed.activity.FeedShareActivity
import com.rentevio.android.ui.module.user.adapter.UserBackgroundColorAdapter
import com.rentevio.android.ui.module.user.adapter.UserBackgroundColorAdapter.Item
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.PermissionUtils

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * A subscriber can tell popups apart only by the type code and the timeFlag in each event, because
 * every event carries the same EventCode.
 */
class BasePopupActivity : BaseActivity() {
    companion object {
        /**
         * These codes are both the "type" extra and the second EventModel argument, so each value
         * must stay unique. A code with no branch in initViewData shows nothing beyond the shared
         * dialog and close views.
         */
        val feedDetailOwncommentlong = 1
        val feedDetailCommentownlong = 2
        val feedDetailMyMore = 3
        val isLandMore = 4
        val userinfoSelectAvatar = 5
        val userinfoSelectThemeColor = 6
        val userProfileSelectBanner = 7
        val userProfileUserMore = 8
        val userProfileEditInfo = 9
        val userinfoSelectSex = 10
        val userProfileStatusErrorMore = 11

        /**
         * Takes a Context so it can also start from a non-Activity, in a new task; the fade-in
         * transition is applied only when the caller is an Activity.
         */
        fun start(activity: Context, popUpType: Int, timeFlag: String) {
            // No extra flag is added for an Activity. Any other Context needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            activity.startActivity(
                Intent(activity, BasePopupActivity::class.java)
                    .putExtra("type", popUpType)
                    .putExtra("timeFlag", timeFlag)
                    .addFlags(if (activity is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            if (activity is Activity) {
                activity.overridePendingTransition(R.anim.fade_in, 0)
            }
        }

        /**
         * Both payloads go into the intent as Serializable, so Island must implement Serializable
         * or the cast throws ClassCastException. The isLandMore branch reads them back from "data"
         * and "shareFeeds".
         */
        fun start(activity: Activity, popUpType: Int, island: Island,shareFeeds: ArrayList<Feed>, timeFlag: String) {
            activity.startActivity(
                Intent(activity, BasePopupActivity::class.java)
                    .putExtra("type", popUpType)
                    .putExtra("data", island as Serializable)
                    .putExtra("shareFeeds", shareFeeds as Serializable)
                    .putExtra("timeFlag", timeFlag)
            )
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }

        /**
         * Used by feedDetailMyMore, which reads the Feed back from "data" to decide between delete
         * and report.
         */
        fun start(activity: Activity, popUpType: Int, feed: Feed, timeFlag: String) {
            activity.startActivity(
                Intent(activity, BasePopupActivity::class.java)
                    .putExtra("type", popUpType)
                    .putExtra("data", feed as Serializable)
                    .putExtra("timeFlag", timeFlag)
            )
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }


        /**
         * Used by userProfileUserMore, which reads the Passport's visitor flags to choose the
         * follow and blacklist options.
         */
        fun start(activity: Activity, popUpType: Int, passport: Passport, timeFlag: String) {
            activity.startActivity(
                Intent(activity, BasePopupActivity::class.java)
                    .putExtra("type", popUpType)
                    .putExtra("data", passport as Serializable)
                    .putExtra("timeFlag", timeFlag)
            )
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }

        /**
         * The color is stored as a plain int under "data". userinfoSelectThemeColor reads it back
         * with getIntExtra, defaulting to 0, to preselect a swatch.
         */
        fun start(activity: Activity, popUpType: Int, color: Int, timeFlag: String) {
            activity.startActivity(
                Intent(activity, BasePopupActivity::class.java)
                    .putExtra("type", popUpType)
                    .putExtra("data", color)
                    .putExtra("timeFlag", timeFlag)
            )
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }

    }

    /**
     * Finishes directly instead of calling super, so every exit gets the fade_out animation. That
     * includes option taps, the close views and the system back action.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * The layout holds the views for every type. initViewData sets the visibility of the ones the
     * current type needs.
     */
    override fun layoutContentResID(): Int = R.layout.base_popup_activity

    /**
     * The shared dialog setup, meaning the slide-in animation and the close buttons, runs here for
     * every type.
     */
    override fun initViewBindClick() {
        initBase()
    }

    override fun initViewData() {
        // putExtra(Int) stores a boxed Integer, which is Serializable, so the safe cast returns
        // it. A missing extra gives null, which matches no branch.
        val type = intent.getSerializableExtra("type") as? Int
        // timeFlag may be null when absent. It is passed into events as is, and only the
        // feed-share path checks it.
        val timeFlag = intent.getStringExtra("timeFlag")
        when (type) {
            userProfileStatusErrorMore -> {
                findViewById<TextView>(R.id.userProfileStatusError)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.userProfileStatusError).clicks {
                    // An event with no index means the popup offers a single action, so the type
                    // code alone identifies it.
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userProfileStatusErrorMore,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
            feedDetailOwncommentlong -> {
                findViewById<TextView>(R.id.feedowncommentlong)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.feedowncommentlong).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            feedDetailOwncommentlong,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
            feedDetailCommentownlong -> {
                findViewById<TextView>(R.id.commentownlong)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.commentownlong).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            feedDetailCommentownlong,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
            feedDetailMyMore -> {
                // The creator's isMyself flag decides which action is shown. The owner sees
                // delete, and anyone else sees report, so exactly one of the two is visible.
                val feed = intent.getSerializableExtra("data") as Feed
                if (!feed.creator.isMyself) {
                    findViewById<TextView>(R.id.feeddetailDeleteFeed)?.visibility = View.GONE
                    findViewById<TextView>(R.id.feeddetailInform)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.feeddetailDeleteFeed)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.feeddetailInform)?.visibility = View.GONE
                }

                findViewById<TextView>(R.id.feeddetailShare)?.visibility = View.VISIBLE

                // Sharing posts no event. It opens FeedShareActivity directly, but only with a
                // non-null timeFlag, and the popup closes either way.
                findViewById<TextView>(R.id.feeddetailShare).clicks {
                    if (timeFlag != null) {
                        FeedShareActivity.newInstance(this, feed, timeFlag)
                    }
                    onBackPressed()
                }
                // 举报动态
                findViewById<TextView>(R.id.feeddetailInform).clicks {
                    // Both feed actions share the type feedDetailMyMore and differ by index: 0 is
                    // report, 1 is delete.
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            feedDetailMyMore,
                            0,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

                // 删除动态
                findViewById<TextView>(R.id.feeddetailDeleteFeed).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            feedDetailMyMore,
                            1,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
            isLandMore -> {
                val island = intent.getSerializableExtra("data") as Island
                // The cast to ArrayList<Feed> is unchecked; the list's element type is not
                // verified at runtime.
                val shareFeeds = intent.getSerializableExtra("shareFeeds") as ArrayList<Feed>

                // Leaving the island is offered only to a visitor who has joined. Tapping it posts
                // an event with no index.
                if (island.visitor.joined) {
                    findViewById<TextView>(R.id.outIsland)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.outIsland)?.visibility = View.GONE
                }

                findViewById<TextView>(R.id.outIsland).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            isLandMore,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

                // Both conditions are required. For example, canShared true with an empty
                // shareFeeds list still hides the option.
                if (island.visitor.canShared && shareFeeds.isNotEmpty()) {
                    findViewById<TextView>(R.id.feedIslandShare)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.feedIslandShare)?.visibility = View.GONE
                }

                // Tapping share here only closes the popup, and no event is posted.
                findViewById<TextView>(R.id.feedIslandShare).clicks {
                    onBackPressed()
                }
            }
            userinfoSelectAvatar -> {
                findViewById<LinearLayout>(R.id.userInfoSelectAvatarLayout)?.visibility =
                    View.VISIBLE
                // Both avatar choices use the type userinfoSelectAvatar. Index 0 is islandFriend
                // and index 1 is photoGroup.
                findViewById<TextView>(R.id.islandFriend).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userinfoSelectAvatar,
                            0,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

                findViewById<TextView>(R.id.photoGroup).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userinfoSelectAvatar,
                            1,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
            userinfoSelectThemeColor -> {
                // Preselects the swatch that matches the color passed by the caller.
                val themeColor = intent.getIntExtra("data", 0)
                findViewById<LinearLayout>(R.id.userInfoSelectThemeColorLayout)?.visibility =
                    View.VISIBLE

                val appConfig = DbHelper.getAppConfig()
                val data = ArrayList<Item>()
                // Each configured entry becomes one Item that keeps the whole colorCode list. Only
                // its first value, converted with longToColorInt, is compared with themeColor to
                // set selected. Each entry must therefore be non-empty, because first() throws on
                // an empty list.
                appConfig.defaultPassportBackgroundColors.mapIndexed { _, colorCode ->
                    val colorString = colorCode.map { i ->
                        ColorUtils.longToColorString(i.toLong())
                    }
                    val colorLong = colorCode.first()
                    val color = ColorUtils.longToColorInt(colorLong.toLong())
                    val item = Item(colorCode)
                    item.selected = color == themeColor
                    data.add(item)
                }

                // Six swatches per row. For example, eight configured colors fill one row of six
                // and a second row of two.
                val layoutManager = GridLayoutManager(this, 6)

                val adapter = UserBackgroundColorAdapter().apply {
                    setOnItemClickListener(object : UserBackgroundColorAdapter.OnItemClickListener {
                        // Unlike the other options, a color tap posts the adapter position as the
                        // index and does not close the popup, so the user can pick again. Negative
                        // positions are ignored. The subscriber must map the position back to the
                        // same defaultPassportBackgroundColors order.
                        override fun color(position: Int, data: Item) {
                            if (position >= 0) {
                                EventBus.getDefault().post(
                                    EventModel(
                                        EventCode.onClickBasePopup,
                                        userinfoSelectThemeColor,
                                        position,
                                        timeFlag
                                    )
                                )
                            }
                        }
                    })
                }

                // The data is set before the adapter is attached, so the grid first lays out with
                // the preselected state already in place.
                adapter.setData(data)
                findViewById<RecyclerView>(R.id.rvRegisterColor)?.layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.rvRegisterColor)?.adapter = adapter
            }

            userProfileSelectBanner -> {
                findViewById<TextView>(R.id.profileSettingUserInfoBanner)?.visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.profileSettingUserInfoBanner).clicks {

                    // 权限检查
                    PermissionUtils.galleryPermission(this, {
                        EventBus.getDefault().post(
                            EventModel(
                                EventCode.onClickBasePopup,
                                userProfileSelectBanner,
                                timeFlag
                            )
                        )
                        onBackPressed()
                    }, PermissionUtils.galleryPermissionError(this))
                }
            }

            userProfileUserMore -> {
                // Blacklisting and reporting are always offered. Cancel-follow appears only when
                // visitor.follower is true.
                findViewById<TextView>(R.id.userProfileAddBlack)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.userProfileInform)?.visibility = View.VISIBLE

                val passport = intent.getSerializableExtra("data") as Passport

                // 取消关注
                if (passport.visitor.follower) {
                    findViewById<TextView>(R.id.userProfileCancelFollow)?.visibility = View.VISIBLE
                }

                // 加入或移除黑名单
                if (!passport.visitor.blacklisted) {
                    // The button's label reflects the current blacklist state, but its event
                    // always uses index 1. The subscriber must know the state to decide whether to
                    // add or remove.
                    findViewById<TextView>(R.id.userProfileAddBlack)?.setText(R.string.profileAddBlack)
                } else {
                    findViewById<TextView>(R.id.userProfileAddBlack)?.setText(R.string.profileCancelBlack)
                }

                // 取消关注
                findViewById<TextView>(R.id.userProfileCancelFollow).clicks {
                    // Index 0 means cancel follow, index 1 means the blacklist toggle and index 2
                    // means report, all under the type userProfileUserMore.
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userProfileUserMore,
                            0,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

                // 加入或移除黑名单
                findViewById<TextView>(R.id.userProfileAddBlack).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userProfileUserMore,
                            1,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

                // 用户举报
                findViewById<TextView>(R.id.userProfileInform).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userProfileUserMore,
                            2,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }

            }

            // A single option, so the event carries only the type and the timeFlag.
            userProfileEditInfo -> {
                findViewById<TextView>(R.id.profileSettingUserInfo)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.profileSettingUserInfo).clicks {
                    EventBus.getDefault().post(
                        EventModel(
                            EventCode.onClickBasePopup,
                            userProfileEditInfo,
                            timeFlag
                        )
                    )
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Closing through close1 or close2 goes through onBackPressed without posting an event. A
     * subscriber therefore receives nothing when the popup is dismissed this way.
     */
    fun initBase() {
        // The dialog slides in from the bottom while the activity itself fades in from the start
        // call.
        findViewById<LinearLayout>(R.id.dialogLayout)?.startAnimation(
            AnimationUtils.loadAnimation(
                this, R.anim.slide_in_bottom
            )
        )

        findViewById<View>(R.id.close1).clicks {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.close2).clicks {
            onBackPressed()
        }
    }
}
