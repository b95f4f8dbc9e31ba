/*
 * Screen where the user types a reason about a ClubNotice, can tick an option to also create a
 * feed, and sends both through ClubNoticeApplySpeakerPresenter. initViewBindClick wires the reason
 * field, the expand button and the send button. initViewData creates the KeyboardHeightProvider;
 * onResume sets this activity as its observer, onPause clears it, and onDestroy closes it. Once
 * startup is past, a keyboard height of zero finishes the activity, so hiding the keyboard closes
 * the screen.
 */
package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubNoticeApplySpeakerParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.mvp.ClubNoticeApplySpeakerPresenter
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightObserver
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightProvider
import kotlinx.android.synthetic.main.activity_club_notice_apply_speaker.*

import java.io.Serializable

class ClubNoticeApplySpeakerActivity : BaseActivity(), KeyboardHeightObserver {
    companion object {
        private const val KEY_PARAMS = "params"
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(
                    context,
                    ClubNoticeApplySpeakerActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
            // The transition override applies only when the caller is an Activity; other contexts
            // get the default animation.
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }

    private lateinit var keyboardHeightProvider: KeyboardHeightProvider

    class Params : Serializable {
        var clubNotice: ClubNotice? = null
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_notice_apply_speaker
    }

    override fun touchOutsideHideKeyboard(): Boolean {
        return false
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    private val params = Params()
    private fun resolveParams(): Params {
        // Without the extra this falls back to an empty Params, so resolveClubNotice then returns
        // the fresh ClubNotice field.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params
            ?: params
    }

    private var clubNotice = ClubNotice()
    private fun resolveClubNotice(): ClubNotice {
        return resolveParams().clubNotice ?: clubNotice
    }

    private fun isCreateFeed(): Boolean {
        // A missing checkbox counts as unchecked.
        return checkbox_create_feed?.isChecked ?: false
    }

    //-----------------------------------------------------------
    override fun initViewBindClick() {
        view_back?.click {
            finish()
        }

        et_reason?.radius(4)

        et_reason?.filters =
            arrayOf<InputFilter>(
                NameLengthFilter(
                    250,
                    toast = "字数超过250"
                )
            )

        et_reason?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Send stays disabled and dimmed while the trimmed text is empty, so input made only
            // of whitespace cannot be sent.
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString()?.trim()
                if (content.isNullOrEmpty()) {
                    btn_send?.setTextColor(ResourceUtils.getColor(R.color._1FFF91_30))
                    btn_send?.isEnabled = false
                } else {
                    btn_send?.setTextColor(ResourceUtils.getColor(R.color._1FFF91))
                    btn_send?.isEnabled = true
                }
            }

        })

        et_reason?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Action id 6 triggers btn_send as if it were tapped, an Enter key event is
                // consumed, and anything else falls through to default handling.
                if (actionId == 6) {
                    btn_send?.performClick()
                    return true
                } else if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true
                }
                return false
            }
        })

        layout_create_feed?.click {
            checkbox_create_feed?.isChecked = !(checkbox_create_feed?.isChecked ?: false)
        }

        //展开/收起
        btn_expand?.click {
            et_reason?.run {
                // Expanding adds the cached expand height to the field and collapsing subtracts
                // it; isExpanded flips on each tap, so repeated taps alternate between the two.
                if (isExpanded) {
                    height = (height - getExpandHeight())
                    btn_expand?.setImageResource(R.drawable.icon_expand)
                } else {
                    height = (height + getExpandHeight())
                    btn_expand?.setImageResource(R.drawable.icon_expand_ed)
                }
                isExpanded = !isExpanded
            }
        }

        btn_send?.click {
            // Disabling first blocks a second tap; the request is started, the keyboard hidden and
            // the screen finished without waiting for the presenter's result.
            btn_send?.isEnabled = false
            //申请发言
            applySpeaker()
            hideSoftKeyboard(et_reason)
            finish()
        }

    }

    //展开高度 ，有效值
    private var expandHeight: Int = 0
    private fun getExpandHeight(): Int {
        // The height of view_back is cached once it is nonzero; while it still reads 0, this
        // returns 0 and tries again on the next call, so expanding then changes nothing.
        if (expandHeight == 0) {
            expandHeight = view_back?.height ?: 0
        }
        return expandHeight
    }

    private var isExpanded: Boolean = false

    override fun initViewData() {
        getKeyBroadHeight()
    }

    private var isFirst = true
    private var isBack = true

    //---------------------监听键盘高度变化 start-------------------------------
    private fun getKeyBroadHeight() {
        keyboardHeightProvider = KeyboardHeightProvider(this)
        addJob(0) {
            keyboardHeightProvider.start()
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Only zero or negative heights act. While isFirst is still true, a zero height is
        // ignored; the job queued with addJob(500) clears isFirst, so a zero height reported after
        // that finishes the screen.
        if (height <= 0) {
            if (!isFirst) {
                //界面完全加载后，监听到第一次为0为还未弹出键盘，不操作
                if (isBack) {
                    finish()
                }
            }
            addJob(500) {
                isFirst = false
                isBack = true
            }
        }
    }
    //---------------------监听键盘高度变化 end-------------------------------

    /**
     * 申请发言
     */
    private fun applySpeaker() {
        val presenter = ClubNoticeApplySpeakerPresenter()
        val params = ClubNoticeApplySpeakerParams().apply {
            id = resolveClubNotice().id
            text = et_reason?.text.toString()
            is_publish_feed = isCreateFeed()
        }
        // The same resolved ClubNotice supplies the id above and is also passed to the presenter.
        presenter.clubNoticeApplySpeaker(params, resolveClubNotice())
    }

    //--------------------------------------------------------------------------
    override fun onResume() {
        // keyboardHeightProvider is lateinit, so onResume and onDestroy throw unless
        // getKeyBroadHeight has already run.
        super.onResume()
        //监听键盘高度变化
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        keyboardHeightProvider.close()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Every finish, including those from the keyboard listener and the send button, ends with
        // this fade transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out)
    }

}
