/*
 * Reports whether a feed page holds any items: a null page or a null or empty list gives false.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.FeedsByNext

internal class CheckFeedPublishCallback(private val callback: (result: Boolean) -> Unit) : (FeedsByNext?) -> Unit {
    override fun invoke(data: FeedsByNext?) {
        callback(!data?.data.isNullOrEmpty())
    }
}
