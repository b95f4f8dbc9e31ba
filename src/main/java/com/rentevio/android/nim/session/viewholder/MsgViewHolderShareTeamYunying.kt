/*
 * Renders a group invitation message and, on tap, opens the group's session or applies to join it,
 * like the plain group share but with a one-time invitation. The used state lives in the message's
 * local extension under the teamInvitationDisable key. A tap checks that flag before joining. A
 * successful join sets the flag and saves the updated message through the SDK message service.
 * Users already in the team go straight to the session without the flag being checked.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareTeamYunyingContent
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team

open class MsgViewHolderShareTeamYunying(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun inflateContentView() {
    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "群邀请"
        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        val placeHolder = if (content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_feedimage_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById<ImageView>(R.id.iv_image), 4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolder, errorResId = placeHolder)
    }

    override fun onItemClick() {
        val activity = msgAdapter?.container?.activity ?: return
        val tp = NimUIKit.getTeamProvider()
        val team = tp.getTeamById(content.teamId)
        if (team != null && team.isMyTeam) { SessionHelper.startTeamSession(activity, content.teamId) } else {
            // Copies the local extension into a new mutable map so the flag can be added in the
            // callback. A null extension starts from an empty map.
            val extension = mutableMapOf<String, Any>().apply { putAll(message.localExtension ?: emptyMap<String, Any>()) }
            // an invitation can only be used once
            if (extension["teamInvitationDisable"] == true) {
                // Only a stored Boolean true blocks the join. A missing key or any other value
                // lets the request go ahead.
                ToastUtil.toast("邀请已失效")
                return
            }
            val v2Service = NIMClient.getService(TeamService::class.java)
            v2Service.applyJoinTeam(content.teamId, "")
                .setCallback(object : RequestCallback<Team?> {
                    override fun onSuccess(param: Team?) {
                        // The flag is written only on success, so a failed or thrown request
                        // leaves the invitation usable for another tap.
                        extension["teamInvitationDisable"] = true
                        message.localExtension = extension
                        // Saving the updated message stores the flag with the message, so later
                        // reads of its local extension, including after a rebind, see the
                        // invitation as used.
                        NIMClient.getService(MsgService::class.java).updateIMMessage(message)
                        SessionHelper.startTeamSession(activity, content.teamId)
                    }

                    override fun onFailed(code: Int) {
                        LogUtils.e("加入群聊失败，code：$code")
                    }

                    override fun onException(exception: Throwable?) {
                        LogUtils.e("加入群聊异常")
                        exception?.let { LogUtils.e(it) }
                    }
                })
        }
    }

    override fun getContentResId() = R.layout.im_message_item_share_team_yunying

    /**
     * Throws ClassCastException if the attachment is not a CustomMessageShell. The content type
     * itself is not verified at runtime.
     */
    protected val content: ShareTeamYunyingContent
        get() = (message.attachment as CustomMessageShell<ShareTeamYunyingContent>).content
}
