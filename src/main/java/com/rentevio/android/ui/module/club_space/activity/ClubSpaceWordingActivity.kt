/*
 * Lets the user edit a short status wording and pick one icon from a fixed list, then sends both
 * through ClubSpacePresenter. initViewData pre-fills the text field and the icon selection from
 * the stored profile. Each text edit and each icon tap calls refreshSubmitBtn, which tints the
 * submit button using isEnteredAll(false). A submit click validates again with toasts, shows a
 * busy state and sends the request. Success closes the screen, and the finish callback restores
 * the button.
 */
package com.rentevio.android.ui.module.club_space.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.UpdateClubSpaceNowParams
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.club_space.adapter.ClubSpaceWordingIconsAdapter
import com.rentevio.android.ui.mvp.ClubSpacePresenter
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.R

import java.io.Serializable

class ClubSpaceWordingActivity : BaseActivity() {

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * Passes params as an extra. The enter/exit animation is only overridden when context is
         * an Activity, so other contexts start the screen with the default transition.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(
                Intent(context, ClubSpaceWordingActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
            (context as? Activity)?.overridePendingTransition(
                R.anim.up_in,
                R.anim.fade_out
            )
        }
    }

    class Params : Serializable

    private val clubSpacePresenter = ClubSpacePresenter()

    /**
     * Uses a new empty Params when the extra is missing or is not a Params.
     */
    private val params: Params by lazy {
        intent.getSerializableExtra(KEY_PARAMS)?.run {
            (this as? Params)
        } ?: Params()
    }

    override fun touchOutsideHideKeyboard(): Boolean = false

    override fun layoutContentResID(): Int = R.layout.activity_club_space_wording

    /**
     * Returns the trimmed text, or "" if the view is absent, so whitespace-only input counts as
     * empty in isEnteredAll.
     */
    private fun getWording(): String = findViewById<EditText>(R.id.et_wording)?.textTrim() ?: ""

    /**
     * An empty string here means no icon is selected.
     */
    private fun getIcon(): String = listAdapter.getIcon()

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        findViewById<EditText>(R.id.et_wording)?.apply {
            addTextChangedListener(object : TextWatcher {

                // Re-tints the submit button after every edit, so clearing the text dims it at
                // once.
                override fun afterTextChanged(p0: Editable?) {

                    refreshSubmitBtn()
                }

                override fun beforeTextChanged(
                    p0: CharSequence?, p1: Int, p2: Int, p3: Int
                ) {

                }

                override fun onTextChanged(
                    p0: CharSequence?, p1: Int, p2: Int, p3: Int
                ) {

                }
            })
        }

        findViewById<RecyclerView4App>(R.id.recycler_view_icons)?.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = listAdapter
        }

        findViewById<TextView>(R.id.btn_submit)?.radius(16)
        findViewById<TextView>(R.id.btn_submit)?.click {

            submit()
        }
    }

    /**
     * Validation runs first, so a toast and no request result when a field is missing. Otherwise
     * the button is dimmed, its label cleared and the spinner shown while the request runs.
     */
    private fun submit() {

        if (!isEnteredAll(true)) {

            return
        }

        findViewById<TextView>(R.id.btn_submit)?.apply {

            setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
        }

        findViewById<TextView>(R.id.btn_submit)?.apply {

            text = ""
        }

        findViewById<ProgressBar>(R.id.progress_bar_submit_ing)?.apply {

            visibility = View.VISIBLE
        }

        // Sends the current wording and icon. On success the screen closes. The finish callback
        // recomputes the tint and resets the label and spinner.
        clubSpacePresenter.updateClubSpaceNow(
            UpdateClubSpaceNowParams().apply {

                this.wording = getWording()
                this.icon = getIcon()
            },
            success = {

                finish()
            },
            finish = {

                this.refreshSubmitBtn()

                findViewById<TextView>(R.id.btn_submit)?.apply {

                    text = "发布"
                }

                findViewById<ProgressBar>(R.id.progress_bar_submit_ing)?.apply {

                    visibility = View.GONE
                }
            }
        )
    }

    override fun initViewData() {

        addPresenters(clubSpacePresenter)

        findViewById<EditText>(R.id.et_wording)?.apply {
            // Pre-fills the field with the wording currently stored in the profile.
            setText(clubSpaceUserProfile.wording)
        }

        val viewData = mutableListOf<ClubSpaceWordingIconsAdapter.Item>()

        // Marks an item selected only when it equals the profile's icon. If the profile icon
        // matches none of the six entries, nothing is selected and getIcon returns "" until the
        // user taps one.
        icons.forEach { icon ->

            viewData.add(
                ClubSpaceWordingIconsAdapter.Item().also {

                    it.icon = icon
                    it.selected = icon == clubSpaceUserProfile.icon
                }
            )
        }

        listAdapter.setData(viewData)
    }

    /**
     * Uses the full colour when both wording and icon are set, and the _30 variant otherwise. It
     * never shows a toast.
     */
    private fun refreshSubmitBtn() {

        val isEnteredAll = isEnteredAll(false)

        findViewById<TextView>(R.id.btn_submit)?.apply {

            setBackgroundColor(ResourceUtils.getColor(if (isEnteredAll) R.color._1FFF91 else R.color._1FFF91_30))
        }
    }

    /**
     * Checks the wording before the icon, so with both missing only the wording toast shows. With
     * isToast true, a missing icon also shakes the icon list.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {

        if (getWording().isEmpty()) {

            if (isToast) toast("请填写此刻的状态")

            return false
        }
        if (getIcon().isEmpty()) {

            if (isToast) {

                toast("请选择状态")

                ShakeAndVibrateUtil.defaultShake(findViewById<RecyclerView4App>(R.id.recycler_view_icons))
            }

            return false
        }

        return true
    }

    /**
     * Every call to finish, from btn_back or a successful submit, plays the down_out exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    /**
     * Read from AppToken on every access rather than cached in the activity.
     */
    private val clubSpaceUserProfile: ClubSpaceUserProfile
        get() = AppToken.getInstance().clubSpaceUserProfile

    private val icons = arrayListOf("💗", "📺", "🎵", "🛹", "🎤", "📖")

    /**
     * Lazy, so the adapter is built on first use, whichever of initViewBindClick, initViewData or
     * getIcon comes first. Its select callback re-tints the submit button after each icon tap.
     */
    private val listAdapter: ClubSpaceWordingIconsAdapter by lazy {
        ClubSpaceWordingIconsAdapter().apply {
            this.dataProvider = object : ClubSpaceWordingIconsAdapter.DataProvider() {
                override fun select() {

                    refreshSubmitBtn()
                }
            }
        }
    }
}
