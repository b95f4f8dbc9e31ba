/*
 * Account settings screen. initViewBindClick wires the back, mobile and password rows and builds
 * the delete-account hint with a clickable phrase. initViewData registers the profile presenter
 * and draws the screen once. Every onResume asks the presenter for the profile again and redraws
 * in the callback. The island-id row changes its text, arrow and tap action depending on whether
 * the profile already has a username.
 */
package com.rentevio.android.ui.module.user.activity

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.ResourceUtils

/**
 * 账户设置主界面
 */
class AccountCenterActivity : BaseActivity() {

    private val userProfilePresenter = UserProfilePresenter()

    /**
     * This has no backing field: each read calls AppToken, so every use in refreshUI and in the
     * click handlers sees the profile as it is at that moment.
     */
    private val userProfile: UserProfile
        get() {
            return AppToken.getInstance().getUserProfile()
        }

    override fun layoutContentResID() = R.layout.activity_account_center

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }

        findViewById<LinearLayout>(R.id.btn_mobile)?.click {
            // The mobile and password rows open the same VerifyMobileActivity; only scene differs,
            // 0 here and 1 for the password row.
            VerifyMobileActivity.newInstance(it.context, VerifyMobileActivity.Params().also { params ->
                params.scene = 0
            })
        }

        findViewById<LinearLayout>(R.id.btn_password)?.click {
            VerifyMobileActivity.newInstance(it.context, VerifyMobileActivity.Params().also { params ->
                params.scene = 1
            })
        }

        val deleteHint = "如果希望注销当前帐号，可以选择 帐号注销，一旦注销成功，账户内的所有个人资料和数据将被永久删除且无法恢复，请谨慎操作。"
        val deleteHintSpannableString =
            SpannableString(deleteHint)
        val deleteHintSpannableStringKey = "帐号注销"
        // If the key phrase is missing from the hint, idx is -1 and no span is set, so the hint
        // shows as plain text.
        val idx = deleteHint.indexOf(deleteHintSpannableStringKey)
        if (idx >= 0) {
            // The span covers exactly the key phrase, from idx to idx plus its length of 4
            // characters.
            deleteHintSpannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AlertDialog.Builder(this@AccountCenterActivity)
                        .setTitle("温馨提示")
                        .setMessage("1.一旦注销成功，账户内的所有个人资料和数据将被永久删除且无法恢复\n2.注销完成的账户，将默认放弃岛App此前所提供的所有功能和服务\n3.若有疑问或建议，请先联系岛游AI咨询反馈")
                        .setNegativeButton("确定注销") { _, _ ->
                            BrowserActivity.newInstanceUserdelete(this@AccountCenterActivity)
                        }
                        .setPositiveButton("我再想想") { dialog, _ ->
                            dialog?.dismiss()
                        }.show()
                }

                // This overrides the default link look: it sets a fixed color and removes the
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ResourceUtils.getColor(R.color._1FFF91_50)
                    ds.isUnderlineText = false
                }
            }, idx, idx + deleteHintSpannableStringKey.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_delete_account)?.setText(deleteHintSpannableString, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        findViewById<TextView>(R.id.tv_delete_account)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initViewData() {
        addPresenters(userProfilePresenter)

        // The first draw uses the profile already held by AppToken, before any reload finishes.
        refreshUI()
    }

    private fun refreshUI() {
        // With no username, the row shows pid and an arrow and opens the username editor. With a
        // username, the row shows it, hides the arrow and copies it on tap. Each refreshUI sets
        // the row's tap action again to match.
        if (userProfile.username.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.btn_island_id)?.click {
                // 跟关注数量相关
                if (userProfile.friend_count < 20) {
                    toast("仅开放20个以上互相关注的岛民设置")
                    return@click
                }

                UpdateUsernameActivity.newInstance(it.context)
            }

            findViewById<TextView>(R.id.tv_island_id)?.text = userProfile.pid
            findViewById<ImageView>(R.id.icon_island_id_right)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.btn_island_id)?.click {
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).run {
                    setText(userProfile.username)
                }
                toast("已复制到粘贴板")
            }

            findViewById<TextView>(R.id.tv_island_id)?.text = userProfile.username
            findViewById<ImageView>(R.id.icon_island_id_right)?.visibility = View.GONE
        }

        // 手机号
        findViewById<TextView>(R.id.tv_mobile)?.text = userProfile.mobile
    }

    private fun loadUserProfile() {
        // The request uses the uid of the current profile, and its callback redraws the whole
        // screen.
        userProfilePresenter.getUserProfile(userProfile.uid) {
            refreshUI()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the screen after the user returns from the username
        // or mobile screens.
        loadUserProfile()
    }

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, AccountCenterActivity::class.java))
        }
    }
}
