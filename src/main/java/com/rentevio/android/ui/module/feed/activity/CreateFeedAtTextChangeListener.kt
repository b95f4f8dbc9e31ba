/*
 * Connects AtManager's @-mention text watching to the feed content input of the create-feed
 * screen.
 */
package com.rentevio.android.ui.module.feed.activity

import android.widget.EditText
import com.rentevio.android.R
import com.rentevio.android.ui.module.user.utils.ait.AtManager

/**
 * 动态里添加@词条
 */
open class CreateFeedAtTextChangeListener(manager: AtManager,private val activity: CreateFeedActivity) : AtManager.AtTextChangeListener(manager) {

    /**
     * This looks the view up on each call and does not cache it.
     */
    override fun editText(): EditText = activity.findViewById(R.id.etThreadContent)

}
