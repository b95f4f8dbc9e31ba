/*
 * Wraps a function that takes a nullable Tag and forwards each invoke call to it unchanged.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.Tag

class CheckTagCallback(private val func: (Tag?) -> Unit) : (Tag?) -> Unit {
    override fun invoke(tag: Tag?) {
        func.invoke(tag)
    }

}
