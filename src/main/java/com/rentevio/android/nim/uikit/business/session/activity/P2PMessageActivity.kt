/*
 * Opens a one-to-one chat. start packs the account, an optional customization and an optional
 * anchor message into the intent. fragment later reads the last two back to build the P2P
 * MessageFragment around the session id. Extras that are absent or of another type come back as
 * null through the safe casts.
 */
package com.rentevio.android.nim.uikit.business.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization
import com.rentevio.android.nim.uikit.business.session.fragment.MessageFragment

/** The one-to-one chat screen with the account given as "account". */
class P2PMessageActivity : BaseMessageActivity() {

    override fun enableSensor(): Boolean = true

    /**
     * A missing session id becomes an empty account, since newInstance takes a non-null String.
     */
    override fun fragment(): MessageFragment = MessageFragment.newInstance(
        sessionId ?: "",
        SessionTypeEnum.P2P,
        intent.getSerializableExtra(EXTRA_CUSTOMIZATION) as? SessionCustomization,
        intent.getSerializableExtra(EXTRA_ANCHOR) as? IMMessage
    )

    companion object {
        private const val EXTRA_ACCOUNT = "account"
        private const val EXTRA_CUSTOMIZATION = "customization"
        private const val EXTRA_ANCHOR = "anchor"

        /** Opens the chat with account; the anchor, if any, is the message to scroll to. */
        @JvmStatic
        fun start(context: Context, account: String, customization: SessionCustomization?, anchor: IMMessage?) {
            val intent = Intent(context, P2PMessageActivity::class.java)
                .putExtra(EXTRA_ACCOUNT, account)
                .putExtra(EXTRA_CUSTOMIZATION, customization)
                .putExtra(EXTRA_ANCHOR, anchor)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity, such as the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
