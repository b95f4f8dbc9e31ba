/*
 * init() sets up the IM UI kit, the app's message and notification observers and an AppToken
 * notifier, then tries a login. Each call to init() adds another notifier, so it belongs in one
 * place at startup. Login needs the saved user's yunxin account id and token; without both,
 * login() does nothing. Changes in online status reach the rest of the app only as a
 * NimStatusEvent on EventBus, which carries no data.
 */
package com.rentevio.android.nim

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.framework.ui.event.NimStatusEvent
import com.rentevio.android.http.AppToken
import com.rentevio.android.nim.observer.CustomNotificationObserver
import com.rentevio.android.nim.observer.IncomingMessageObserver
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.LogUtils
import org.greenrobot.eventbus.EventBus

/** Sets up the IM service for the app and logs the signed-in user in to it. */
object NIMHelper {

    /** Each change of the IM online status is posted as a NimStatusEvent. */
    private val onlineStatusObserver = Observer<StatusCode> { EventBus.getDefault().post(NimStatusEvent()) }

    /**
     * Sets up the UI kit and the app's chat customizations (SessionHelper.init registers the
     * custom attachment parser and the message cells), registers the app's observers, and logs in
     * the saved user, if any, and each user who signs in later.
     */
    fun init() {
        NimUIKit.init(IslandApplication.instance)
        SessionHelper.init()
        NIMClient.getService(MsgServiceObserve::class.java).apply {
            // The true flag registers each observer; the same call with false removes it.
            observeCustomNotification(CustomNotificationObserver, true)
            observeReceiveMessage(IncomingMessageObserver, true)
        }
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStatusObserver, true)
        // A user who signs in later (login or register saves a new token) is logged in to IM then.
        AppToken.getInstance().addChangeNotifier(object : AppToken.ChangeNotifier {
            // Fires on every setUser, reset() included; login() then returns early when the new
            // user has no IM account.
            override fun onTokenChange() = login()
        })
        login()
    }

    /** The IM account and token of the signed-in user, or null when there is none. */
    fun loginInfo(): LoginInfo? {
        // Gives null when there is no user, no yunxin block, or an empty account id or token;
        // login() treats null as nothing to do.
        val yunxin = AppToken.getInstance().user?.yunxin ?: return null
        if (yunxin.accid.isEmpty() || yunxin.token.isEmpty()) {
            return null
        }
        return LoginInfo(yunxin.accid, yunxin.token)
    }

    /** Logs the signed-in user in to the IM service; nothing happens without one. */
    fun login() {
        val info = loginInfo() ?: return
        // The callback only logs: a failed login is not retried here, and the app learns the live
        // state through onlineStatusObserver.
        NimUIKit.login(info, object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo?) {
                LogUtils.i("IM login: ${param?.account}")
            }

            override fun onFailed(code: Int) {
                LogUtils.i("IM login failed: $code")
            }

            override fun onException(exception: Throwable?) {
                exception?.let { LogUtils.e(it) }
            }
        })
    }

    fun logout() {
        NimUIKit.logout()
    }

    /** The recent contacts without team sessions: the app's lists show one-to-one chats. */
    fun filterTeam(contacts: List<RecentContact>): List<RecentContact> =
        contacts.filter { it.sessionType != SessionTypeEnum.Team && it.sessionType != SessionTypeEnum.SUPER_TEAM }
}
