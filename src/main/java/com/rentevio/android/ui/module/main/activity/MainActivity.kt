/*
 * Keeps one fragment per bottom tab in a single container. It finds each fragment by the tag
 * main_tab_<index>, so fragments restored with the activity are reused rather than duplicated.
 * selectTab is the one entry point for switching: it hides and caps the other fragments, shows or
 * creates the chosen one, records the tab in currentTab and DbHelper, and recolours the labels.
 * EventBus router events call selectTab and may forward a page to the home fragment.
 * NotificationPresenter's unread count feeds the message badge.
 */
package com.rentevio.android.ui.module.main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.base.FloatingViewLayerActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club_space.fragment.ClubSpaceFragment
import com.rentevio.android.ui.module.homepage.fragment.HomePageFragment
import com.rentevio.android.ui.module.session.fragment.NoticesFragment
import com.rentevio.android.ui.module.user.fragment.HomePageMineFragment
import com.rentevio.android.ui.mvp.NotificationPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.update.AppUpdateUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: the home feed, the voice-chat space, the notices and the user's own page, one
 * fragment per tab of the bottom bar. Only the shown tab is resumed. RouterActivity's home events
 * switch the tab; the notices' unread count is shown on the message tab.
 */
class MainActivity : BaseActivity() {

    companion object {
        /**
         * The constants are indexes into tabIds and the suffix of each fragment tag, so their
         * order must match tabIds.
         */
        const val TAB_HOME = 0
        const val TAB_CLUB = 1
        const val TAB_MESSAGE = 2
        const val TAB_MINE = 3

        fun newInstance(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    private val notificationPresenter = NotificationPresenter()

    private val tabIds = intArrayOf(R.id.tab_main_home, R.id.tab_main_club, R.id.tab_main_message, R.id.tab_main_mine)

    /**
     * Starting at -1, which no tab has, makes the first selectTab build the fragment instead of
     * taking the refresh branch.
     */
    var currentTab = -1
        private set

    override fun layoutContentResID() = R.layout.activity_main

    override fun initViewBindClick() {
        tabIds.forEachIndexed { tab, id ->
            findViewById<View>(id)?.click { selectTab(tab) }
        }
    }

    override fun initViewData() {
        addPresenter(notificationPresenter)
        // The message flag is checked before the mine flag, so once selectTab has set both, the
        // app opens on the message tab.
        selectTab(
            when {
                DbHelper.isMainPageSession() -> TAB_MESSAGE
                DbHelper.isMainPageMine() -> TAB_MINE
                else -> TAB_HOME
            }
        )
        notifyImStatus()
        refreshUnreadCount()
        AppUpdateUtils.update(this)
    }

    /** The tab's fragment, if it has been created (or restored with the activity). */
    private fun fragment(tab: Int): BaseFragment? =
        supportFragmentManager.findFragmentByTag("main_tab_$tab") as? BaseFragment

    private fun newFragment(tab: Int): BaseFragment = when (tab) {
        TAB_HOME -> HomePageFragment.newInstance()
        TAB_CLUB -> ClubSpaceFragment.newInstance()
        TAB_MESSAGE -> NoticesFragment.newInstance()
        else -> HomePageMineFragment.newInstance()
    }

    /**
     * Shows the tab's fragment (creating it the first time) and hides the others. Choosing the
     * tab already shown refreshes it.
     */
    fun selectTab(tab: Int) {
        if (tab == currentTab) {
            refreshTab(tab)
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Example: going from home (0) to messages (2) hides whichever of tabs 0, 1 and 3 already
        // exist. Tabs never opened have no fragment and are skipped.
        for (other in tabIds.indices) {
            if (other == tab) continue
            fragment(other)?.let {
                transaction.hide(it)
                // Capping hidden fragments at STARTED pauses them while keeping their views, so
                // only the visible tab is resumed.
                transaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
        }
        val shown = fragment(tab)
        if (shown == null) {
            // A newly added fragment gets no cap and follows the activity's own lifecycle.
            transaction.add(R.id.layout_main_content, newFragment(tab), "main_tab_$tab")
        } else {
            transaction.show(shown)
            // A fragment shown again gets its cap raised back to RESUMED, undoing the STARTED cap
            // it got when it was hidden.
            transaction.setMaxLifecycle(shown, Lifecycle.State.RESUMED)
        }
        // Committing now runs the transaction before the next line, so fragment(tab) below already
        // finds a fragment that was just added. Allowing state loss lets an event switch tabs even
        // after the activity's state has been saved.
        transaction.commitNowAllowingStateLoss()
        currentTab = tab
        when (tab) {
            TAB_MESSAGE -> {
                // Every switch to the message tab asks NoticesFragment to refresh with false.
                // Tapping the tab already shown goes through refreshTab instead.
                DbHelper.setMainPageSession(true)
                (fragment(tab) as? NoticesFragment)?.refresh(false)
            }
            TAB_MINE -> DbHelper.setMainPageMine(true)
        }
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id)?.setTextColor(
                ResourceUtils.getColor(if (index == tab) R.color.white else R.color.white_50)
            )
        }
    }

    private fun refreshTab(tab: Int) {
        // A tab whose fragment does not exist yet is left alone.
        when (val fragment = fragment(tab)) {
            is HomePageFragment -> fragment.refresh()
            is ClubSpaceFragment -> fragment.refresh()
            is NoticesFragment -> fragment.refresh()
            is HomePageMineFragment -> fragment.refresh()
        }
    }

    /** Where the user is, for analytics: the home feed's own page name, or the tab's. */
    fun getCurrentPage(): String = when (currentTab) {
        // Falls back to the fixed home label when the home fragment cannot be found or gives null.
        TAB_HOME -> (fragment(TAB_HOME) as? HomePageFragment)?.getCurrentPage() ?: "环游"
        TAB_CLUB -> "语聊"
        TAB_MESSAGE -> "消息"
        else -> "我"
    }

    /** The IM connection changed: the message tab says so while the client is not logged in. */
    fun notifyImStatus() {
        // A null status counts as connected. Any status other than LOGINED gets the not-connected
        // label.
        val status = NIMClient.getStatus()
        findViewById<TextView>(R.id.tab_main_message)?.text =
            if (status == null || status == StatusCode.LOGINED) "消息" else "消息(未连接)"
    }

    /** Asks the gateway for the unread notices, and shows the count on the message tab. */
    private fun refreshUnreadCount() {
        notificationPresenter.notificationUnreadCount({ count ->
            (fragment(TAB_MESSAGE) as? NoticesFragment)?.noticesUnreadCount(count)
            findViewById<TextView>(R.id.tv_main_message_unread)?.apply {
                // The badge caps at 99+: 150 shows 99+, 7 shows 7, and 0 hides the badge.
                text = if (count > 99) "99+" else count.toString()
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // A missing object array becomes empty, so every getOrNull below yields null instead of
        // failing.
        val args = eventModel.`object` ?: emptyArray()
        when (eventModel.eventCode) {
            EventCode.HomePage -> {
                selectTab(TAB_HOME)
                // topFeedId, type and subType of the route; without a type the home tab just shows.
                val type = (args.getOrNull(1) as? String)?.toIntOrNull() ?: return
                val subType = (args.getOrNull(2) as? String)?.toIntOrNull() ?: 0
                (fragment(TAB_HOME) as? HomePageFragment)
                    ?.gotoPager(type, subType, args.getOrNull(0) as? String ?: "")
            }
            EventCode.HomeFM -> {
                selectTab(TAB_HOME)
                FloatingViewLayerActivity.showFM(this)
            }
            EventCode.HomeDrifting -> selectTab(TAB_HOME)
            EventCode.HomeMine -> selectTab(TAB_MINE)
            EventCode.HomeMessage -> {
                // The route's type is a message tab type: the club one opens the voice-chat space.
                val type = (args.getOrNull(0) as? String)?.toIntOrNull()
                selectTab(if (type == AppConfig.MessageTab.TYPE_Club) TAB_CLUB else TAB_MESSAGE)
            }
            EventCode.AppUpgrade -> AppUpdateUtils.update(this, true)
            EventCode.GetUnreadCount -> refreshUnreadCount()
            else -> {
            }
        }
    }
}
