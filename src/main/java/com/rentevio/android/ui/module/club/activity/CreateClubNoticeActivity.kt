/*
 * A create-or-edit form for a club notice covering title, intro, tag, speakers, start date and
 * time, an allow-apply switch and a cover. The notice comes from the launching Params or from a
 * local Params whose default is the stored draft. Every editor writes straight into that
 * ClubNotice, and the refresh methods redraw views from it and recolor the submit button. Tag and
 * speaker choices come back from other screens as EventBus events, and a picked cover image goes
 * through FileUploader. submit() validates, creates any missing tag first and then creates or
 * updates through ClubNoticePresenter; back navigation either drops the draft or saves it through
 * DbUtils.
 */
package com.rentevio.android.ui.module.club.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.http.request.gateway.ClubNoticeParams
import com.rentevio.android.http.request.gateway.CreateTagParams
import com.rentevio.android.http.request.gateway.UpdateClubNoticeParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.hasEmoji
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImagePlaceholderSelf
import com.rentevio.android.ui.module.club.adapter.CreateClubNoticeCoversAdapter
import com.rentevio.android.ui.module.club.adapter.CreateClubNoticeSpeakersAdapter
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.module.user.activity.UserSearchByFriendsActivity
import com.rentevio.android.ui.mvp.ClubNoticePresenter
import com.rentevio.android.ui.mvp.CreateTagPresenter
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.EmojiUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.PermissionsRequest
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.ToastUtil

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateClubNoticeActivity : BaseActivity() {

    /**
     * The property initializer reads the stored draft each time a Params is built, so a default
     * Params starts from the saved draft, or from null when there is none.
     */
    class Params : Serializable {
        var clubNotice: ClubNotice? = DbUtils.getInstance().clubNoticeDraft
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * When params is null the extra holds null, so currentParams() falls back to the
         * activity's own params and therefore to the draft.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(
                Intent(
                    context,
                    CreateClubNoticeActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
        }
    }

    /**
     * Every read of clubNotice goes through here, so the intent's Params wins whenever the
     * launcher supplied one.
     */
    private fun currentParams(): Params {
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
    }

    private val createTagPresenter = CreateTagPresenter()
    internal val clubNoticePresenter = ClubNoticePresenter()

    private val params = Params()
    /**
     * Used when the chosen Params holds no notice, for example with no draft and nothing passed
     * in, so clubNotice is never null.
     */
    private var fallbackNotice: ClubNotice = ClubNotice()
    /**
     * The setter stores the value in both places so the getter returns it whichever source is
     * active, then redraws the whole form from it.
     */
    internal var clubNotice: ClubNotice
        get() = currentParams().clubNotice ?: fallbackNotice
        private set(value) {
            fallbackNotice = value
            currentParams().clubNotice = value
            refreshContent()
        }

    override fun layoutContentResID(): Int {
        return R.layout.activity_create_club_notice
    }

    override fun initViewBindClick() {
        findViewById<TextView?>(R.id.btn_back)?.click {
            onBackPressed()
        }
        // Delete only makes sense for a notice the server already knows, so it is shown only when
        // the notice has an id.
        findViewById<TextView?>(R.id.btn_delete)?.visibility = if (clubNotice.id.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView?>(R.id.btn_delete)?.click { view ->
            TipsDialog.showTipsDialog(view.context, "删除通告后将不可恢复，确定删除？", okCallback = {
                clubNoticePresenter.deleteClubNotice(clubNotice.id, clubNotice, {
                    // After a successful delete the draft is cleared too, so reopening the screen
                    // does not bring back the deleted notice.
                    DbUtils.getInstance().saveClubNoticeDraft(null)
                    finish()
                })
            })
        }
        findViewById<TextView?>(R.id.btn_submit)?.radius(16)
        findViewById<TextView?>(R.id.btn_submit)?.click {
            submit()
        }
        // Opens the tag chooser seeded with the current tags; the choice returns as a
        // CreateFeedChooseIsLand event handled in eventReceive.
        findViewById<LinearLayout?>(R.id.layout_tag)?.click {
            IslandChooseActivity.newInstance(this, IslandChooseActivity.Params().apply {
                tags.addAll(clubNotice.tags)
                isAutoSearch = true
                from = "创建通告"
                tag_filter = "sensitive"
            })
        }

        // NameLengthFilter caps the title at 50 and the counter below shows the characters left.
        findViewById<EditText?>(R.id.et_name)?.filters = arrayOf<InputFilter>(NameLengthFilter(50, toast = "标题限制为1~${50}个字"))
        findViewById<EditText?>(R.id.et_name)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // The text goes straight into the notice, so a draft saved later holds it. The
                // counter shows the remainder, e.g. a 5-character title shows 45.
                clubNotice.name = s.toString()
                findViewById<TextView?>(R.id.tv_name_count)?.text =
                    (50 - clubNotice.name.length).toString()

                // When the title holds emoji, the stripped text is written back with the cursor at
                // the end; that setText runs this watcher again with the clean text.
                addJob(50) {
                    clubNotice.name.let {
                        if (it.isEmpty()) {
                            return@addJob
                        }
                        if (it.hasEmoji()) {
                            val text = it.replace(EmojiUtils.getInstance().getEmojiRegex(), "")
                            findViewById<EditText?>(R.id.et_name)?.setText(text)
                            findViewById<EditText?>(R.id.et_name)?.setSelection(text.length)
                            return@addJob
                        }
                    }
                }

                // Recolors submit because an empty title fails isEnteredAll.
                refreshSubmitBtn()
            }
        })
        // Blocks line breaks in the title
        findViewById<EditText?>(R.id.et_name)?.setOnKeyListener { _, keyCode, keyEvent ->
            return@setOnKeyListener keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
        }
        // Sets the counter for a title restored from a draft before any typing happens.
        findViewById<TextView?>(R.id.tv_name_count)?.text = (50 - clubNotice.name.length).toString()
        // The intro gets the same filter and counter scheme with a limit of 800.
        findViewById<EditText?>(R.id.et_intro)?.filters = arrayOf<InputFilter>(NameLengthFilter(800, toast = "补充描述限制为1~${800}"))
        findViewById<EditText?>(R.id.et_intro)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // The intro is not checked by isEnteredAll, so unlike the title it does not
                // recolor the submit button.
                clubNotice.intro = s.toString()
                findViewById<TextView?>(R.id.tv_intro_count)?.text =
                    (800 - clubNotice.intro.length).toString()
            }
        })
        findViewById<EditText?>(R.id.et_intro)?.setOnKeyListener { _, keyCode, keyEvent ->
            return@setOnKeyListener checkIntroInput(findViewById<EditText?>(R.id.et_intro), keyCode, keyEvent)
        }

        // While the intro can scroll, the parent is asked not to intercept from down to up or
        // cancel, so a drag scrolls the intro rather than the page. Returning false leaves normal
        // EditText handling in place.
        findViewById<EditText?>(R.id.et_intro)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (view?.canScrollVertically(1) == true
                    || view?.canScrollVertically(-1) == true
                ) {
                    when (event?.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            view.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            view.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
                return false
            }
        })
        findViewById<TextView?>(R.id.tv_intro_count)?.text =
            (800 - clubNotice.intro.length).toString()
        findViewById<RecyclerView4App?>(R.id.view_speakers)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = speakersAdapter
        }
        findViewById<LinearLayout?>(R.id.btn_add_speaker)?.click {
            // The cap of 10 speakers includes the current user, who refreshContent adds first.
            if (clubNotice.speaker.size >= 10) {
                toast("最多10个嘉宾")
                return@click
            }
            // The friend search gets this screen's timeFlag so eventReceive can tell which
            // returned selection belongs here.
            UserSearchByFriendsActivity.newInstance(it.context, UserSearchByFriendsActivity.Params().apply {
                timeFlag = this@CreateClubNoticeActivity.timeFlag
                isCreateClubNotice = true
            })
        }
        findViewById<FrameLayout?>(R.id.btn_allow_apply)?.click {
            // Only the notice flag flips here; refreshAllowApplyBtn then recolors and animates the
            // switch to match.
            clubNotice.isAllowApply = !clubNotice.isAllowApply
            refreshAllowApplyBtn()
        }

        // Starts the switch in its off look; refreshContent then applies the real state through
        // refreshAllowApplyBtn.
        findViewById<View>(R.id.ic_allow_apply_bg)?.radius(6)
        findViewById<View>(R.id.ic_allow_apply_bg)?.setBackgroundColor(
            ResourceUtils.getColor(R.color.white_10)
        )
        findViewById<View>(R.id.ic_allow_apply_thumb)?.radius(10)
        findViewById<View>(R.id.ic_allow_apply_thumb)?.setBackgroundColor(
            ResourceUtils.getColor(R.color._3F3F3F)
        )
        findViewById<LinearLayout?>(R.id.btn_start_time_date)?.click {
            selectStartTimeDate()
        }
        findViewById<LinearLayout?>(R.id.btn_start_time_hour)?.click {
            // The hour picker is built around the chosen day, so it stays closed until the date
            // label has text, toasting when it is empty.
            if (!isEnteredDate(true)) {
                return@click
            }
            selectStartTimeHour()
        }
        // The covers list scrolls horizontally and is filled by refreshContent.
        findViewById<RecyclerView4App>(R.id.view_covers)?.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
            recyclerView.adapter = coversAdapter
        }
    }

    // Blocks a line break that would leave two consecutive empty lines
    private fun checkIntroInput(editText: EditText?, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Returning true consumes the key, so the line break is never inserted; any other key or
        // action returns false and is handled normally.
        if (editText == null) {
            return false
        }
        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            val selectionStart = editText.selectionStart
            // With the cursor at position 0 a line break would start the text with an empty line,
            // so it is always blocked.
            if (selectionStart == 0) {
                return true
            }
            // Looks at the two characters before and the two after the cursor. For "a\n" with the
            // cursor at 2, only s-1 is a line break, so Enter passes. For "a\n\n" with the cursor
            // at 3, both s-2 and s-1 are, so Enter is blocked.
            val checkOne = checkN(editText.text, selectionStart - 2)
            val checkTwo = checkN(editText.text, selectionStart - 1)
            val checkThree = checkN(editText.text, selectionStart)
            val checkFour = checkN(editText.text, selectionStart + 1)
            if (checkOne && checkTwo) {
                return true
            }
            if (checkTwo && checkThree) {
                return true
            }
            if (checkThree && checkFour) {
                return true
            }
        }
        return false
    }

    /**
     * Indexes outside the text count as no line break, so the checks at the ends of the text never
     * throw.
     */
    private fun checkN(editable: Editable?, index: Int): Boolean {
        if (editable == null) {
            return false
        }
        if (index < 0 || index >= editable.length) {
            return false
        }
        return editable.subSequence(index, index + 1).toString() == "\n"
    }

    override fun initViewData() {
        // Presenters are registered before refreshContent, which fills every field from the
        // notice.
        addPresenters(createTagPresenter, clubNoticePresenter)
        refreshContent()
    }

    /**
     * Redraws every field from the notice. The setText calls also run the text watchers, so the
     * counters and title emoji check follow.
     */
    private fun refreshContent() {
        refreshTag()
        findViewById<EditText?>(R.id.et_name)?.setText(clubNotice.name)
        findViewById<EditText?>(R.id.et_intro)?.setText(clubNotice.intro)

        // A notice with no speakers gets the current user as the first speaker. The profile is
        // converted to ClubRoomUserProfile through a Gson JSON round trip.
        if (clubNotice.speaker.isEmpty()) {
            clubNotice.speaker.add(
                GsonUtils.getInstance().fromJson(
                    GsonUtils.getInstance().toJson(AppToken.getInstance().userProfile),
                    ClubRoomUserProfile::class.java
                )
            )
        }
        speakersAdapter.setData(clubNotice.speaker)
        refreshAllowApplyBtn()
        refreshStartTimeDate()
        refreshStartTimeHour()

        // Builds the cover list from the app config. If the notice has no cover, the first
        // configured cover is assigned and marked selected.
        val complexImages = mutableListOf<ComplexImage>()
        var isHas = false
        for (cover in DbHelper.getAppConfig().clubNoticeCovers) {
            val url = clubNotice.cover.image.url
            if (url.isNullOrEmpty()) {
                clubNotice.cover.image.url = cover
            }
            // A cover counts as selected when its URL equals the notice's cover URL, so at most
            // the matching entries are highlighted.
            val isSelected = clubNotice.cover.image.url == cover
            complexImages.add(
                ComplexImage().apply {
                    uri = cover
                    this.selected = isSelected
                }
            )
            if (isSelected) {
                isHas = isSelected
            }
        }
        coversAdapter.setData(complexImages)
        // When no configured cover matches, the notice's cover is an uploaded one (or empty, if
        // the config lists none), and it is shown as the added cover with its width and height.
        if (!isHas) {
            coversAdapter.setAddCover(
                clubNotice.cover.image.url,
                clubNotice.cover.image.width,
                clubNotice.cover.image.height
            )
        }
        refreshBackground()
    }

    private fun refreshTag() {
        // Only the last tag is shown, the same tag that submit() sends.
        val tags = clubNotice.tags
        findViewById<TextView?>(R.id.tv_tag)?.text =
            if (tags.isEmpty()) {
                ""
            } else {
                tags.last().name
            }
        refreshSubmitBtn()
    }

    private fun refreshAllowApplyBtn() {
        // Reads the thumb's current x, or 0 when the view is missing, and animates translationX
        // from it over 250 ms.
        val x = findViewById<View?>(R.id.ic_allow_apply_thumb)?.x ?: 0f
        if (clubNotice.isAllowApply) {
            (findViewById<View?>(R.id.ic_allow_apply_bg))?.setBackgroundColor(
                ResourceUtils.getColor(R.color._1FFF91_15)
            )
            (findViewById<View?>(R.id.ic_allow_apply_thumb))?.setBackgroundColor(
                ResourceUtils.getColor(R.color._1FFF91)
            )
            // On: green colors, and the thumb slides right by 12 dp.
            ObjectAnimator.ofFloat(
                findViewById<View?>(R.id.ic_allow_apply_thumb),
                "translationX",
                x,
                x + ScreenUtils.dpToPx(12).toFloat()
            ).setDuration(250).start()
        } else {
            (findViewById<View?>(R.id.ic_allow_apply_bg))?.setBackgroundColor(
                ResourceUtils.getColor(R.color.white_10)
            )
            (findViewById<View?>(R.id.ic_allow_apply_thumb))?.setBackgroundColor(
                ResourceUtils.getColor(R.color._3F3F3F)
            )
            // Off: grey colors, and the thumb slides left by 12 dp, clamped so it never goes below
            // 0.
            ObjectAnimator.ofFloat(
                findViewById<View?>(R.id.ic_allow_apply_thumb),
                "translationX",
                x,
                Math.max(x - ScreenUtils.dpToPx(12), 0f)
            ).setDuration(250).start()
        }
    }

    /**
     * Fixed on first read to now plus 70 minutes and kept for the activity's life. It is the
     * earliest start the hour picker offers; a first read at 14:00 gives 15:10.
     */
    private var defaultTimeMillis: Long = 0
        get() {
            if (field <= 0) {
                field = System.currentTimeMillis() + 
                        60 * 60 * 1000L + 
                        10 * 60 * 1000L
            }
            return field
        }

    /**
     * Latest start offered by the pickers: 90 days after defaultTimeMillis, also fixed on first
     * read.
     */
    private var maxTimeMillis: Long = 0
        get() {
            if (field <= 0) {
                field = defaultTimeMillis +
                        60 * 60 * 1000L * 24 * 90
            }
            return field
        }

    private fun refreshStartTimeDate() {
        // With no start time yet, the default is rounded up as below and stored in the notice.
        if (clubNotice.start_time <= 0) {
            val year = TimeUtils.getYear(defaultTimeMillis)
            val month = TimeUtils.getMonth(defaultTimeMillis) - 1
            val day = TimeUtils.getDay(defaultTimeMillis)
            val hour = TimeUtils.getHour(defaultTimeMillis)
            val minute = TimeUtils.getMinute(defaultTimeMillis)
            clubNotice.start_time = Calendar.getInstance().also {
                // Round the minute up to the next multiple of 5
                var minuteFmt = 0
                // A default of 15:13 becomes 15:15. A minute above 55 becomes 60, which the
                // lenient Calendar rolls over, so 15:57 becomes 16:00.
                minuteFmt = if (minute > 55) {
                    60
                } else if (minute > 50) {
                    55
                } else if (minute > 45) {
                    50
                } else if (minute > 40) {
                    45
                } else if (minute > 35) {
                    40
                } else if (minute > 30) {
                    35
                } else if (minute > 25) {
                    30
                } else if (minute > 20) {
                    25
                } else if (minute > 15) {
                    20
                } else if (minute > 10) {
                    15
                } else if (minute > 5) {
                    10
                } else if (minute > 0) {
                    5
                } else {
                    minute
                }
                it.set(year, month, day, hour, minuteFmt, 0)
            }.timeInMillis
        }
        // The date label uses the M月dd日 pattern plus a weekday from TimeUtils. isEnteredDate reads
        // this label, so its text is what validation sees.
        val start_time = clubNotice.start_time
        findViewById<TextView?>(R.id.tv_start_time_date)?.text =
            "${start_time.dateFormat("M月dd日")}（${TimeUtils.toClubNoticeTime4WeekDay(start_time)}）"
        refreshSubmitBtn()
    }

    /**
     * Shows HH:mm, or clears the label when there is no start time. isEnteredAll treats an empty
     * label as a missing time.
     */
    private fun refreshStartTimeHour() {
        val start_time = clubNotice.start_time
        if (start_time > 0) {
            findViewById<TextView?>(R.id.tv_start_time_hour)?.text =
                "${start_time.dateFormat("HH:mm")}"
        } else {
            findViewById<TextView?>(R.id.tv_start_time_hour)?.text = ""
        }
        refreshSubmitBtn()
    }

    /**
     * Captures the notice's start time the first time it is needed and then keeps it; a stored 0
     * is read again next time. It is the lower bound of the date picker.
     */
    private var startDateTimeMillis: Long = 0
        get() {
            if (field <= 0) {
                field = clubNotice.start_time
            }
            return field
        }

    /**
     * Stays true while the start time is only the automatic default. onBackPressed then clears it,
     * so an untouched default does not count as an edit.
     */
    private var isResetStartTime: Boolean = true
    /**
     * Like isResetStartTime but for the cover; uploadCovers clears it, so onBackPressed keeps an
     * uploaded cover.
     */
    internal var isResetCover: Boolean = true

    private fun selectStartTimeDate() {
        val start_time = clubNotice.start_time

        val selectedDate = Calendar.getInstance()
        selectedDate.timeInMillis = start_time

        val startDate = Calendar.getInstance()
        // Passing the value through the yyyyMMdd pattern and back keeps only the day, so the whole
        // first day can be picked.
        startDate.time = Date(startDateTimeMillis.dateFormat("yyyyMMdd").dateFormat("yyyyMMdd"))

        val endDate = Calendar.getInstance()
        endDate.timeInMillis = maxTimeMillis

        var timePickerView: TimePickerView? = null
        // The builder's select callback is empty: the notice is updated live in
        // setTimeSelectChangeListener, and the complete button only dismisses the picker.
        timePickerView = TimePickerBuilder(this@CreateClubNoticeActivity) { date, view ->

        }.setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.popupwindow_userprofile_settinguserinfo_selectage) {
                val btnComplete = it.findViewById<View>(R.id.btn_complete) as ImageView
                btnComplete.setOnClickListener {
                    timePickerView?.dismiss()
                }
            }.setTimeSelectChangeListener {

                // Keeps the current hour and minute and swaps in the scrolled date, so 15:15 on
                // the 3rd becomes 15:15 on the 5th. Nothing here checks the 70-minute minimum;
                // submit() enforces one hour for new notices.
                if (clubNotice.start_time > 0) {
                    val h = TimeUtils.getHour(clubNotice.start_time)
                    val m = TimeUtils.getMinute(clubNotice.start_time)

                    val date = Calendar.getInstance().apply {
                        val m1Year = TimeUtils.getYear(it.time)
                        val m1Month = TimeUtils.getMonth(it.time) - 1
                        val m1Day = TimeUtils.getDay(it.time)

                        set(m1Year, m1Month, m1Day, h, m, 0)
                    }

                    clubNotice.start_time = date.timeInMillis
                    // Any pick marks the start time as chosen by the user, so back navigation no
                    // longer clears it.
                    isResetStartTime = false
                } else {
                    // With no start time yet, the value becomes the start of the chosen day.
                    clubNotice.start_time =
                        ("${it.time.dateFormat("yyyyMMdd")}").dateFormat("yyyyMMdd")
                    isResetStartTime = false
                }
                refreshStartTimeDate()
                refreshStartTimeHour()
            }
            .setBgColor(ResourceUtils.getColor(R.color._1A1A1A))
            .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))
            .setTextColorOut(ResourceUtils.getColor(R.color.white_50))
            .isAlphaGradient(true)
            .setDividerColor(ResourceUtils.getColor(R.color.black))
            .setContentTextSize(22)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(1.6f)
            .setTextXOffset(0, 0, 0, 40, 0, -40)
            .isCenterLabel(false).build()
        timePickerView?.show()
    }

    private fun selectStartTimeHour() {
        val start_time = clubNotice.start_time

        // The hour picker offers 5-minute slots on the start time's current day only.
        val year = TimeUtils.getYear(start_time)
        val month = TimeUtils.getMonth(start_time) - 1
        val day = TimeUtils.getDay(start_time)
        val hour = TimeUtils.getHour(start_time)
        val minute = TimeUtils.getMinute(start_time)

        val options1 = mutableListOf<String>()
        val options2 = mutableListOf<MutableList<String>>()
        val source = arrayListOf(
            "0分", "5分", "10分", "15分", "20分", "25分",
            "30分", "35分", "40分", "45分", "50分", "55分"
        )

        // Only offer times between the earliest and latest allowed start
        for (index in 0 until 24) {
            val second = mutableListOf<String>()
            source.forEach { m ->
                val calendar = Calendar.getInstance().apply {
                    set(year, month, day, index, m.replace("分", "").toInt(), 0)
                }
                calendar.timeInMillis.let {
                    // Slots before defaultTimeMillis or after maxTimeMillis are dropped. With a
                    // default of 15:10 today, hours 0 to 14 vanish and hour 15 offers 10 to 55.
                    if (it >= defaultTimeMillis
                        && it <= maxTimeMillis
                    ) {
                        second.add(m)
                    }
                }
            }
            // Hours with no slot left are not listed, so a list index is not the hour itself; that
            // is why the change listener parses the labels.
            second.takeIf { it.isNotEmpty() }?.apply {
                options1.add("${index}点")
                options2.add(this)
            }
        }

        var option1 = 0
        var option2 = 0
        // Preselects the notice's hour and minute by label, e.g. 15 and 15 match "15点" and "15分".
        // Labels are unique, so at most one matches, and with no match both indexes stay 0.
        options1.forEachIndexed { index, _option1 ->
            if (_option1 == "${hour}点") {
                option1 = index
                options2[index].forEachIndexed { i, second ->
                    if (second == "${minute}分") {
                        option2 = i
                        return@forEachIndexed
                    }
                }
                return@forEachIndexed
            }
        }

        var optionsPicker: OptionsPickerView<String>? = null
        // As with the date picker, the select callback is empty and the complete button only
        // dismisses; changes apply in the change listener.
        optionsPicker = OptionsPickerBuilder(this@CreateClubNoticeActivity) { options1, options2, option3, v ->

        }.setLayoutRes(R.layout.popupwindow_userprofile_settinguserinfo_select_address) {
            val btnComplete = it?.findViewById<View?>(R.id.btn_complete)
            btnComplete?.click {
                optionsPicker?.dismiss()
            }
        }.setOptionsSelectChangeListener { hourIndex, minuteIndex, _ ->
            try {
                val start_time = clubNotice.start_time

                val y = TimeUtils.getYear(start_time)
                val m = TimeUtils.getMonth(start_time) - 1
                val d = TimeUtils.getDay(start_time)

                // Rebuilds the start from the current day plus the parsed hour and minute labels.
                // Any parse or index failure is caught and printed, and the notice is left as it
                // was.
                val h = options1[hourIndex].replace("点", "").toInt()
                val s = options2[hourIndex][minuteIndex].replace("分", "").toInt()

                val calendar = Calendar.getInstance()
                calendar.set(y, m, d, h, s, 0)
                clubNotice.start_time = calendar.timeInMillis
                isResetStartTime = false

                refreshStartTimeDate()
                refreshStartTimeHour()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }.setSelectOptions(option1, option2)
            .setBgColor(ResourceUtils.getColor(R.color._1A1A1A))
            .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))
            .setTextColorOut(ResourceUtils.getColor(R.color.white_50))
            .isAlphaGradient(true)
            .setDividerColor(ResourceUtils.getColor(R.color.black))
            .setContentTextSize(22)
            .setLabels("", "", "")
            .setLineSpacingMultiplier(1.6f)
            .setTextXOffset(0, 0, 0).isCenterLabel(false).build()
        
        // Two linked columns: each hour index selects its own list of minutes.
        optionsPicker.setPicker(options1, options2)
        optionsPicker.show()
    }

    internal fun refreshBackground() {
        val coverUri = clubNotice.cover.image.url
        // With no cover URL the background is hidden and its drawable cleared, so no earlier image
        // stays behind.
        if (coverUri.isNullOrEmpty()) {
            findViewById<FrameLayout?>(R.id.layout_background)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.iv_background)?.setImageDrawable(null)
            return
        }
        findViewById<FrameLayout?>(R.id.layout_background)?.visibility = View.VISIBLE
        findViewById<ImageView?>(R.id.iv_background)?.setImagePlaceholderSelf(coverUri)
    }

    private fun refreshSubmitBtn() {
        // Only the color shows readiness; the button stays clickable, and submit() re-checks with
        // toasts.
        val isEnteredAll = isEnteredAll(false)
        findViewById<TextView?>(R.id.btn_submit)?.setBackgroundColor(
            ResourceUtils.getColor(
                if (isEnteredAll) R.color._1FFF91 else R.color._1FFF91_30
            ))
    }

    internal fun submit() {
        if (!isEnteredAll(true)) {
            return
        }
        // Only new notices must start at least one hour from now; edits to existing notices skip
        // this check.
        if (clubNotice.id.isNullOrEmpty()
            && clubNotice.start_time - System.currentTimeMillis() < 60 * 60 * 1000
        ) {
            toast("暂只支持1小时后的通告，请检查并修改")
            return
        }
        showLoading("提交审核中…")
        // Tags without an id have to be created before the notice is submitted
        clubNotice.tags.forEach {
            if (it.id.isNullOrEmpty() && !it.name.isNullOrEmpty()) {
                // On success the tag list is replaced by the created tag, which has an id, and
                // submit() runs again to carry on. On failure loading is dismissed and nothing is
                // sent.
                createTag(it.name, {
                    clubNotice.tags.clear()
                    clubNotice.tags.add(it)
                    submit()
                }) {
                    dismissLoading()
                }
                // Stops at the first tag that has to be created; the rerun of submit() handles the
                // rest.
                return
            }
        }

        if (clubNotice.id.isNullOrEmpty()) {
            // Only the last tag's name and the speakers' uids are sent; every other field is
            // copied from the notice as is.
            clubNoticePresenter.createClubNotice(ClubNoticeParams().apply {
                name = clubNotice.name
                intro = clubNotice.intro
                tag = clubNotice.tags.let {
                    if (clubNotice.tags.isEmpty()) {
                        ""
                    } else {
                        clubNotice.tags.last().name
                    }
                }
                speaker = arrayListOf<String>().apply {
                    clubNotice.speaker.forEach {
                        add(it.uid)
                    }
                }
                start_time = clubNotice.start_time
                allow_apply = clubNotice.allow_apply
                cover = clubNotice.cover
            }, {
                dismissLoading()
                // A created notice no longer needs a draft. The share screen gets the notice
                // returned by the server, and this screen closes.
                DbUtils.getInstance().saveClubNoticeDraft(null)

                ClubNoticeShareActivity.newInstance(this, ClubNoticeShareActivity.Params().apply {
                    isCreate = true
                    this.clubNotice = it
                })

                toast("创建成功")
                finish()
            }) {
                dismissLoading()
            }
        } else {
            clubNoticePresenter.updateClubNotice(UpdateClubNoticeParams().apply {
                id = clubNotice.id
                name = clubNotice.name
                intro = clubNotice.intro
                tag = clubNotice.tags.let {
                    if (clubNotice.tags.isEmpty()) {
                        ""
                    } else {
                        clubNotice.tags.last().name
                    }
                }
                speaker = arrayListOf<String>().apply {
                    clubNotice.speaker.forEach {
                        add(it.uid)
                    }
                }
                start_time = clubNotice.start_time
                allow_apply = clubNotice.allow_apply
                cover = clubNotice.cover
            }, clubNotice, {
                // After the update succeeds, the notice is fetched again by id. The trailing
                // callback of that fetch clears the draft and opens the share screen with this
                // screen's notice; this branch does not call finish().
                clubNoticePresenter.clubNotice(clubNotice.id, {}, {}) {
                    dismissLoading()
                    DbUtils.getInstance().saveClubNoticeDraft(null)

                    ClubNoticeShareActivity.newInstance(this, ClubNoticeShareActivity.Params().apply {
                        isCreate = false
                        this.clubNotice = this@CreateClubNoticeActivity.clubNotice
                    })
                }
            }) {
                dismissLoading()
            }
        }
    }

    /**
     * Checks run in order: title, speakers, date label, hour label. Only the first failure is
     * reported, and it toasts only when isToast is true. Tag, intro and cover are optional.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (clubNotice.name.isNullOrEmpty()) {
            if (isToast) {
                toast("请填写标题")
            }
            return false
        }
        if (clubNotice.speaker.isNullOrEmpty()) {
            if (isToast) {
                toast("请邀请嘉宾")
            }
            return false
        }
        if (!isEnteredDate(isToast)) {
            return false
        }
        if (findViewById<TextView?>(R.id.tv_start_time_hour)?.text.isNullOrEmpty()) {
            if (isToast) {
                toast("请选择时间")
            }
            return false
        }
        return true
    }

    private fun isEnteredDate(isToast: Boolean): Boolean {
        if (findViewById<TextView?>(R.id.tv_start_time_date)?.text.isNullOrEmpty()) {
            if (isToast) {
                toast("请选择日期")
            }
            return false
        }
        return true
    }

    /**
     * Lazy, so initViewBindClick can attach it to the list on first use.
     */
    internal val speakersAdapter by lazy {
        CreateClubNoticeSpeakersAdapter().apply {
            onItemClickListener = SpeakerItemClickListener(this@CreateClubNoticeActivity)
        }
    }

    /**
     * Thin wrapper so submit() can pass plain success and error lambdas for creating a tag by
     * name.
     */
    private fun createTag(name: String, success: (Tag) -> Unit, error: () -> Unit) {
        createTagPresenter.createTag(CreateTagParams().apply {
            this.name = name
        }, {
            success.invoke(it)
        }) {
            error.invoke()
        }
    }

    /**
     * Built from the creation time, so each screen instance has its own flag for matching
     * friend-search results.
     */
    private val timeFlag = "timeFlag_${System.currentTimeMillis()}"

    internal val coversAdapter by lazy {
        CreateClubNoticeCoversAdapter().apply {
            onItemClickListener = CoverItemClickListener(this@CreateClubNoticeActivity)
        }
    }

    /**
     * Uploads one local file as a single image of type 0; the width and height are stored with the
     * cover, not sent with the upload.
     */
    internal fun uploadCovers(filePath: String, width: Int, height: Int) {
        showLoading()
        FileUploader.upload(1, arrayListOf<ComplexImage>().apply {
            add(ComplexImage().apply {
                type = 0
                local = filePath
            })
        }, false, object : ImageUploadCallback {
            override fun onProgress(progress: Int) {
            }

            override fun onSuccess(uploadedFiles: List<ComplexImage>) {
                // Callback work is posted to the UI thread because it touches views and the
                // adapter.
                runOnUiThread {
                    // The first uploaded file's download URL becomes the cover. isResetCover goes
                    // false so back navigation keeps it, and the list and background show it.
                    val coverUrl = uploadedFiles[0].downloadUrl
                    clubNotice.cover.image.apply {
                        url = coverUrl
                        this.width = width
                        this.height = height
                    }
                    isResetCover = false
                    coversAdapter.setAddCover(coverUrl, width, height)
                    refreshBackground()
                }
            }

            override fun onFailed() {
                runOnUiThread {
                    ToastUtil.toast(R.string.commonUploadFail)
                }
            }

            // The loading shown at the start of the upload is dismissed here, whether the upload
            // succeeded or failed.
            override fun onFinished() {
                runOnUiThread {
                    dismissLoading()
                }
            }
        })
    }

    /**
     * Runs on the main thread for EventBus events, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            // A chosen tag replaces all current tags, so the notice holds one tag at most through
            // this path.
            EventCode.CreateFeedChooseIsLand -> {
                (eventModel.`object`!![0] as? Tag)?.let { tag ->
                    clubNotice.tags.clear()
                    clubNotice.tags.add(tag)
                    refreshTag()
                }
            }
            // Events with no list, or whose first item is not a String, still pass this filter.
            EventCode.ChooseUserByFriends -> {
                // Ignore selections that were requested by another screen
                if (!eventModel.`object`.isNullOrEmpty()
                    && (eventModel.`object`!![0] as? String) != null
                    && (eventModel.`object`!![0] as? String) != timeFlag
                ) {
                    return
                }
                (eventModel.`object`!!.getOrNull(1) as? UserProfile)?.let { user ->
                    clubNotice.speaker.forEach {
                        if (it.uid == user.uid) {
                            return
                        }
                    }
                    clubNotice.speaker.add(
                        GsonUtils.getInstance().fromJson(
                            GsonUtils.getInstance().toJson(user),
                            ClubRoomUserProfile::class.java
                        )
                    )
                    speakersAdapter.setData(clubNotice.speaker)
                    // At 10 speakers the allow-apply switch is forced off and redrawn.
                    if (clubNotice.speaker.size >= 10) {
                        clubNotice.isAllowApply = false
                        refreshAllowApplyBtn()
                    }
                    refreshSubmitBtn()
                }
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // Draft handling applies only to new notices; an existing notice just closes.
        if (clubNotice.id.isNullOrEmpty()) {
            // Automatic defaults the user never touched are cleared first, so they do not make the
            // form look edited and are not saved into a draft.
            if (isResetStartTime) {
                clubNotice.start_time = 0
            }
            if (isResetCover) {
                clubNotice.cover = ClubNotice.Cover()
            }
            // Nothing was edited, so there is no draft worth keeping
            if (clubNotice.name.isNullOrEmpty()
                && clubNotice.intro.isNullOrEmpty()
                && clubNotice.speaker.size <= 1
                && clubNotice.isAllowApply
                && clubNotice.tags.isNullOrEmpty()
                && clubNotice.start_time <= 0
                && clubNotice.cover.image.url.isNullOrEmpty()
            ) {
                DbUtils.getInstance().saveClubNoticeDraft(null)
                super.onBackPressed()
                return
            }
            // Discarding clears the stored draft; keeping saves the current notice, after the
            // resets above, as the draft. Either choice then closes the screen.
            TipsDialog.showTipsDialog(
                this@CreateClubNoticeActivity,
                "是否保留此次编辑？",
                cancel = "不保留",
                cancelCallback = {
                    DbUtils.getInstance().saveClubNoticeDraft(null)
                    super@CreateClubNoticeActivity.onBackPressed()
                },
                ok = "保留",
                okCallback = {
                    DbUtils.getInstance().saveClubNoticeDraft(clubNotice)
                    super@CreateClubNoticeActivity.onBackPressed()
                })
        } else {
            super.onBackPressed()
        }
    }
}
