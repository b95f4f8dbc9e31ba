/*
 * Wraps the gateway data source's user-profile requests so that each one is registered through
 * addCompositeDisposable from RxPresenter and reports back through three optional callbacks:
 * success, error and finish, each a no-op by default. Fetched profiles are handed to
 * UserProfileHelper.addByPassport and saved with DbUtils before the caller's success callback
 * runs, so code reading either store from that callback sees the new data. updateUserProfile
 * compares the new info with the logged-in user's profile held in AppToken before sending. On
 * success it posts EventBus events that other screens act on.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.GetUserProfilesParams
import com.rentevio.android.http.request.gateway.UpdateUserLevelByAppParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.NotificationManagerUtils
import org.greenrobot.eventbus.EventBus
import java.util.Random

/**
 * 用户信息
 */
class UserProfilePresenter : RxPresenter<ILoadView>() {

    /**
     * 查询用户信息-根据id
     */
    fun getUserProfile(
        uid: String,
        success: (UserProfile?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {},
    ) {
        // Fetches one profile by uid; for the signed-in user's own profile with no banner, it
        // fills in a default banner before storing it.
        addCompositeDisposable(
            HttpStandard.instance.dataSource.getUserProfile(uid)
                .DoObserver(object : RxObserver<UserProfile>() {
                    override fun success(data: UserProfile?) {
                        //如果这个是我本人
                        data?.let { userProfile ->
                            if (userProfile.isMyself
                                && (userProfile.info.banner == null
                                        || userProfile.info.banner.isNullOrEmpty())
                            ) {
                                // A banner is drawn at random from the app config's
                                // defaultPassportBanners; with 3 entries, nextInt(3) yields index
                                // 0, 1 or 2. If the list is null or empty, the banner is left
                                // unset.
                                val bannders = DbHelper.getAppConfig().defaultPassportBanners
                                if (!bannders.isNullOrEmpty()) {
                                    userProfile.info.banner = bannders[
                                        Random().nextInt(bannders.size)]
                                }
                            }
                        }

                        // Runs whether or not data is null, and after the banner step, so the
                        // stored profile and the one passed to success carry the chosen banner.
                        UserProfileHelper.instance.addByPassport(data)
                        DbUtils.instance.saveUserProfile(data)
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        // Only when the requested uid is the logged-in AppToken uid are the six
                        // register reminders cancelled, from 3 minutes through 48 hours. This sits
                        // in finish rather than success, so it does not depend on the success
                        // path.
                        if (uid == AppToken.instance.uid) {
                            NotificationManagerUtils.cancelRegister3Min()
                            NotificationManagerUtils.cancelRegister30Min()
                            NotificationManagerUtils.cancelRegister2Hour()
                            NotificationManagerUtils.cancelRegister12Hour()
                            NotificationManagerUtils.cancelRegister24Hour()
                            NotificationManagerUtils.cancelRegister48Hour()
                        }
                        finish.invoke()
                    }
                })
        )
    }


    fun getUserProfiles(
        params: GetUserProfilesParams,
        success: (ArrayList<UserProfile>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {},
    ) {
        addCompositeDisposable(
            HttpStandard.instance.dataSource.getUserProfiles(params)
                .DoObserver(object : RxObserver<ArrayList<UserProfile>>() {
                    override fun success(data: ArrayList<UserProfile>?) {
                        // A null or empty list skips storage, but success still receives that same
                        // value.
                        if (!data.isNullOrEmpty()) {
                            for (userProfile in data) {
                                UserProfileHelper.instance.addByPassport(userProfile)
                                DbUtils.instance.saveUserProfile(userProfile)
                            }
                        }
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    fun updateUserProfile(
        info: UserProfile.Info,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {},
    ) {
        // Both comparisons read AppToken's profile before the request is sent, so they reflect the
        // state prior to this update. A changed intro calls TrackingHelper.userSign right away,
        // before the request's outcome is known.
        val userProfile = AppToken.instance.userProfile
        if (info.intro != userProfile.info.intro) {
            TrackingHelper.userSign(userProfile)
        }
        //这里记录下交友意向是否变化
        val sexScopeChange = userProfile.info.sexual_orientation != info.sexual_orientation

        addCompositeDisposable(
            HttpStandard.instance.dataSource.updateUserProfile(info)
                .DoObserver(object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        // RefreshUserInfo is posted on every successful update.
                        EventBus.getDefault().post(EventModel(EventCode.RefreshUserInfo))
                        // sexScopeChange was captured before the request. CardReload is therefore
                        // posted only when the new sexual_orientation differs from the one
                        // previously held in AppToken's profile.
                        if (sexScopeChange) {
                            //更新卡片列表
                            EventBus.getDefault().post(EventModel(EventCode.CardReload))
                        }
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }


    fun getUserProfileByPId(
        pid: String,
        success: (UserProfile?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {},
    ) {
        addCompositeDisposable(
            HttpStandard.instance.dataSource.getUserProfileByPId(pid)
                .DoObserver(object : RxObserver<UserProfile>() {
                    // Stores the result the same way as getUserProfile, but without the
                    // default-banner step or the reminder cancellation.
                    override fun success(data: UserProfile?) {
                        UserProfileHelper.instance.addByPassport(data)
                        DbUtils.instance.saveUserProfile(data)
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    /**
     * Passes the result straight to the callbacks, without storing anything or posting events.
     */
    fun updateUserLevelByApp(
        params: UpdateUserLevelByAppParams,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {},
    ) {
        addCompositeDisposable(
            HttpStandard.instance.dataSource.updateUserLevelByApp(params)
                .DoObserver(object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

}
