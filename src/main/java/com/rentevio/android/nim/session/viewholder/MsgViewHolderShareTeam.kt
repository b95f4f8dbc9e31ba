/*
 * Renders a chat message that shares a group chat. On tap, it either opens that group's session or
 * first applies to join the group. Membership is checked against the locally cached team provider.
 * The SDK join request is made only when the team is missing from that cache or is not the user's
 * own, and the session then opens from the request's success callback. Failures and exceptions are
 * only logged, so a failed join leaves the user where they are.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareTeamContent
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.ViewUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team

open class MsgViewHolderShareTeam(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun inflateContentView() {
    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享群聊"
        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // A null or empty image URL shows the no-image drawable. Otherwise the generic feed
        // placeholder covers both loading and error.
        val placeHolder = if (content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_feedimage_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById<ImageView>(R.id.iv_image), 4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolder, errorResId = placeHolder)
    }

    override fun onItemClick() {
        // Without a container activity there is nothing to start a session from, so the tap is
        // ignored.
        val activity = msgAdapter?.container?.activity ?: return
        val tp = NimUIKit.getTeamProvider()
        val team = tp.getTeamById(content.teamId)
        // A team absent from the local cache is handled the same way as a team the user has not
        // joined.
        if (team != null && team.isMyTeam) { SessionHelper.startTeamSession(activity, content.teamId) } else {
            val v2Service = NIMClient.getService(TeamService::class.java)
            // The request is asynchronous. The activity captured above is the one used when the
            // success callback later starts the session.
            v2Service.applyJoinTeam(content.teamId, "")
                .setCallback(object : RequestCallback<Team?> {
                    override fun onSuccess(param: Team?) {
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

    override fun getContentResId() = R.layout.im_message_item_share_team

    /**
     * Throws ClassCastException if the attachment is not a CustomMessageShell of some kind.
     */
    protected val content: ShareTeamContent
        get() = (message.attachment as CustomMessageShell<ShareTeamContent>).content
}
