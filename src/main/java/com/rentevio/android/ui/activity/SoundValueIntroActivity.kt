/*
 * Shows a dialog-style screen whose title and two text blocks come from a serializable Params
 * extra, with empty text as the fallback. Tapping outside the dialog, or pressing back, closes it
 * with a fade that matches the fade newInstance uses to open it.
 */
package com.rentevio.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_soundvalueintro.*

class SoundValueIntroActivity : BaseActivity() {

    override fun layoutContentResID(): Int {
        return R.layout.activity_soundvalueintro
    }

    private val params = Params()

    private val currentParams: Params
        get() {
            // A missing extra, including a null params passed to newInstance, falls back to the
            // default instance, whose texts are empty.
            val extra = intent.getSerializableExtra(KEY_PARAMS)
            return extra as? Params ?: params
        }


    override fun initViewBindClick() {
        titleText?.text = currentParams.titleText
        contentText1?.text = currentParams.contentText1
        contentText2?.text = currentParams.contentText2
        // The backdrop tap goes through onBackPressed, so it uses the same fade exit.
        rootLayout.setOnClickListener {
            onBackPressed()
        }
        dialogLayout.setOnClickListener {
            // 拦截点击，避免传递到 rootLayout 而关闭页面
        }
    }

    override fun initViewData() {

    }

    // Does not call super; finish plus the fade replaces the default back handling.
    override fun onBackPressed() {
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(
                Intent(context, SoundValueIntroActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    class Params : java.io.Serializable {
        /**
         * Nullable, so callers may pass null; setText(null) leaves the view empty.
         */
        var titleText: String? = ""
        var contentText1: String? = ""
        var contentText2: String? = ""
    }

}
