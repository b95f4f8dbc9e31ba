/*
 * Shows a fixed ToastUtil message, whatever argument it is invoked with.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.utils.ToastUtil

private object UserBlockRemovedToast : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        ToastUtil.toast("已移出小黑屋")
    }
}
