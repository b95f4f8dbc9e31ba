/*
 * Opens a team chat the same way as the one-to-one screen. start stores the team id,
 * customization, anchor message and an optional screen class in the intent, and fragment builds a
 * Team MessageFragment from them. The finish override reads the screen class back, so every
 * finish, from the back button or from code, first starts that screen. Without a class, finishing
 * just closes the chat.
 */
package com.rentevio.android.nim.uikit.business.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization
import com.rentevio.android.nim.uikit.business.session.fragment.MessageFragment

/**
 * The team chat screen of the team given as "account". If started with a screen to go back to,
 * closing it opens that screen.
 */
class TeamMessageActivity : BaseMessageActivity() {

    override fun enableSensor(): Boolean = false

    override fun fragment(): MessageFragment = MessageFragment.newInstance(
        sessionId ?: "",
        SessionTypeEnum.Team,
        intent.getSerializableExtra(EXTRA_CUSTOMIZATION) as? SessionCustomization,
        intent.getSerializableExtra(EXTRA_ANCHOR) as? IMMessage
    )

    override fun finish() {
        @Suppress("UNCHECKED_CAST")
        val backToClass = intent.getSerializableExtra(EXTRA_BACK_TO_CLASS) as? Class<out Activity>
        if (backToClass != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of that screen forward and
            // closes what sits above it, instead of stacking a new copy. It is started before
            // super.finish closes the chat.
            startActivity(Intent(this, backToClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        super.finish()
    }

    companion object {
        private const val EXTRA_ACCOUNT = "account"
        private const val EXTRA_CUSTOMIZATION = "customization"
        private const val EXTRA_ANCHOR = "anchor"
        private const val EXTRA_BACK_TO_CLASS = "backToClass"

        @JvmStatic
        fun start(
            context: Context, tid: String, customization: SessionCustomization?,
            backToClass: Class<out Activity>?, anchor: IMMessage?
        ) {
            val intent = Intent(context, TeamMessageActivity::class.java)
                .putExtra(EXTRA_ACCOUNT, tid)
                .putExtra(EXTRA_CUSTOMIZATION, customization)
                .putExtra(EXTRA_BACK_TO_CLASS, backToClass)
                .putExtra(EXTRA_ANCHOR, anchor)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
