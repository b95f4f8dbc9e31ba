/*
 * Edits a working copy of the profile held by AppToken: banner, avatar, nickname, gender display,
 * birthday, city and intro. It submits the result through UserProfilePresenter. The userProfile
 * property fills itself from AppToken on first read. Every later whole-object assignment goes
 * through its setter, which marks the screen dirty and redraws all views via refreshUI. Image
 * picks are cropped or sent as-is through FileUploader, and the returned URL is written into the
 * profile. Gender and background-colour screens get the profile plus timeFlag and answer through
 * EventBus events that this screen filters by that flag. Submitting first checks the nickname and
 * the age range. Leaving with unsaved changes asks whether to keep them.
 */
package com.rentevio.android.ui.module.user.activity

import com.rentevio.android.ui.extensions.islandPath
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toFile
import androidx.core.widget.NestedScrollView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.reflect.TypeToken
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.uikit.common.util.AndroidBug5497Workaround
import com.rentevio.android.ui.activity.AvatarPickerActivity
import com.rentevio.android.ui.activity.user.SettingUserInfoGenderActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setLinearGradientDrawableBackgroundForProfile
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.PresenterChecker
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.TitleFrameLayout
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.yalantis.ucropisland.UCrop
import java.io.File
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class UserSettingActivity : BaseActivity() {
    /**
     * Registered with the base class in initViewData and detached in onDestroy, so it lives
     * exactly as long as this screen.
     */
    private val userProfilePresenter = UserProfilePresenter()

    /**
     * Default banner dimensions (both 0), used only when the launching intent carries no Params
     * extra.
     */
    private val params = Params()

    /**
     * Unique tag for this screen instance. It is handed to the child screens and checked in
     * eventReceive, so events started from another instance of this screen are ignored.
     */
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()

    /**
     * Starts as a blank profile with an empty uid, which makes the first read swap in AppToken's
     * profile.
     */
    private var userProfile = UserProfile()
        get() {
            // Loading happens lazily here, on whichever read comes first. The non-null assertion
            // throws if AppToken holds no profile at that moment.
            if (field.uid.isEmpty()) {
                // This writes the backing field directly, bypassing the setter, so the initial
                // load neither sets isChanged nor triggers refreshUI.
                field = AppToken.instance.userProfile!!.getDeepCopy()
            }
            return field
        }
        set(value) {
            // Assigning the same object back (userProfile = userProfile) is the idiom used
            // throughout to mark a change and redraw after mutating info in place.
            field = value
            isChanged = true
            refreshUI()
        }

    /**
     * Dirty flag read by onBackPressed. It only ever turns true: through the setter, or through
     * the text watchers when typed text differs from the stored value.
     */
    var isChanged = false

    /**
     * Province names and their city lists are parallel lists: cities[i] holds the cities of
     * provinces[i]. Both are filled once, lazily, by selectCity.
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()

    /**
     * Re-reads the intent extra on every call. A missing extra, or one of another type, yields the
     * default params field.
     */
    private fun resolveParams(): Params {
        return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
    }

    override fun initViewBindClick() {

        AndroidBug5497Workaround.assistActivity(this)

        // The collapsed toolbar keeps the status bar height plus 44dp. For example, a 24dp status
        // bar gives a minimum of 68dp, so the title row stays visible when the header collapses.
        findViewById<CollapsingToolbarLayout>(R.id.layout_collapsing_toolbar)?.apply {
            val h = ScreenUtils.statusBarHeight + ScreenUtils.dpToPx(44)
            minimumHeight = h
        }

        // An empty handler, so taps on the title bar do nothing.
        findViewById<TitleFrameLayout>(R.id.layout_title)?.click {}
        findViewById<ImageView>(R.id.btn_back)?.click {
            onBackPressed()
        }
        (findViewById<ImageView>(R.id.iv_title_avatar))?.alpha = 0f
        findViewById<TextView>(R.id.btn_submit)?.radius(16)
        // Nothing is sent unless the nickname is non-empty and the birthday gives an age between
        // 15 and 75; otherwise isEnteredAll shows a toast.
        findViewById<TextView>(R.id.btn_submit)?.click {
            if (isEnteredAll(true)) {
                updateUserProfile()
            }
        }

        findViewById<TextView>(R.id.btn_edit_banner)?.click {
            chooseBanner()
        }

        // Tapping the avatar opens a bottom menu with two sources: the avatar picker screen, which
        // answers in onActivityResult, and the device gallery.
        findViewById<ImageView>(R.id.iv_avatar)?.click {
            val menuList = ArrayList<MenuDialog.BottomMenuItem>()
            // Passes the current avatar and both gradient colours so the picker can open on the
            // present choice. Its result comes back as the "avatar" extra handled under
            // REQUEST_AVATAR.
            menuList.add(MenuDialog.BottomMenuItem("Island Monster") {
                AvatarPickerActivity.newInstanceForResult(
                    this@UserSettingActivity,
                    userProfile.info.avatar,
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr
                )
            })
            // The gallery branch delivers its result through the callback below, not through
            // onActivityResult.
            menuList.add(MenuDialog.BottomMenuItem("相册") {
                PermissionUtils.galleryPermission(this@UserSettingActivity, {
                    PictureSelector.create(this@UserSettingActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(1)
                        .isGif(true)
                        .isCamera(false)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>) {
                                // A cancelled or empty selection leaves the profile untouched.
                                if (result.isEmpty()) { return }
                                val path = result[0].islandPath
                                // GIFs are uploaded unmodified so they are not flattened by the
                                // crop. If the GIF check throws, control falls through to the crop
                                // path instead.
                                try {
                                    val file = File(path)
                                    if (FileUtils.isGifFile(file)) {
                                        uploadAvatar(path)
                                        return
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Non-GIF images go through cropAndSave, which scales and crops to
                                // 540x540 before uploading.
                                cropAndSave(path)
                            }

                            override fun onCancel() { }

                        })
                }, PermissionUtils.galleryPermissionError(this@UserSettingActivity))
            })

            // The dialog is shown first and given its items afterwards; keep that order when
            // editing.
            val dialog = MenuDialog(it.context)
            dialog.show()
            dialog.setData(menuList)
        }

        findViewById<EditText>(R.id.et_nickname)?.apply {
            // Upper limit, in characters of trimmed text, for the nickname.
            val nicknameLength = 20

            addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // This runs after each edit, and also after the setText in refreshUI, where the
                // text equals the stored nickname and so leaves isChanged alone.
                override fun afterTextChanged(s: Editable?) {
                    // If the trimmed text is too long, the excess is cut from index 20. Deleting
                    // inside afterTextChanged calls this method again, and that second pass finds
                    // the text within the limit. For example, 23 trimmed characters become 20, and
                    // the field shakes.
                    if ((s?.textTrim()?.length ?: 0) > nicknameLength) {
                        s?.delete(nicknameLength, s.textTrim().length)
                        ShakeAndVibrateUtil.defaultShakeAndVibrate(findViewById<EditText>(R.id.et_nickname))
                    }
                    val str = s?.textTrim() ?: ""
                    // Once true, the flag stays true even if the user types the original name
                    // back.
                    isChanged = isChanged || (userProfile.info.nickname != str)
                    userProfile.info.nickname = str
                }
            })
        }

        findViewById<LinearLayout>(R.id.layout_gender)?.click {
            // The gender screen receives this same profile object and the timeFlag. It answers
            // with an EventCode.UserGender event handled in eventReceive.
            val params = SettingUserInfoGenderActivity.Params()
            params.userProfile = userProfile
            params.timeFlag = timeFlag
            SettingUserInfoGenderActivity.newInstance(this, params)
        }

        findViewById<TextView>(R.id.tv_birthday)?.click {
            selectBirthday()
        }

        findViewById<TextView>(R.id.tv_city)?.click {
            selectCity()
        }

        findViewById<EditText>(R.id.et_intro)?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same pattern as the nickname watcher, but without a length cap. The trimmed text is
            // stored straight into info, without going through the setter.
            override fun afterTextChanged(s: Editable?) {
                val str = s?.textTrim() ?: ""
                isChanged = isChanged || (userProfile.info.intro != str)
                userProfile.info.intro = str
            }
        })

        // Both a tap and a focus change collapse the app bar at once, without animation.
        findViewById<EditText>(R.id.et_intro)?.click {
            findViewById<AppBarLayout>(R.id.layout_app_bar)?.setExpanded(false, false)
        }

        findViewById<EditText>(R.id.et_intro)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<AppBarLayout>(R.id.layout_app_bar)?.setExpanded(false, false)
        }

        // The background colour screen answers with an EventCode.UserBackgroundColor event
        // carrying the same timeFlag.
        findViewById<TextView>(R.id.btn_select_background_color)?.click {
            val params = UserBackgroundColorActivity.Params()
            params.userProfile = userProfile
            params.timeFlag = timeFlag
            UserBackgroundColorActivity.newInstance(this, params)
        }
    }

    override fun initViewData() {
        // The presenter is registered before the first refreshUI, and that first read of
        // userProfile loads the AppToken copy.
        addPresenters(userProfilePresenter)

        refreshUI()
    }

    /**
     * Rewrites every view from userProfile. It runs on each setter assignment, so a single city or
     * birthday wheel change also resets the nickname and intro text.
     */
    private fun refreshUI() {

        // The gradient uses the profile's end colour first and start colour second.
        findViewById<NestedScrollView>(R.id.layout_content)?.setLinearGradientDrawableBackgroundForProfile(
            userProfile.info.endColorInt,
            userProfile.info.startColorInt
        )

        // The banner frame's ratio comes from the launch Params; with no extra it gets 0 by 0.
        findViewById<FixedRatioFrameLayout>(R.id.layout_banner)?.setRatio(
            resolveParams().bannerWidth,
            resolveParams().bannerHeight
        )
        findViewById<ImageView>(R.id.iv_banner)?.setImage(
            ImageThumbnailUtils.passportBanner(userProfile.info.banner),
            placeholderResId = R.drawable.shape_drawable_black
        )

        (findViewById<ImageView>(R.id.iv_title_avatar))?.setImage(userProfile.info.avatar,
            true,
            errorResId = R.drawable.default_avatar,
            placeholderResId = R.drawable.default_avatar
        )

        findViewById<ImageView>(R.id.iv_avatar)?.setImage(
            userProfile.info.avatar,
            true,
            errorResId = R.drawable.default_avatar,
            placeholderResId = R.drawable.default_avatar
        )

        // setText fires the nickname watcher. Because the text matches the stored value, it causes
        // no false change.
        findViewById<EditText>(R.id.et_nickname)?.setText(userProfile.info.nickname)

        showSex()

        // Birthday is shown from the millisecond field as yyyy-MM-dd.
        findViewById<TextView>(R.id.tv_birthday)?.text = userProfile.info.birthdayTimeMillis.dateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_city)?.text = userProfile.info.city
        findViewById<EditText>(R.id.et_intro)?.setText(userProfile.info.intro)
    }

    /**
     * Resets both halves of the gender line, so showSex only has to switch on the parts that
     * apply.
     */
    private fun hideAllSex() {
        findViewById<TextView>(R.id.sex1Text)?.visibility = View.GONE
        findViewById<ImageView>(R.id.sex1Icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.sexLove)?.visibility = View.GONE

        findViewById<TextView>(R.id.sex2Text)?.visibility = View.GONE
        findViewById<ImageView>(R.id.sex2Icon)?.visibility = View.GONE
    }

    /**
     * The line has two halves: own gender (sex1) and orientation (sex2). Each half shows either an
     * icon or a text placeholder.
     */
    private fun showSex() {
        hideAllSex()

        // When both values are secret, only the first text placeholder shows, and the connector
        // icon stays hidden.
        when {
            userProfile.info.isGenderSecret && userProfile.info.isSexualOrientationSecret -> {
                findViewById<TextView>(R.id.sex1Text)?.visibility = View.VISIBLE
            }
            else -> {
                // Otherwise the sexLove icon joins the two halves. If a value matches none of the
                // branches below, that half stays fully hidden.
                findViewById<ImageView>(R.id.sexLove)?.visibility = View.VISIBLE

                when {
                    userProfile.info.isGenderSecret -> {
                        findViewById<ImageView>(R.id.sex1Icon)?.visibility = View.GONE

                        findViewById<TextView>(R.id.sex1Text)?.visibility = View.VISIBLE
                    }
                    userProfile.info.isGenderMale -> {
                        findViewById<ImageView>(R.id.sex1Icon)?.setImageResource(R.drawable.gender_male)
                        findViewById<ImageView>(R.id.sex1Icon)?.visibility = View.VISIBLE

                        findViewById<TextView>(R.id.sex1Text)?.visibility = View.GONE
                    }
                    userProfile.info.isGenderFemale -> {
                        findViewById<ImageView>(R.id.sex1Icon)?.setImageResource(R.drawable.gender_female)
                        findViewById<ImageView>(R.id.sex1Icon)?.visibility = View.VISIBLE

                        findViewById<TextView>(R.id.sex1Text)?.visibility = View.GONE
                    }
                }

                when {
                    // Orientation adds a fourth case, "both", with its own icon.
                    userProfile.info.isSexualOrientationSecret -> {
                        findViewById<ImageView>(R.id.sex2Icon)?.visibility = View.GONE

                        findViewById<TextView>(R.id.sex2Text)?.visibility = View.VISIBLE
                    }
                    userProfile.info.isSexualOrientationMale -> {
                        findViewById<ImageView>(R.id.sex2Icon)?.setImageResource(R.drawable.gender_male)
                        findViewById<ImageView>(R.id.sex2Icon)?.visibility = View.VISIBLE

                        findViewById<TextView>(R.id.sex2Text)?.visibility = View.GONE
                    }
                    userProfile.info.isSexualOrientationFemale -> {
                        findViewById<ImageView>(R.id.sex2Icon)?.setImageResource(R.drawable.gender_female)
                        findViewById<ImageView>(R.id.sex2Icon)?.visibility = View.VISIBLE

                        findViewById<TextView>(R.id.sex2Text)?.visibility = View.GONE
                    }
                    userProfile.info.isSexualOrientationBoth -> {
                        findViewById<ImageView>(R.id.sex2Icon)?.setImageResource(R.drawable.userprofile_sextwo)
                        findViewById<ImageView>(R.id.sex2Icon)?.visibility = View.VISIBLE

                        findViewById<TextView>(R.id.sex2Text)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Banner selection needs storage permission. On denial it uses the gallery error handler.
     */
    private fun chooseBanner() {
        PermissionUtils.storagePermission(this@UserSettingActivity, {
            PictureSelector.create(this@UserSettingActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .isGif(true)
                .isCamera(false)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // An empty result is ignored. GIF banners are uploaded directly, with no
                        // crop step.
                        if (result.isEmpty()) { return }
                        val path = result[0].islandPath
                        if (FileUtils.isGifFile(File(path))) {
                            updateBanner(path)
                            return
                        }
                        // The crop output path is named from the current time in milliseconds in
                        // the temp folder, so repeated picks do not overwrite each other.
                        val cropPath = PathUtils.getTempFolder() + System.currentTimeMillis() + ".jpg"
                        val uriCrop = Uri.fromFile(File(cropPath))
                        val options = UCrop.Options()
                        options.setAllowedGestures(1, 1, 1)
                        options.withAspectRatio(1f, 1f)
                        options.withMaxResultSize(540, 540)
                        options.setFreeStyleCropEnabled(false)
                        options.setHideControls(true)
                        // Cropping runs as a separate activity. Its result comes back to
                        // onActivityResult under REQUEST_CHOOSE_BACKGROUND, which uploads the
                        // output file through updateBanner.
                        UCrop.of(path, Uri.fromFile(File(path)), uriCrop).withOptions(options).start(this@UserSettingActivity, REQUEST_CHOOSE_BACKGROUND)
                    }

                    override fun onCancel() { }

                })
        }, PermissionUtils.galleryPermissionError(this))
    }

    /**
     * Uploads one local image. On success it stores the first returned download URL as the banner
     * and reassigns the profile, which sets isChanged and redraws.
     */
    fun updateBanner(filePath: String) {
        showLoading()
        // The upload list holds exactly one ComplexImage, with type 0 and the local path.
        FileUploader.upload(1, arrayListOf<ComplexImage>().apply {
            ComplexImage().apply {
                type = 0
                local = filePath
            }.run {
                add(this)
            }

        } , false, object : ImageUploadCallback {
            override fun onSuccess(data: List<ComplexImage>) {
                // Each callback hops to runOnUiThread, so profile and view updates happen on the
                // main thread whatever thread the uploader calls back on.
                runOnUiThread {
                    userProfile.run {
                        // Only data[0] is read, matching the single-item upload list.
                        info.banner = data[0].downloadUrl
                        this@UserSettingActivity.userProfile = this
                    }
                }
            }

            // A failure only shows a toast; the banner keeps its previous value.
            override fun onFailed() {
                runOnUiThread {
                    ToastUtil.toast(R.string.commonUploadFail)
                }
            }

            override fun onProgress(index: Int) { }

            // The loading indicator opened at the start of the upload is closed here, not in
            // onSuccess or onFailed.
            override fun onFinished() {
                runOnUiThread {
                    dismissLoading()
                }
            }

        })
    }

    /**
     * A null, empty or missing path returns silently, with no upload and no message.
     */
    fun cropAndSave(filePath: String?) {
        if (filePath.isNullOrEmpty()) {
            return
        }

        try {
            // The early return inside also exits cropAndSave itself, not just the lambda.
            File(filePath).also {
                if (!it.exists()) { return }
            }
            val bitmap = BitmapFactory.decodeFile( filePath)

            // The decoded bitmap is scaled and cut to 540x540, then written as a JPEG to a
            // time-named temp file.
            val cropBitmap = BitmapUtils.zoomCutBitmap(bitmap, 540, 540)
            val cropPath = PathUtils.getTempFolder() + System.currentTimeMillis() + ".jpg"

            BitmapUtils.bitmap2Jpeg(cropBitmap, cropPath)

            // If the JPEG was not written, the method stops without uploading anything.
            File(cropPath).also {
                if (!it.exists()) { return }
            }

            uploadAvatar(cropPath)
        } catch (t: Throwable) {
            // Any throwable during decode, crop or write falls back to uploading the original,
            // uncropped file.
            uploadAvatar(filePath)
        }

    }

    /**
     * Same upload flow as updateBanner, but the returned URL is stored as the avatar.
     */
    fun uploadAvatar(filePath: String) {
        showLoading()
        FileUploader.upload(1, arrayListOf<ComplexImage>().apply {
            ComplexImage().apply {
                type = 0
                local = filePath
            }.run {
                add(this)
            }

        } , false, object : ImageUploadCallback {
            // The new avatar URL replaces info.avatar, and the setter redraws both avatar views.
            override fun onSuccess(data: List<ComplexImage>) {
                runOnUiThread {
                    userProfile.run {
                        info.avatar = data[0].downloadUrl
                        this@UserSettingActivity.userProfile = this
                    }
                }
            }

            override fun onFailed() {
                runOnUiThread {
                    ToastUtil.toast(R.string.commonUploadFail)
                }
            }

            override fun onProgress(index: Int) { }

            override fun onFinished() {
                runOnUiThread {
                    dismissLoading()
                }
            }

        })
    }

    /**
     * Opens a year/month/day wheel. Each wheel movement writes the date into the profile
     * immediately; the OK button only closes the picker.
     */
    private fun selectBirthday() {
        val selectedDate = Calendar.getInstance()
        // The wheel opens on the stored birthday.
        selectedDate.time = Date(userProfile.info.birthdayTimeMillis)
        //起始日期
        val startDate = Calendar.getInstance()
        // Calendar.set takes a zero-based month, so (1950, 0, 1) is 1 January 1950.
        startDate.set(1950, 0, 1)

        //结束日期
        val y = TimeUtils.getYear(System.currentTimeMillis())
        // The minus one converts to the zero-based month that Calendar.set expects.
        val m = TimeUtils.getMonth(System.currentTimeMillis()) - 1
        // The day comes from the time 24 hours ago (86400 * 1000 ms), so the range ends at
        // yesterday rather than today.
        val d = TimeUtils.getDay(System.currentTimeMillis() - 86400 * 1000L)
        val endDate = Calendar.getInstance()
        endDate.set(y, m, d)

        // The picker is declared before it is built so the layout callback can capture it and
        // dismiss it.
        var picker: TimePickerView? = null;
        picker = TimePickerBuilder(this) { date, v ->

        }
            .setDate(selectedDate)
            .setRangDate(startDate,endDate)
            .setLayoutRes(R.layout.popupwindow_userprofile_settinguserinfo_selectage
            ) { v ->
                v.findViewById<ImageView>(R.id.okImageView).setOnClickListener {
                    // The builder's select callback is empty, so this button only closes the
                    // wheel; the value was already stored by the change listener.
                    picker?.dismiss()
                }
            }
            .setTimeSelectChangeListener {
                // Birthday is stored as a yyyyMMdd string, the same format isEnteredBirthday
                // parses.
                userProfile.info.birthday = it.time.dateFormat("yyyyMMdd")
                // Reassigning marks the profile changed and refreshes the birthday text.
                this@UserSettingActivity.userProfile = userProfile
            }
            .setBgColor(ResourceUtils.getColor(R.color._1A1A1A))                        //滚轮背景颜色
            .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))             //选中文本的颜色值
            .setTextColorOut(ResourceUtils.getColor(R.color.white_50))                //非选中文本的颜色
            .isAlphaGradient(true)            //以透明度渐变选中文本和非选中文本
            .setDividerColor(ResourceUtils.getColor(R.color.black))                   //分割线的颜色
            .setContentTextSize(22)                //刻度文字大小
            .setType(booleanArrayOf(true, true, true, false, false, false))         //只显示年月日
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(1.6f)         //分割线之间的文字上下间距
            .setTextXOffset(0,0,0,40,0,-40)
            .isCenterLabel(false)
            .build()

        // By this point build() has set picker, so the assertion does not throw.
        picker!!.show()
    }

    /**
     * Shows a two-level province/city wheel that starts on the user's current city and writes each
     * new selection into the profile.
     */
    private fun selectCity() {
        // The asset is parsed only on the first call; later calls reuse the filled lists.
        if (provinces.isEmpty()) {
            try {
                // The JSON is an object whose keys are provinces and whose values are arrays of
                // city names. Each key and its array are appended together, keeping the two lists
                // aligned.
                val jsonData = JSONObject(FileUtils.readFileByAssets(this, "address/city.json"))
                val it = jsonData.keys()
                while (it.hasNext()) {
                    val province = it.next()
                    provinces.add(province.toString())
                    cities.add(GsonUtils.instance.fromJson(jsonData.getJSONArray(province.toString()).toString(), object:
                        TypeToken<ArrayList<String>>(){
                    }.type)!!)
                }
            } catch (t: Throwable) {
                // On a read or parse failure the error is logged, a toast is shown, and no picker
                // opens.
                LogUtils.e(t)
                toast("解析City失败")
                return
            }
        }

        // If the stored city is not found, the wheel starts at 0,0.
        var province = 0
        var city = 0
        val userCity = userProfile.info.city
        // The labelled break stops at the first match across all provinces. For example, a city at
        // cities[2][5] selects province 2, city 5.
        search@ for (provinceI in provinces.indices) {
            for (cityI in cities[provinceI].indices) {
                val cityName = cities[provinceI][cityI]
                if (cityName == userCity) {
                    province = provinceI
                    city = cityI
                    break@search
                }
            }
        }

        // Declared before it is built so the layout callback can capture it for dismissal.
        var addressPicker: OptionsPickerView<String>? = null
        addressPicker = OptionsPickerBuilder(this) { option1: Int, option2: Int, option3: Int, v: View? ->

        }
        .setLayoutRes(R.layout.popupwindow_userprofile_settinguserinfo_select_address
        ) { v ->
            v?.findViewById<View>(R.id.okImageView)?.click {
                addressPicker?.dismiss()
            }
        }
        .setOptionsSelectChangeListener { option1: Int, option2: Int, option3: Int ->
            try {
                // option1 and option2 index provinces and cities directly. An out-of-range pair is
                // caught and printed, and the profile is left as it was.
                userProfile.info.city = cities[option1][option2]
                this@UserSettingActivity.userProfile = userProfile
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        .setSelectOptions(province,city)
        .setBgColor(ResourceUtils.getColor(R.color._1A1A1A))                        //滚轮背景颜色
        .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))             //选中文本的颜色值
        .setTextColorOut(ResourceUtils.getColor(R.color.white_50))                //非选中文本的颜色
        .isAlphaGradient(true)            //以透明度渐变选中文本和非选中文本
        .setDividerColor(ResourceUtils.getColor(R.color.black))                   //分割线的颜色
        .setContentTextSize(22)                //刻度文字大小
        .setLabels("", "", "")
        .setLineSpacingMultiplier(1.6f)         //分割线之间的文字上下间距
        .setTextXOffset(0,0,0)
        .isCenterLabel(false)
        .build<String>()
        .also {
            // The picker gets the parallel lists and then shows.
            it.setPicker(provinces, cities)
            it.show()
        }
    }

    /**
     * Checks the nickname first, so only one toast appears when both checks would fail.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (!isEnteredName(isToast)) { return false }
        if (!isEnteredBirthday(isToast)) { return false }
        return true
    }

    private fun isEnteredName(isToast: Boolean): Boolean {
        if (TextUtils.isEmpty(userProfile.info.nickname)) {
            if (isToast) {
                toast("名字不能为空")
            }
            return false
        }
        return true
    }

    /**
     * Age is computed from the yyyyMMdd birthday. Ages 15 to 75 inclusive pass: 14 and 76 are
     * rejected, 15 and 75 are accepted.
     */
    private fun isEnteredBirthday(isToast: Boolean): Boolean {
        val age = TimeUtils.getAge(userProfile.info.birthday.dateFormat("yyyyMMdd"))
        if (age < 15) {
            if (isToast) {
                toast("暂不开放该年龄段注册，\n这里现在还不太适合你")
            }
            return false
        } else if (age > 75) {
            if (isToast) {
                toast("暂不开放该年龄段注册，\n现实世界更需要花时间去经营")
            }
            return false
        }
        return true
    }

    /**
     * Sends info to the presenter. On success it closes the screen; on error it only clears the
     * loading indicator, leaving the edits in place.
     */
    private fun updateUserProfile() {
        // When the checker returns false, nothing is shown and no request is made.
        if (!PresenterChecker.instance.updatePassport()) {
            return
        }
        showLoading()
        userProfilePresenter.updateUserProfile(userProfile.info, success = {
            dismissLoading()
            toast("成功")
            finish()
        }, error = {
            dismissLoading()
        })
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_user_setting
    }

    /**
     * Handles two request codes on RESULT_OK (banner crop and avatar picker) and logs crop errors.
     * Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The cropped banner path is read from the crop output URI and uploaded, behind a
                // storage permission check.
                if (requestCode == REQUEST_CHOOSE_BACKGROUND) {
                    PermissionUtils.storagePermission(this, {
                        if (data != null) {
                            UCrop.getOutput(data)?.toFile()?.path?.also { updateBanner(it) }
                        }
                    }, PermissionUtils.galleryPermissionError(this))
                } else if (requestCode == REQUEST_AVATAR && data != null) {
                    // A missing extra becomes an empty avatar string, and that still replaces the
                    // current avatar and marks a change.
                    val avatar = data.getStringExtra("avatar") ?: ""
                    userProfile.run {
                        info.avatar = avatar
                        this@UserSettingActivity.userProfile = this
                    }
                }
            }
            // Crop errors are logged only; the user sees nothing.
            UCrop.RESULT_ERROR -> {
                if (data != null) {
                    val error = UCrop.getError(data)
                    if (error != null) {
                        LogUtils.e(error)
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, so the setter's refreshUI can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.SearchSchool -> {
                // Payload layout: element 0 is the timeFlag string, and element 1 is the value. A
                // null payload becomes an empty array, whose flag "" never matches timeFlag.
                val param = eventModel.`object` ?: arrayOf<Any>()
                val flag: String = param.getOrNull(0)?.let {
                    if (it is String) {
                        it
                    } else {
                        null
                    }
                } ?: ""
                // Events for another screen instance stop here.
                if (flag != timeFlag) { return }
                userProfile.run {
                    // If element 1 is a String, it is stored. If element 1 exists but is not a
                    // String, the handler returns unchanged. If the array has only the flag, the
                    // field is cleared to "". For example, [flag] gives "", and [flag, 5] changes
                    // nothing.
                    info.university = param.getOrNull(1)?.let {
                        if (it is String) {
                            it
                        } else {
                            null
                        }
                    } ?: if (param.size > 1) return else ""
                    // Reassigning marks the change and redraws.
                    this@UserSettingActivity.userProfile = this
                }
            }
            EventCode.UserBackgroundColor -> {
                val param = eventModel.`object` ?: arrayOf<Any>()
                val flag: String = param.getOrNull(0)?.let {
                    if (it is String) {
                        it
                    } else {
                        null
                    }
                } ?: ""
                if (flag != timeFlag) { return }
                userProfile.run {
                    // Same three-way rule as the university case, applied to background_color.
                    info.background_color = param.getOrNull(1)?.let {
                        if (it is String) {
                            it
                        } else {
                            null
                        }
                    } ?: if (param.size > 1) return else ""
                    this@UserSettingActivity.userProfile = userProfile
                }
            }
            EventCode.UserGender -> {
                val param = eventModel.`object` ?: arrayOf<Any>()
                val flag: String = param.getOrNull(0)?.let {
                    if (it is String) {
                        it
                    } else {
                        null
                    }
                } ?: ""
                if (flag != timeFlag) { return }
                // A gender event carries a whole UserProfile. Anything else at index 1 ends the
                // handler without change.
                val userProfile = param.getOrNull(1)?.let {
                    if (it is UserProfile) {
                        it
                    } else {
                        null
                    }
                } ?: return
                // The received object replaces the working copy outright, rather than having
                // fields merged.
                this.userProfile = userProfile
            }
            else -> {}
        }
    }

    /**
     * The presenter is detached before the base class tears down.
     */
    override fun onDestroy() {
        userProfilePresenter.detachView()
        super.onDestroy()
    }

    /**
     * Without changes this is a plain back press. With changes, a dialog asks whether to keep the
     * edit.
     */
    override fun onBackPressed() {
        if (isChanged) {
            // "不保留" (discard) runs the normal back press. "保留" (keep) clicks submit, which runs
            // validation and the upload. The screen then closes only if the update succeeds.
            TipsDialog.showTipsDialog(
                this@UserSettingActivity,
                "是否保留此次编辑",
                false,
                "不保留",
                0, { super.onBackPressed() },
                "保留",
                okCallback = {
                    findViewById<TextView>(R.id.btn_submit)?.performClick()
                }

            )
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Intent extra key shared by newInstance and resolveParams.
         */
        private const val KEY_PARAMS = "params"

        /**
         * params may be null. resolveParams then falls back to the default instance.
         */
        fun newInstance(context: Context, params: Params? = null) {
            val activityIntent = Intent(context, UserSettingActivity::class.java)
            // A null params still puts the key. resolveParams' safe cast turns that into the
            // default instance.
            activityIntent.putExtra(KEY_PARAMS, params)
            context.startActivity(activityIntent)
        }
    }

    /**
     * Launch options: the banner width and height used as the banner frame's ratio.
     */
    class Params : Serializable {
        var bannerWidth: Int = 0
        var bannerHeight: Int = 0
    }
}
