/*
 * A bottom-anchored share dialog that forwards each row tap to one listener. The island-friend and
 * download rows get their own callbacks, and the four social rows all call share() with a
 * different SHARE_MEDIA value. The close icon dismisses the dialog. Rows are looked up by id with
 * safe calls, so any row missing from the layout is skipped.
 */
package com.rentevio.android.utils.share

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareMenuDialog(context: Context) : BaseDialog(context) {

    /**
     * Null until setOnItemListener runs, so taps before then do nothing.
     */
    private var onItemListener: OnItemListener? = null

    override var layoutId: Int = R.layout.dialog_share_menu

    /**
     * Row taps don't dismiss the dialog here; only the close icon calls dismiss().
     */
    override fun initialize() {
        window?.setWindowAnimations(R.style.BottomPopupDialogAnimation)
        findViewById<ImageView>(R.id.close)?.click {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.click {
            onItemListener?.shareToIslandFriend()
        }
        findViewById<LinearLayout>(R.id.download4Share)?.click {
            onItemListener?.download()
        }
        findViewById<LinearLayout>(R.id.wechatfriend)?.click {
            onItemListener?.share(SHARE_MEDIA.WEIXIN)
        }
        findViewById<LinearLayout>(R.id.wecharcircle)?.click {
            onItemListener?.share(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        findViewById<LinearLayout>(R.id.qq)?.click {
            onItemListener?.share(SHARE_MEDIA.QQ)
        }
        findViewById<LinearLayout>(R.id.weibo)?.click {
            onItemListener?.share(SHARE_MEDIA.SINA)
        }
    }

    override fun gravity() = Gravity.BOTTOM

    fun downloadVisibility(isVisible: Boolean) {
        // GONE removes the row from layout, so the remaining rows close up rather than leaving a
        // gap.
        findViewById<LinearLayout>(R.id.download4Share)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun shareIslandFriendVisibility(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnItemListener(onItemListener: OnItemListener) {
        this.onItemListener = onItemListener
    }

    interface OnItemListener {
        fun shareToIslandFriend()
        fun download()
        fun share(shareMedia: SHARE_MEDIA)
    }
}
