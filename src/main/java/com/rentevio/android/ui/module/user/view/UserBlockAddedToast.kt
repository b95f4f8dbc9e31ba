/*
 * Ignores its argument and shows one fixed toast message through ToastUtil.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.utils.ToastUtil

private object UserBlockAddedToast : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        ToastUtil.toast("已拉入小黑屋")
    }
}
