/*
 * Shows the user's avatar, loaded from a Params object passed in the launching intent, with a
 * close button and an apply-identity entry. The apply entry is hidden when the app config has no
 * islandStarURI or the user's identity is already a TV author. Otherwise, tapping the entry opens
 * that URI through RouterActivity. Callers start the screen through newInstance.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import kotlinx.android.synthetic.main.user_islandtvxing_activity.*
import java.io.Serializable

class UserIslandTvXingActivity : BaseActivity() {
    // Falls back to a default instance when the intent carries no params
    private val params: Params = Params()
        get() = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: field


    class Params : Serializable {
        var avatar: String = ""
    }


    override fun initViewBindClick() {
        Glide.with(this).load(params.avatar).into(image)

        btn_close?.click {
            onBackPressed()
        }

        btn_apply_identity?.click {
            RouterActivity.newInstance(
                this,
                DbHelper.getAppConfig().islandStarURI,
                "其他"
            )
        }

    }

    override fun initViewData() {
        val islandStarURI = DbHelper.getAppConfig().islandStarURI
        // GONE rather than INVISIBLE, so the hidden row takes up no layout space.
        layout_apply_identity?.visibility =
            if (islandStarURI.isNullOrEmpty() || AppToken.getInstance().getUserProfile().identity.isIdentityTvAuthor()
            ) View.GONE else View.VISIBLE
    }

    override fun layoutContentResID(): Int = R.layout.user_islandtvxing_activity


    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * The params are stored under KEY_PARAMS, which is the key the params getter reads back.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, UserIslandTvXingActivity::class.java).putExtra(
                    KEY_PARAMS,
                    params
                )
            )
        }
    }
}
