/*
 * Runs follow and unfollow requests for a user profile through a new UserFollowPresenter on each
 * call, and reports the result through optional success and error callbacks. Following sends the
 * request at once. Unfollowing first shows a MenuDialog and sends the request only when its single
 * confirm item is picked. On failure, either path passes the error to defaultError when the
 * context is a BaseActivity, then runs the caller's error callback.
 */
package com.rentevio.android.ui.module.user.utils

import android.content.Context
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UserFollowParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ToastUtil

object UserFollowUtils {

    /**
     * 关注用户
     */
    fun follow(
        context: Context?,
        userProfile: UserProfile,
        operator: Int = 1,
        from: String,
        success: () -> Unit = {},
        error: () -> Unit = {}
    ) {
        // The request carries the profile uid as its target and the operator as passed, which
        // defaults to 1. The profile and the from string go to the presenter with it.
        val mUserFollowPresenter = UserFollowPresenter()
        mUserFollowPresenter.userFollow(UserFollowParams().apply {
            this.target = userProfile.uid
            this.operator = operator
        }, userProfile, from, {
            success.invoke()
        }, {
            // When operator is 0, no error is shown and only the error callback runs. Otherwise a
            // null context ends the handler here, so the error callback is skipped.
            if (operator != 0) {
                if (context == null) {
                    return@userFollow
                }
                if (context is BaseActivity) {
                    context.defaultError(it)
                }
            }
            error.invoke()
        })
    }

    /**
     * 取关用户
     */
    fun cancelFollow(
        context: Context?,
        userProfile: UserProfile,
        from: String,
        success: () -> Unit = {},
        error: () -> Unit = {}
    ) {
        // A null context shows no dialog and invokes neither callback.
        if (context == null) {
            return
        }
        MenuDialog(context).apply {
            show()
            setData(
                arrayListOf(
                    MenuDialog.BottomMenuItem("确定取消", {
                        UserFollowPresenter().userCancelFollow(
                            userProfile.uid, userProfile, from, {
                                ToastUtil.toast("取消关注Ta成功")
                                success.invoke()
                            }, {
                                if (context is BaseActivity) {
                                    context.defaultError(it)
                                }
                                error.invoke()
                            }
                        )
                    }, color = ResourceUtils.getColor(R.color.FF5555))
                )
            )
            setTitle("确定不再关注Ta？")
        }
    }

}
