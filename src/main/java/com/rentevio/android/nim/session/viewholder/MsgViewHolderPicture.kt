/*
 * Displays a picture message in one of two modes, chosen from the remote extension's messageType
 * after mapping by MessageTypeAdapterUtils.adapter. Mapped type 12, a missing extension, or any
 * lookup failure gives the normal picture with its container visible. Any other type hides the
 * avatars and the container and shows the sender's title name plus a fixed suffix as a centered
 * tip. bindContentView, setStatus and isMiddleItem each repeat the same lookup, so all three must
 * agree on a message's mode.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import com.rentevio.android.R
import com.rentevio.android.nim.message.Extension
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.utils.MessageTypeAdapterUtils
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.greenrobot.eventbus.EventBus

class MsgViewHolderPicture(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderThumbBase(adapter) {
    override fun getContentResId(): Int {
        return R.layout.nim_message_item_picture
    }

    override fun bindContentView() {

        // type 12 shows the picture itself, every other type is shown as a tip line
        message.remoteExtension?.run {
            try {
                // A missing or non-Int messageType makes the cast throw, and the outer catch falls
                // back to picture mode.
                when (MessageTypeAdapterUtils.adapter(this["messageType"] as Int)) {
                    12 -> {
                        contentContainer.setVisibility(View.VISIBLE)
                    }
                    11 -> {
                        avatarLeft.setVisibility(View.GONE)
                        avatarRight.setVisibility(View.GONE)
                        try {
                            setTipLayout()
                            val account = message.getFromAccount()
                            tipTextView.setText("${UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P)}分享了此刻")
                            contentContainer.setVisibility(View.GONE)
                        } catch (e: Exception) {
                            contentContainer.setVisibility(View.GONE)
                            e.printStackTrace()
                        }
                    }
                    else -> {
                        avatarLeft.setVisibility(View.GONE)
                        avatarRight.setVisibility(View.GONE)
                        try {
                            setTipLayout()
                            val account = message.getFromAccount()
                            tipTextView.setText("${UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P)}更换了聊天背景")
                            contentContainer.setVisibility(View.GONE)
                        } catch (e: Exception) {
                            contentContainer.setVisibility(View.GONE)
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                contentContainer.setVisibility(View.VISIBLE)
                e.printStackTrace()
            }
        } ?: run {
            contentContainer.setVisibility(View.VISIBLE)
        }

        super.bindContentView()

        setStatus()
    }

    override fun setStatus() {
        super.setStatus()
        var isNormalView = false
        message.remoteExtension?.run {
            try {
                // isNormalView is true in tip mode, not picture mode. A failed lookup counts as
                // picture mode, matching bindContentView's fallback.
                isNormalView = MessageTypeAdapterUtils.adapter(this["messageType"] as Int) != 12
            } catch (e: Exception) {
                isNormalView = false
            }
        } ?: run {
            isNormalView = false
        }
        when (message.status) {
            // Example: a failed message whose type maps to 11 hides the alert button and shows
            // tipError on the tip line, while a failed picture shows the alert button instead.
            MsgStatusEnum.fail -> {
                alertButton.setVisibility(
                    if (isNormalView) View.GONE else
                    View.VISIBLE
                )
                tipError.setVisibility(
                    if (isNormalView) View.VISIBLE else
                        View.GONE
                )
            }
            MsgStatusEnum.sending -> {
                alertButton.setVisibility(View.GONE)
                tipError.setVisibility(View.GONE)
            }
            else -> {
                alertButton.setVisibility(View.GONE)
                tipError.setVisibility(View.GONE)
                // Only tip-mode messages post the background event, and only once their status is
                // neither fail nor sending.
                if (isNormalView) {
                    EventBus.getDefault().post(Extension.Event.background)
                }
            }
        }
    }

    override fun onItemClick() {
        msgAdapter?.run {
            container?.run {
                // Hands the message to the container's proxy only when the adapter, container and
                // proxy are all non-null.
                proxy?.onImageWatch(message)
            }
        }
    }

    override fun thumbFromSourceFile(path: String): String {
        // The source file path is used as the thumbnail path unchanged.
        return path
    }

    override fun isMiddleItem(): Boolean {
        var isMiddle = super.isMiddleItem()
        message.remoteExtension?.run {
            try {
                // Tip mode forces a middle item; picture mode or a lookup failure keeps the base
                // class answer.
                if (MessageTypeAdapterUtils.adapter(this["messageType"] as Int) != 12) {
                    isMiddle = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isMiddle
    }
}
