/*
 * Shows an anti-harassment tip line with an underlined report link instead of a normal message
 * bubble. bindContentView hides the content container, styles the tip text and the report text so
 * that they sit side by side, and makes the whole tip layout clickable. A click loads the peer's
 * user profile and, if one comes back, opens the report screen with it.
 */
package com.rentevio.android.nim.session.viewholder

import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.rentevio.android.R
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.inform.activity.InformActivity
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.ResourceUtils

/**
 * 反骚扰举报提示
 */
class MsgViewHolderAntiSpam(
    adapter: BaseMultiItemFetchLoadAdapter<*, *>
) : MsgViewHolderBase(adapter) {

    override fun getContentResId(): Int {
        return 0
    }

    override fun inflateContentView() {
    }

    override fun bindContentView() {
        // The normal content area is hidden, so only the tip row is visible.
        contentContainer.visibility = View.GONE
        setTipLayout()
        tipTextView?.text = "聊天不够酷，频繁被骚扰？截图"
        tipTextView?.setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
        // The right padding is set to zero so the tip text sits right against the report link.
        tipTextView?.setPadding(tipTextView.paddingLeft, tipTextView.paddingTop, 0, tipTextView.paddingBottom)

        tipReportTextView?.isVisible = true
        tipReportTextView?.text = Html.fromHtml("<u>举报</u>")
        tipReportTextView?.setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
        // The left padding is set to zero here, matching the tip text's zeroed right padding.
        tipReportTextView?.setPadding(0, tipReportTextView.paddingTop, tipReportTextView.paddingRight, tipReportTextView.paddingBottom)

        tipLayout?.apply {
            (layoutParams as RelativeLayout.LayoutParams).topMargin = 0
            click {
                onItemClick()
            }
        }
    }

    /**
     * item点击
     * */
    override fun onItemClick() {
        val presenter = UserProfilePresenter()
        // The empty string is used as the account when the adapter, container or account is null.
        presenter.getUserProfile(msgAdapter?.container?.account?: "", {
            // A null profile ends the click with no screen opened.
            if (it != null) {
                val param = InformActivity.Params()
                param.type = 2
                param.userProfile = it
                InformActivity.newInstance(context, param)
            }
        })
    }

    override fun isMiddleItem(): Boolean {
        return true
    }

}
