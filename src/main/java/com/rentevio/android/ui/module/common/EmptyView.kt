/*
 * Shows a placeholder block (an image, a line of text and up to three optional buttons) from a
 * Params bundle, or hides the block. The view inflates its layout and starts hidden. show() fills
 * each part, and the companion factories prebuild Params for common cases. The image comes from a
 * resource id if one is set, otherwise from a URL, and is hidden if neither is set. The whole view
 * is visible only while the image or the text is visible, and hide() passes null to show() to
 * clear and hide it.
 */
package com.rentevio.android.ui.module.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.utils.ScreenUtils
import kotlinx.android.synthetic.main.view_empty.view.*
import java.io.Serializable

/**
 * 报错界面，占位界面等错误UI
 */
class EmptyView(
        context: Context,
        attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Empty strings and non-positive sizes mean "not set": show() hides the matching part or keeps
     * the layout's own image size.
     */
    class Params : Serializable {

        /**
         * The default is a real drawable, so a fresh Params shows this image until the id is set
         * to 0 or below.
         */
        var errorImageResId: Int = R.drawable.image_empty
        var errorImageUrl: String = ""
        var errorImageWidth: Int = 0
        var errorImageHeight: Int = 0
        /**
         * Applied to the image only, not to the text or the buttons.
         */
        var alpha: Float = 0.5f
        var errorText: String = ""
        /**
         * Each button is shown with its text only when that text is non-empty.
         */
        var btnText_1FFF91: String = ""
        var btnTex_white_70_btn_style: String = ""
        var btnText_1FFF91_border_1FFF91: String = ""

        /**
         * Runs on a click anywhere on this EmptyView, not on a particular button; show() registers
         * it through the click extension.
         */
        var clickListener: () -> Unit = {}

        companion object {
            fun genEmpty(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty
                params.errorText = "岛上空空如也"
                return params
            }

            fun genCommentEmpty(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty
                params.errorText = "还没有收到回应"
                return params
            }

            fun genMineTagsEmpty(): Params {
                val params = Params()
                // Id 0 skips the resource branch in show(), and the URL is empty, so the image is
                // hidden and only the text remains.
                params.errorImageResId = 0
                params.errorText = "在岛详情页中轻触「标记」按钮后\n将会出现在这里"
                return params
            }

            fun genNoNetwork(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty_no_network
                params.errorText = "Ooops，网络跑丢了"
                return params
            }

            fun genSocketError(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty_server_error
                params.errorText = "登岛人数太多，把网络挤爆了\n请稍后"
                return params
            }

            fun genServerError(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty_server_error
                params.errorText = "登岛人数太多，把网络挤爆了\n请稍后"
                return params
            }

            fun genFeedDetailCommentTips(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_feed_detail_comment_tips
                params.errorText = "记得留下回应"
                return params
            }

            fun genSession(): Params {
                val params = Params()
                params.errorImageResId = R.drawable.image_empty_hello_islander
                params.errorText = "和岛友互动的消息将会出现在这里"
                return params
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        // Starts hidden, so nothing appears until show() receives non-null params.
        visibility = View.GONE
    }

    fun show(params: Params?) {
        // Null resets the image and the text as well as hiding the view, so a later show() does
        // not display stale content.
        if (params == null) {
            visibility = View.GONE
            iv_error_image?.setImageDrawable(null)
            tv_error_text?.text = ""
            return
        }

        //show image
        iv_error_image?.visibility = View.VISIBLE
        iv_error_image?.alpha = params.alpha
        // Both sizes must be positive dp values. For example, width 80 with height 0 leaves the
        // layout's size unchanged.
        if (params.errorImageWidth > 0 && params.errorImageHeight > 0) {
            iv_error_image?.let { imageView ->
                imageView.layoutParams?.let { layoutParams ->
                    iv_error_image?.let { iv_error_image ->
                        layoutParams.width = ScreenUtils.dpToPx(params.errorImageWidth)
                        layoutParams.height = ScreenUtils.dpToPx(params.errorImageHeight)
                        iv_error_image.layoutParams = layoutParams
                    }
                }
            }
        }
        // Priority: a positive resource id wins over the URL, so a URL is used only after
        // errorImageResId is set to 0 or below.
        if (params.errorImageResId > 0) {
            iv_error_image?.setImageResource(params.errorImageResId)
        } else if (params.errorImageUrl.isNotEmpty()) {
            // Glide loads the image asynchronously, so the image is visible before the picture
            // arrives.
            Glide.with(this).load(params.errorImageUrl).into(iv_error_image)
        } else {
            iv_error_image?.visibility = View.GONE
        }

        tv_error_text?.visibility = when (params.errorText.isNotEmpty()) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        tv_error_text?.text = params.errorText

        // Only the image and the text count. Params that set only a button text leave the whole
        // view GONE.
        val ivVisible = iv_error_image?.visibility == View.VISIBLE
        val tvVisible = tv_error_text?.visibility == View.VISIBLE
        visibility = when (ivVisible || tvVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        val btnText1FFF91 = params.btnText_1FFF91
        btn_callback_1FFF91?.text = btnText1FFF91
        btn_callback_1FFF91?.visibility = when (btnText1FFF91.isNotEmpty()) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        val btnTex_white_70 = params.btnTex_white_70_btn_style
        btn_callback_white_70_btn_style?.let {
            // The corner radius is applied on every show() call, whether or not this button is
            // visible.
            it.radius(16)
        }
        btn_callback_white_70_btn_style?.text = btnTex_white_70
        btn_callback_white_70_btn_style?.visibility = when (
        btnTex_white_70.isNotEmpty()
        ) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        val btnText1FFF91_border_1FFF91 = params.btnText_1FFF91_border_1FFF91
        btn_callback_1FFF91_border_1FFF91?.text = btnText1FFF91_border_1FFF91
        btn_callback_1FFF91_border_1FFF91?.visibility = when (
        btnText1FFF91_border_1FFF91.isNotEmpty()
        ) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        //click
        this.click {
            // The lambda reads the params passed to this call of show().
            params.clickListener()
        }

    }

    fun hide() {
        // Same as show(null): hides the view and clears the image and the text.
        show(null)
    }

}
