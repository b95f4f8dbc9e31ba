/*
 * Shows a modal agreement dialog whose text embeds two clickable titles that open the service and
 * privacy pages through BrowserActivity. The dialog cannot be dismissed by the back key or an
 * outside touch, so it closes only through its agree or refuse button. Each button dismisses the
 * dialog and then calls the matching onClickListener method.
 */
package com.rentevio.android.ui.module.login.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ResourceUtils

/**
 * 用户协议
 */

class ProtocolOfUsageDialog(context: Context) : BaseDialog(context) {

    /**
     * The five parts are joined in order text1 to text5, and the span offsets in initialize are
     * computed from their lengths. Wording can change freely, but the order must stay the same.
     */
    private val text1 = "岛民您好，岛非常重视您的个人隐私和合法权益，在正式登岛前请阅读岛App的"
    private val text2 = "《用户协议》"
    private val text3 = "和"
    private val text4 = "《隐私协议》"
    private val text5 = "帮助您了解我们收集、传输、使用、存储和共享个人信息情况以及您的相关权利，特向您说明以下情况：\n\n1.为识别您的设备ID并预防恶意软件发作弊、提高服务安全性、保障运营质量及效率，我们会收集您的设备信息（包括IMEI、MEID、Android ID、IMSI、GUID、MAC地址）、WiFi信息（BSSID）、您安装的应用信息或运行中的进程信息；\n2.为对软件错误异常监控，以及对平台进行优化升级，我们将收集应用软件运行异常信息；\n3.相册、麦克风、位置等敏感权限均不会默认开启，只有使用相关功能服务时才会获取授权，您可以拒绝且不影响使用岛App的其他功能；\n4.未经同意，岛不会主动从第三方获取或向其提供您的个人信息；\n5.您可以查询、修改或删除您的个人信息，岛也在App内提供了注销账户的渠道; \n6.当您使用本APP时，将会收到来自服务的推送消息，因此应用将会被自启，如果您的应用想关闭自启，可以在手机【设置】-【应用】-【自启动管理】中选择关闭并在应用【通知】中关闭消息的接收。"

    abstract class OnClickListener(){
        /**
         * 同意用户协议
         */
        abstract fun agree()

        /**
         * 不同意用户协议
         */
        abstract fun refuse()
    }

    /**
     * When this is null, both buttons still dismiss the dialog but report nothing.
     */
    var onClickListener:OnClickListener? = null

    override var layoutId: Int = R.layout.dialog_protocol_of_usage

    override fun initialize() {
        // Together with setCancelable(false), this leaves only the two buttons as ways to close
        // the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                //点击事件
                BrowserActivity.newInstanceService(context)
            }

            //可选
            override fun updateDrawState(ds: TextPaint) {
                // Draws the link in white with no underline instead of the default link styling.
                ds.color = ResourceUtils.getColor(R.color.white)
                ds.isUnderlineText = false
            }
        }

        val clickableSpan2: ClickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                //点击事件
                BrowserActivity.newInstancePrivacy(context)
            }

            //可选
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourceUtils.getColor(R.color.white)
                ds.isUnderlineText = false
            }
        }
        val content = "$text1$text2$text3$text4$text5"

        val spanBuilder = SpannableString(content)

        // The span covers [text1.length, text1.length + text2.length). For example, with lengths
        // of 10 and 6 it covers 10 to 16. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        spanBuilder.setSpan(clickableSpan1, text1.length, text1.length + text2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The start skips text1, text2 and text3, and the span then runs for text4.length
        // characters.
        spanBuilder.setSpan(clickableSpan2, text1.length + text2.length + text3.length, text1.length + text2.length + text3.length + text4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tv_content)?.text = spanBuilder
        // A transparent highlight hides the background that TextView would otherwise paint behind
        // a pressed span.
        findViewById<TextView>(R.id.tv_content)?.highlightColor = ResourceUtils.getColor(R.color.transparent)
        // ClickableSpan.onClick fires only when the TextView uses LinkMovementMethod.
        findViewById<TextView>(R.id.tv_content)?.movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.btn_agree)?.click {
            // The dialog closes before the callback runs, so the callback can open other UI
            // without this dialog staying on top.
            dismiss()
            onClickListener?.agree()
        }

        findViewById<TextView>(R.id.btn_refuse)?.click {
            dismiss()
            onClickListener?.refuse()
        }

    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }
}
