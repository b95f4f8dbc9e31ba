/*
 * Runs the first profile-setup screen of registration in two steps on one layout, switched by
 * whether the nickname panel is visible. In step one the user picks an avatar image and a
 * background colour pair. The image is uploaded, either as-is for GIFs or after a 540×540 JPEG
 * crop, and each change is written into the shared `registerInfo` object. Pressing the button then
 * animates into step two, where a nickname is entered. Pressing it again copies those fields into
 * the stored profile, saves it through the presenter, re-fetches it and opens the main screen.
 * `refreshViewAvatar` and `refreshBtnNext` are called after every change to re-sync the preview
 * and the button state.
 */
package com.rentevio.android.ui.module.login.activity

import com.rentevio.android.ui.extensions.islandPath
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.data.model.RegisterInfo
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.user.adapter.UserBackgroundColorAdapter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.GradientColorCircle
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File
import java.io.Serializable

class UserPart1Activity : BaseActivity() {
    /* 启动参数 - start */
    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * `params` may be null; the extra is still put, and the `params` getter below then falls
         * back to an empty `Params`, which in turn makes `registerInfo` use its default.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(
                Intent(context, UserPart1Activity::class.java).putExtra(
                    KEY_PARAMS,
                    params
                )
            )
        }
    }

    class Params : Serializable {
        var registerInfo: RegisterInfo? = null
    }

    /* 启动参数 - end */

    private val params: Params = Params()
        get() = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: field
    /**
     * Resolves to the launcher's `RegisterInfo` when one was passed, otherwise to a single default
     * instance held in the backing field. All edits on this screen go to whichever object this
     * returns.
     */
    internal val registerInfo: RegisterInfo = RegisterInfo.default()
        get() = params.registerInfo ?: field
    val userProfilePresenter: UserProfilePresenter = UserProfilePresenter()
    /**
     * Holds the avatar that came in with `registerInfo`; `initViewData` moves it here and clears
     * the live value, and it is restored only when the storage permission is refused.
     */
    var defaultAvatar: String = ""
    private val backgroundColorAdapter: UserBackgroundColorAdapter by lazy {
        UserBackgroundColorAdapter().apply {
            // A colour tap stores that item's colour list on `registerInfo`, then repaints the
            // avatar border and re-evaluates the button, which in step one depends on a colour
            // being selected.
            setOnItemClickListener(object : UserBackgroundColorAdapter.OnItemClickListener {
                override fun color(position: Int, data: UserBackgroundColorAdapter.Item) {
                    registerInfo.backgroundColor = data.colors
                    refreshViewAvatar()
                    refreshBtnNext()
                }
            })
        }
    }

    override fun initViewBindClick() {
        this.findViewById<FrameLayout>(R.id.layout_avatar)?.click {
            // Only one of the two callbacks runs. On success the gallery opens for a single image,
            // with GIFs allowed and the camera hidden. On failure the incoming default avatar is
            // put back, so the user is not blocked.
            PermissionUtils.storagePermission(activity = this,
                success = {
                    PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .isGif(true)
                        .isCamera(false)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onCancel() {
                            }

                            override fun onResult(result: MutableList<LocalMedia>) {
                                // A cancelled or empty pick leaves the current avatar unchanged.
                                if (result.isEmpty()) {
                                    return
                                }

                                var path = result[0].islandPath
                                try {
                                    val gifFile = File(path)
                                    // GIFs are uploaded untouched because the crop path re-encodes
                                    // to JPEG. If the GIF check throws, the file falls through to
                                    // cropping.
                                    if (FileUtils.isGifFile(gifFile)) {
                                        uploadAvatar(path)
                                        return
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                cropAndSave(path)
                            }
                        })
                },
                fail = {
                    registerInfo.avatar = defaultAvatar
                    refreshViewAvatar()
                    refreshBtnNext()
                    PermissionUtils.galleryPermissionError(this).invoke(it)
                }
            )
        }

        this.findViewById<EditText>(R.id.et_nickname)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Compares the trimmed length with the limit but deletes from the untrimmed
                    // text. With 23 trimmed characters, characters 20–22 are removed, leaving 20.
                    // The deletion fires this watcher again, which then stops because the length
                    // is no longer above 20.
                    val length = s?.textTrim()?.length ?: 0
                    if (length > nicknameLength) {
                        s?.delete(nicknameLength, length)
                        ShakeAndVibrateUtil.defaultShakeAndVibrate(this@UserPart1Activity.findViewById(R.id.et_nickname)!!)
                    }
                    refreshBtnNext()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // Returning true for Enter consumes the key, so it neither inserts a line break nor
            // reaches other handlers.
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_ENTER }
        }

        this.findViewById<FrameLayout>(R.id.btn_gen)?.click {
            // Visibility of the nickname panel is the step flag: visible means step two, where the
            // press submits the profile, and anything else means step one.
            if (this@UserPart1Activity.findViewById<LinearLayout>(R.id.layout_nickname)?.visibility == View.VISIBLE) {
                if (isEnteredName(isToast = true) == false) {
                    return@click
                }
                registerInfo.let {
                    it.nickname = nickname
                    it.gender = 0
                    it.sexualOrientation = 0
                    // default birthday: about 18 years ago
                    it.birthday =
                        System.currentTimeMillis() - (18 * 365 + 5) * 24 * 60 * 60 * 1000L
                }

                userProfilePresenter.run {
                    // Starts from a deep copy of the cached profile so that fields this screen
                    // does not set keep their current values. Only the six fields below are
                    // overwritten, and the birthday is converted from milliseconds to a `yyyyMMdd`
                    // string.
                    this.updateUserProfile(
                        AppToken.getInstance().userProfile.info.getDeepCopy()
                            .also { info ->
                                info.avatar = registerInfo.avatar
                                info.nickname = registerInfo.nickname
                                info.background_color = registerInfo.background_color
                                info.birthday = registerInfo.birthday.dateFormat("yyyyMMdd")
                                info.gender = registerInfo.gender
                                info.sexual_orientation = registerInfo.sexualOrientation
                            }, success = {
                            this.getUserProfile(AppToken.getInstance().uid,
                                success = {
                                    this@UserPart1Activity.findViewById<FrameLayout>(R.id.btn_gen)
                                        ?.run {
                                            // The main screen is opened only after the profile has
                                            // been re-fetched. `finishAllActivity` then closes
                                            // this screen and every other activity tracked by
                                            // `AppManager`.
                                            isEnabled = true
                                        }

                                    MainActivity.newInstance(this@UserPart1Activity)
                                    AppManager.getInstance().finishAllActivity()
                                }
                            )
                        }, error = {
                            this@UserPart1Activity.findViewById<FrameLayout>(R.id.btn_gen)?.run {
                                // On a failed save the user stays on step two with the button
                                // usable again.
                                isEnabled = true
                            }
                        }
                    )
                }
            } else {
                // Step one only lets the button through without an avatar to show this dialog. Its
                // confirm button triggers the avatar click, which runs the same gallery flow as
                // tapping the avatar.
                if (registerInfo.avatar.isNullOrEmpty()) {
                    TipsDialog.showTipsDialog(this,
                        content = "选择一个你喜欢的头像",
                        ok = "立即上传",
                        okCallback = {
                            this@UserPart1Activity.findViewById<FrameLayout>(R.id.layout_avatar)
                                ?.performClick()
                        }
                    )
                    return@click
                }

                this@UserPart1Activity.findViewById<LinearLayout>(R.id.layout_nickname)
                    ?.visibility = View.VISIBLE
                this@UserPart1Activity.findViewById<LinearLayout>(R.id.layout_colors)
                    ?.visibility =
                    View.INVISIBLE
                // The field is made focusable and focused before the keyboard is shown, so typing
                // goes straight into the nickname.
                this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname)?.isFocusable =
                    true
                this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname)
                    ?.isFocusableInTouchMode = true
                this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname)?.requestFocus()
                showSoftKeyboard(this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname))

                // Shrinks the avatar container from 90 dp to 70 dp over 500 ms by rewriting its
                // layout params on every frame.
                ValueAnimator.ofFloat(
                    ScreenUtils.dpToPx(90).toFloat(),
                    ScreenUtils.dpToPx(70).toFloat()
                ).run {
                    duration = 500
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        val params =
                            this@UserPart1Activity.findViewById<FrameLayout>(R.id.layout_avatar)
                                ?.layoutParams
                        params?.height = value.toInt()
                        params?.width = value.toInt()
                        this@UserPart1Activity.findViewById<FrameLayout>(R.id.layout_avatar)
                            ?.layoutParams = params
                    }
                    start()
                }

                // Slides the avatar left while the size animation runs. For a 1080 px wide screen
                // where 70 dp is 210 px, it ends at −540 + 210 = −330 px.
                ValueAnimator.ofFloat(
                    0f,
                    -ScreenUtils.screenWidth / 2f + ScreenUtils.dpToPx(70).toFloat()
                ).run {
                    duration = 500
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        this@UserPart1Activity.findViewById<FrameLayout>(R.id.layout_avatar)
                            ?.translationX = value
                    }
                    start()
                }

                // Fades the nickname panel in from fully transparent over 800 ms, which is longer
                // than the avatar's move.
                ValueAnimator.ofFloat(
                    0f,
                    1f
                ).run {
                    duration = 800
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        this@UserPart1Activity.findViewById<LinearLayout>(R.id.layout_nickname)
                            ?.alpha = value
                    }
                    start()
                }
                this@UserPart1Activity.findViewById<TextView>(R.id.tv_tips)
                    ?.setText("因为戴着面具\n所以更加真实")
                // The panel is now visible, so this call switches the button rule from "a colour
                // is selected" to "a nickname is entered".
                refreshBtnNext()
            }
        }

        this.findViewById<RecyclerView>(R.id.recycler_view_background_color)?.apply {
            layoutManager = GridLayoutManager(this@UserPart1Activity, 6)
            adapter = backgroundColorAdapter
        }
    }

    override fun initViewData() {
        DbHelper.setGuideFloatFeedDetailLike(true)

        // The button starts disabled until `refreshBtnNext` below sees a selection.
        this@UserPart1Activity.findViewById<FrameLayout>(R.id.btn_gen)?.isEnabled = false

        defaultAvatar = registerInfo.avatar
        // The avatar is cleared so that step one requires a fresh pick, with the original kept in
        // `defaultAvatar`.
        registerInfo.avatar = ""
        backgroundColorAdapter.setData(DbHelper.getAppConfig().defaultPassportBackgroundColors.map {
            // Each configured entry is a colour list. Its start is the first value, or 0 when the
            // list is empty; its end is the second value, or the start again. For `[c]`, both
            // start and end are `c`. An item is preselected only when both match the colours on
            // `registerInfo`.
            val startColor = if (!it.isNullOrEmpty()) it[0] else 0
            val endColor = if (!it.isNullOrEmpty() && it.size > 1) it[1] else startColor
            UserBackgroundColorAdapter.Item(it).apply {
                this.selected =
                    startColor == registerInfo.startColor && endColor == registerInfo.endColor
            }
        }.toMutableList())

        refreshViewAvatar()

        this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname)
            ?.setText(registerInfo.nickname)

        refreshBtnNext()
    }

    /**
     * Trimmed text, so a name made only of spaces counts as empty. Returns "" when the field is
     * not found.
     */
    private val nickname: String
        get() = this@UserPart1Activity.findViewById<EditText>(R.id.et_nickname)?.textTrim() ?: ""

    override fun layoutContentResID(): Int {
        return R.layout.activity_user_part_1
    }

    internal fun refreshViewAvatar() {
        // The placeholder depends on whether an avatar URL is set. The tips layout is shown only
        // while no avatar is set.
        val avatarDefaultRes: Int = if (registerInfo.avatar.isNullOrEmpty()) {
            Integer.MAX_VALUE
        } else {
            R.drawable.default_avatar
        }
        findViewById<LinearLayout>(R.id.layout_avatar_tips)?.visibility =
            if (registerInfo.avatar.isNullOrEmpty()) View.VISIBLE else View.GONE

        findViewById<AvatarDoubleColorView>(R.id.view_avatar)!!.setData(
            start = registerInfo.startColorStr,
            end = registerInfo.endColorStr,
            url = registerInfo.avatar,
            border = 4f,
            errorResId = Integer.MAX_VALUE,
            placeholderResId = avatarDefaultRes
        )
    }

    internal fun refreshBtnNext() {
        val nicknameVisible: Boolean =
            findViewById<LinearLayout>(R.id.layout_nickname)?.visibility == View.VISIBLE

        // In step one the button needs at least one selected colour item, and the avatar is
        // checked on the press instead. In step two it needs a non-empty trimmed nickname, checked
        // without a toast.
        val hasChecked: Boolean = if (nicknameVisible) {
            isEnteredName(isToast = false)
        } else {
            (0 until this@UserPart1Activity.backgroundColorAdapter.itemCount).any {
                this@UserPart1Activity.backgroundColorAdapter.getItem(it).selected
            }
        }

        findViewById<FrameLayout>(R.id.btn_gen)?.run {
            isEnabled = hasChecked
        }
        findViewById<FrameLayout>(R.id.btn_gen)?.run {
            // A disabled button is faded to 10% opacity rather than hidden.
            alpha = if (hasChecked) 1.0f else 0.1f
        }
        findViewById<GradientColorCircle>(R.id.view_gen_color_circle)?.run {
            setData(
                start = registerInfo.startColorStr,
                end = registerInfo.endColorStr
            )
        }
    }

    private fun isEnteredName(isToast: Boolean): Boolean {
        // Only shows the toast when called from the button press. The live refresh path passes
        // `isToast = false` so that typing never toasts.
        if (TextUtils.isEmpty(nickname)) {
            if (isToast) {
                toast("名字不能为空")
            }
            return false
        }
        return true
    }

    internal fun cropAndSave(picPath: String) {
        // An empty or missing path returns silently without uploading, so the avatar stays as it
        // was.
        if (picPath.isEmpty()) {
            return
        }
        try {
            if (!File(picPath).exists()) {
                return
            }
            val bitmap = BitmapFactory.decodeFile(picPath)
            val cropped = BitmapUtils.zoomCutBitmap(bitmap, 540, 540)
            // The output name uses the current millisecond time, so each crop writes a new file in
            // the temp folder.
            val targetPath = "${PathUtils.getTempFolder()}${System.currentTimeMillis()}.jpg"
            BitmapUtils.bitmap2Jpeg(cropped, targetPath)
            if (!File(targetPath).exists()) {
                return
            }
            uploadAvatar(targetPath)
        } catch (e: Throwable) {
            uploadAvatar(picPath)
        }
    }

    internal fun uploadAvatar(filePath: String) {
        // The loading indicator is shown here and dismissed only in `onFinished`.
        this.showLoading()
        FileUploader.upload(
            1,
            arrayListOf<ComplexImage>().apply {
                add(ComplexImage().apply {
                    type = 0
                    local = filePath
                })
            },
            false,
            object : ImageUploadCallback {
                override fun onSuccess(data: List<ComplexImage>) {
                    runOnUiThread {
                        // The result is applied on the UI thread because it updates views. Only
                        // the first returned image's download URL is used, since exactly one image
                        // was sent.
                        registerInfo.avatar = data[0].downloadUrl
                        this@UserPart1Activity.refreshViewAvatar()
                        this@UserPart1Activity.refreshBtnNext()
                    }
                }

                override fun onFailed() {
                    // A failed upload only shows a toast; `registerInfo.avatar` keeps its previous
                    // value.
                    ToastUtil.toast(R.string.commonUploadFail)
                }

                override fun onProgress(index: Int) {
                }

                override fun onFinished() {
                    this@UserPart1Activity.dismissLoading()
                }
            }
        )
    }

    /**
     * Declared last but initialised with the instance, so it is already set when the nickname
     * watcher first runs.
     */
    private val nicknameLength = 20
}
