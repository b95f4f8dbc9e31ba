/*
 * Builds a screen of switch rows that flip global flags held on QuizUtils and DbHelper, plus
 * shortcut rows that open other screens. A tap flips its flag first, then calls the row's refresh
 * method. That method reads the new flag value, recolours the track and thumb, and slides the
 * thumb 20dp right or left. initViewData sets every switch and the two path text fields from the
 * stored values. The two EditTexts write their trimmed text back to DbHelper on every edit.
 */
package com.rentevio.android.ui.module.laboratory.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.club.activity.ClubListActivity
import com.rentevio.android.ui.module.tv.activity.TVListActivity
import com.rentevio.android.ui.module.user.activity.UserSearchActivity
import com.rentevio.android.ui.mvp.QualificationPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.qualification.QuizUtils
import org.greenrobot.eventbus.EventBus
import kotlin.math.max

/**
 * A single screen with no state of its own beyond the presenter. Each switch's on/off state lives
 * in the external flag, and the thumb position is derived from it by the refresh methods.
 */
class LaboratoryActivity : BaseActivity() {
    /**
     * Only used by the quiz row. It is registered with the base class in initViewData through
     * addPresenters, so that registration must stay before any click can reach it.
     */
    private val qualificationPresenter = QualificationPresenter()

    companion object {

        // Launches the screen from any Context with a bare Intent and no extras. It returns
        // nothing, so callers cannot get the activity back.
        fun newInstance(context: Context) {
            val intent = Intent(context, LaboratoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The layout must contain every R.id looked up below; all lookups use ?. so a missing view
     * silently skips that row instead of crashing.
     */
    override fun layoutContentResID(): Int {
        return R.layout.activity_laboratory
    }

    /**
     * Wires every row. Each switch row follows the same three parts: the click flips a flag and
     * calls its refresh method; the track gets radius 10 and the thumb radius 12; both start in
     * the off colours (white_10 and _3F3F3F), which the refresh methods later overwrite.
     */
    override fun initViewBindClick() {
        this.findViewById<ImageView>(R.id.btn_back)?.click {
            this.finish()
        }
        this.findViewById<LinearLayout>(R.id.btn_search_user)?.click {
            UserSearchActivity.newInstance(this)
        }
        this.findViewById<LinearLayout>(R.id.btn_go_quiz)?.click {
            // Asks the presenter for qualification data asynchronously and only navigates from
            // inside the callback, so nothing opens if the request never answers.
            qualificationPresenter.qualification({
                // A null result ends the callback silently; no browser page opens and no message
                // is shown.
                val qualification = it ?: return@qualification
                // Appends the fixed query show=app&canquiz=1 directly after quizUrl with a leading
                // ?, so quizUrl is expected to carry no query of its own.
                BrowserActivity.newInstance(this, "${qualification.quizUrl}?show=app&canquiz=1")
            })
        }
        this.findViewById<LinearLayout>(R.id.btn_quiz)?.click {
            // This switch is the only one backed by QuizUtils instead of DbHelper; its refresh
            // method reads the same field, so both must change together.
            QuizUtils.isLaboratory = !QuizUtils.isLaboratory
            refreshQuizButton()
        }
        // Initial look only; refreshQuizButton, run from initViewData, recolours these views to
        // match the stored flag.
        this.findViewById<View>(R.id.ic_quiz_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_quiz_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_quiz_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_quiz_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))

        this.findViewById<LinearLayout>(R.id.btn_feed_list_debug)?.click {
            // Flip the flag before posting so subscribers that handle FeedListDebug already see
            // the new value when they read it.
            DbHelper.feedListDebug = !DbHelper.feedListDebug
            // Only this switch broadcasts its change; the other toggles just update their own UI
            // and rely on readers checking DbHelper later.
            EventBus.getDefault().post(EventModel(EventCode.FeedListDebug))
            refreshFeedListDebugButton()
        }
        this.findViewById<View>(R.id.ic_feed_list_debug_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_feed_list_debug_bg)?.setBackgroundColor(
            ResourceUtils.getColor(
                R.color.white_10
            )
        )
        this.findViewById<View>(R.id.ic_feed_list_debug_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_feed_list_debug_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))

        this.findViewById<LinearLayout>(R.id.btn_tv_list)?.click {
            TVListActivity.newInstance(this)
        }

        // 社团调试模式
        this.findViewById<LinearLayout>(R.id.btn_club_debug)?.click {
            // Unlike the feed switch, no event is posted, so open screens learn the new value only
            // when they next read DbHelper.clubDebug.
            DbHelper.clubDebug = !DbHelper.clubDebug
            refreshClubDebugButton()
        }
        this.findViewById<View>(R.id.ic_club_debug_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_club_debug_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_club_debug_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_club_debug_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        this.findViewById<LinearLayout>(R.id.btn_club_list)?.click {
            // Params is built with apply so tab_type is set before the screen starts; the value 1
            // is passed through as is.
            val params = ClubListActivity.Params().apply {
                tab_type = 1
            }
            // Uses the clicked view's context, which is this activity, so the list opens on top of
            // this screen.
            ClubListActivity.newInstance(it.context, params)
        }
        this.findViewById<LinearLayout>(R.id.btn_club_rtm_enable)?.click {
            // Same flip-then-refresh pattern; no rebuild or event follows, so the new value is
            // only seen by code that reads DbHelper.clubRtmEnable afterwards.
            DbHelper.clubRtmEnable = !DbHelper.clubRtmEnable
            refreshClubRtmEnableButton()
        }
        this.findViewById<View>(R.id.ic_club_rtm_enable_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_club_rtm_enable_bg)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_club_rtm_enable_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_club_rtm_enable_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        // 请求日志
        this.findViewById<FrameLayout>(R.id.btn_http_log)?.click {
            // Only the flag changes here; unlike the SSL row, the HTTP client is not rebuilt after
            // this toggle.
            DbHelper.http_log = !DbHelper.http_log
            refreshHttpLogButton()
        }
        this.findViewById<View>(R.id.ic_http_log_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_http_log_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_http_log_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_http_log_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        // 跳过ssl验证
        this.findViewById<FrameLayout>(R.id.btn_disable_gw_ssl)?.click {
            DbHelper.disable_gw_ssl = !DbHelper.disable_gw_ssl
            refreshDisableGwSslButton()
            HttpStandard.getInstance().build()
        }
        this.findViewById<View>(R.id.ic_disable_gw_ssl_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_disable_gw_ssl_bg)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        // 替换请求路径地址
        this.findViewById<EditText>(R.id.et_host_path_replace_old)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Reads the trimmed text from the view rather than from s, and stores "" if the view
            // is gone, so DbHelper always gets a non-null string on each keystroke.
            override fun afterTextChanged(s: Editable?) {
                val value = findViewById<EditText>(R.id.et_host_path_replace_old)?.textTrim() ?: ""
                // Saved on every edit whether or not the host path switch is on, so values typed
                // while it is off are kept for later.
                DbHelper.hostPathReplaceOld = value
            }
        })
        this.findViewById<EditText>(R.id.et_host_path_replace_new)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Mirror of the old-path watcher; both fields are stored independently, so one can
                // be saved while the other is still empty.
                val value = findViewById<EditText>(R.id.et_host_path_replace_new)?.textTrim() ?: ""
                DbHelper.hostPathReplaceNew = value
            }
        })
        this.findViewById<FrameLayout>(R.id.btn_host_path_replace)?.click {
            // The switch only gates the replacement; it does not read or check the two path
            // fields.
            DbHelper.hostPathReplace = !DbHelper.hostPathReplace
            refreshHostPathButton()
        }
        this.findViewById<View>(R.id.ic_host_path_replace_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_host_path_replace_bg)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_host_path_replace_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_host_path_replace_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        // grpc
        this.findViewById<FrameLayout>(R.id.btn_grpc)?.click {
            // Flag only; it is not forwarded to the HTTP client here.
            DbHelper.grpc = !DbHelper.grpc
            refreshGRPCButton()
        }
        this.findViewById<View>(R.id.ic_grpc_bg)?.radius(10)
        this.findViewById<View>(R.id.ic_grpc_bg)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        this.findViewById<View>(R.id.ic_grpc_thumb)?.radius(12)
        this.findViewById<View>(R.id.ic_grpc_thumb)
            ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        this.findViewById<LinearLayout>(R.id.btn_grpc_log)?.click {
            // Opens the log list screen through its own newInstance with the clicked view's
            // context.
            GRPCLogsActivity.newInstance(it.context)
        }
    }

    /**
     * Registers the presenter first, then passes addJob a block with 500. The block sets every
     * switch and both path fields from the stored flags. Each refresh call there moves its thumb
     * relative to wherever it currently sits.
     */
    override fun initViewData() {
        addPresenters(qualificationPresenter)
        addJob(500) {
            refreshQuizButton()
            refreshFeedListDebugButton()
            refreshClubDebugButton()
            refreshClubRtmEnableButton()
            refreshHttpLogButton()
            refreshDisableGwSslButton()
            // setText fires the TextWatchers added in initViewBindClick if they are already
            // attached, writing the trimmed copy of the same value straight back to DbHelper.
            this.findViewById<EditText>(R.id.et_host_path_replace_old)?.setText(DbHelper.hostPathReplaceOld)
            this.findViewById<EditText>(R.id.et_host_path_replace_new)?.setText(DbHelper.hostPathReplaceNew)
            // Called after both fields are filled; its visuals do not depend on their text.
            refreshHostPathButton()
            refreshGRPCButton()
        }
    }

    /**
     * Draws the quiz switch from QuizUtils.isLaboratory. The thumb's current x is the start of a
     * 250 ms translationX animation, and the end is that x plus or minus 20dp. The move is
     * relative to the current position, so the method expects to run once per actual state change.
     * Two calls in the on state would slide the thumb 40dp.
     */
    private fun refreshQuizButton() {
        // Falls back to 0 if the thumb view is missing; the animator then gets a null target.
        val x = this.findViewById<View>(R.id.ic_quiz_thumb)?.x ?: 0f
        if (!QuizUtils.isLaboratory) {
            this.findViewById<View>(R.id.ic_quiz_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_quiz_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            // Off: slide left by 20dp but never below 0. If dpToPx(20) is 40 and x is 40, the
            // thumb goes 40 → 0; if x is 10, max(-30, 0) makes it 10 → 0.
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_quiz_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            // On: the track takes the translucent _1FFF91_30 and the thumb the solid _1FFF91, the
            // same pair every switch uses for its on state.
            this.findViewById<View>(R.id.ic_quiz_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_quiz_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            // On: slide right by 20dp with no upper clamp. With dpToPx(20) at 40 and x at 0, the
            // thumb goes 0 → 40.
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_quiz_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same drawing and 20dp relative slide as refreshQuizButton, driven by DbHelper.feedListDebug.
     * It is called from the click handler right after the flag flips and the event is posted.
     */
    private fun refreshFeedListDebugButton() {
        val x = this.findViewById<View>(R.id.ic_feed_list_debug_thumb)?.x ?: 0f
        if (!DbHelper.feedListDebug) {
            this.findViewById<View>(R.id.ic_feed_list_debug_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_feed_list_debug_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_feed_list_debug_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_feed_list_debug_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_feed_list_debug_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_feed_list_debug_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same pattern for DbHelper.clubDebug: grey track and thumb sliding left with a floor of 0
     * when off, green pair sliding 20dp right when on.
     */
    private fun refreshClubDebugButton() {
        val x = this.findViewById<View>(R.id.ic_club_debug_thumb)?.x ?: 0f
        if (!DbHelper.clubDebug) {
            this.findViewById<View>(R.id.ic_club_debug_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_club_debug_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_club_debug_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_club_debug_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_club_debug_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_club_debug_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same pattern for DbHelper.clubRtmEnable. Its thumb id must match the one painted in
     * initViewBindClick, or the colours and the slide land on different views.
     */
    private fun refreshClubRtmEnableButton() {
        val x = this.findViewById<View>(R.id.ic_club_rtm_enable_thumb)?.x ?: 0f
        if (!DbHelper.clubRtmEnable) {
            this.findViewById<View>(R.id.ic_club_rtm_enable_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_club_rtm_enable_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_club_rtm_enable_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_club_rtm_enable_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_club_rtm_enable_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_club_rtm_enable_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same pattern for DbHelper.http_log; called once on start from initViewData and once per tap.
     */
    private fun refreshHttpLogButton() {
        val x = this.findViewById<View>(R.id.ic_http_log_thumb)?.x ?: 0f
        if (!DbHelper.http_log) {
            this.findViewById<View>(R.id.ic_http_log_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_http_log_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_http_log_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_http_log_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_http_log_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_http_log_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same switch drawing for DbHelper.disable_gw_ssl; it only changes the views and does not
     * touch the HTTP client itself.
     */
    private fun refreshDisableGwSslButton() {
        val x = this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb)?.x ?: 0f
        if (!DbHelper.disable_gw_ssl) {
            this.findViewById<View>(R.id.ic_disable_gw_ssl_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_disable_gw_ssl_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_disable_gw_ssl_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same pattern for DbHelper.hostPathReplace. Only this switch's state is drawn; the two text
     * fields are not checked here.
     */
    private fun refreshHostPathButton() {
        val x = this.findViewById<View>(R.id.ic_host_path_replace_thumb)?.x ?: 0f
        if (!DbHelper.hostPathReplace) {
            this.findViewById<View>(R.id.ic_host_path_replace_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_host_path_replace_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_host_path_replace_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_host_path_replace_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_host_path_replace_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_host_path_replace_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }

    /**
     * Same pattern for DbHelper.grpc, the last refresh run in initViewData. It has no link to the
     * log screen opened from btn_grpc_log.
     */
    private fun refreshGRPCButton() {
        val x = this.findViewById<View>(R.id.ic_grpc_thumb)?.x ?: 0f
        if (!DbHelper.grpc) {
            this.findViewById<View>(R.id.ic_grpc_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            this.findViewById<View>(R.id.ic_grpc_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_grpc_thumb),
                "translationX",
                *floatArrayOf(x, max(x - ScreenUtils.dpToPx(20), 0f))
            ).setDuration(250).start()
        } else {
            this.findViewById<View>(R.id.ic_grpc_bg)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            this.findViewById<View>(R.id.ic_grpc_thumb)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(
                this.findViewById<View>(R.id.ic_grpc_thumb),
                "translationX",
                *floatArrayOf(x, x + ScreenUtils.dpToPx(20))
            ).setDuration(250)
                .start()
        }
    }
}
