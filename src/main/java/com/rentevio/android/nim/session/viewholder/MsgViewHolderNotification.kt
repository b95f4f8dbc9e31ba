/*
 * Shows a team notification as a centered tip line, with the content container hidden.
 */
package com.rentevio.android.nim.session.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import com.rentevio.android.nim.uikit.business.session.emoji.MoonUtil
import com.rentevio.android.nim.uikit.business.session.helper.TeamNotificationHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderNotification(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return 0
    }

    override fun inflateContentView() {
    }

    override fun isMiddleItem(): Boolean {
        return true
    }

    override fun bindContentView() {
        contentContainer!!.visibility = View.GONE
        setTipLayout()

        // TeamNotificationHelper builds displayText from the message and its sessionId, and
        // MoonUtil writes it into tipTextView. LinkMovementMethod lets clickable spans in that
        // text respond to taps.
        MoonUtil.identifyFaceExpressionAndATags(context, tipTextView, displayText, 0)
        tipTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    protected val displayText: String
        get() = TeamNotificationHelper.getTeamNotificationText(message, message.sessionId)
}
