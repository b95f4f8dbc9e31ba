/*
 * Passes the model's count on to the callback, using 0 when the model itself is null.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.data.model.IVideoCountModel

class GetIVideoCountSuccess(private val callback: (Int) -> Unit): (IVideoCountModel?) -> Unit {
    override fun invoke(p1: IVideoCountModel?) {
        callback(p1?.count ?: 0)
    }

}
