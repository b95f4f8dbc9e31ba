/*
 * Shows a user's profile card screen and turns the card into a JPEG image, either to share it or
 * to hand its file path back to whoever opened the screen. `newInstance` puts a `Params` into the
 * launch intent and keeps the caller's callback in the companion object, so all instances share
 * that one callback. `initViewData` either renders the profile it already has or fetches it.
 * `refreshUserProfileContent` fills the header and the card and then calls `shareProfile`, which
 * draws the QR code. In `forResult` mode, `shareProfile` clicks `btn_my_visiting_card` after 500
 * ms; that click snapshots `view_share_layout`, passes the file path to the callback and finishes
 * the screen.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.SharePopupActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setLinearGradientDrawableBackgroundForProfile
import com.rentevio.android.ui.mvp.ShareProfilePresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.QRCodeUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_user_visiting_card.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
*    我的 -- 群名片 页
 */
class UserVisitingCardActivity : BaseActivity() {
    /**
     * Starts with an empty profile, so until a profile with a uid is stored, the getter below
     * falls back to the profile in the launch `Params`.
     */
    private var storedProfile: UserProfile = UserProfile()
    /**
     * Reading returns the `Params` profile while the stored uid is null or empty, and the stored
     * profile after that. Writing stores the value and re-renders every view, so assigning a
     * fetched profile is enough to refresh the screen.
     */
    private var userProfile: UserProfile
        get() = when {
            storedProfile.uid.isNullOrEmpty() -> resolveParams().userProfile
            else -> storedProfile
        }
        set(value) {
            storedProfile = value
            refreshUserProfileContent()
        }

    private val userProfilePresenter = UserProfilePresenter()
    private val shareProfilePresenter = ShareProfilePresenter()

    /**
     * Sent as a serializable intent extra. `forResult` turns on the hidden, auto-generate mode.
     * `userProfile` is read from `AppToken.instance` when each `Params` is constructed, not when
     * it is used.
     */
    class Params : Serializable {
        var forResult = false
        var userProfile: UserProfile = AppToken.instance.userProfile
    }

    companion object {
        private const val KEY_PARAMS = "params"

        // 以 forResult 方式打开时，名片图片生成后的回调
        private var callback: (String) -> (Unit) = {}
        /**
         * The callback is stored in the companion object, not in the intent. If a second screen is
         * launched before the first finishes, the second one's callback replaces the first one's.
         */
        fun newInstance(context: Context, params : Params = Params(),callback : (String)->Unit = {}) {
            this.callback = callback
            context.startActivity(Intent(context, UserVisitingCardActivity::class.java)
                .putExtra(KEY_PARAMS, params))
        }
    }

    /**
     * Fallback used when the intent carries no `Params`, so its profile is the `AppToken` profile
     * at the time this activity was constructed.
     */
    private val params = Params()
    private fun resolveParams(): Params {
        val serializable = intent.getSerializableExtra(KEY_PARAMS)
        // `as?` gives null for a missing extra or an extra of another type, and the fallback
        // `params` is used in either case.
        return (serializable as? Params) ?: params
    }

    /**
     * In `forResult` mode the window background is transparent, and `initViewData` also hides the
     * content, so the user sees only the loading indicator.
     */
    override fun backgroundColor() = if (resolveParams().forResult) R.color.transparent else R.color.background

    override fun layoutContentResID() = R.layout.activity_user_visiting_card

    override fun initViewBindClick() {
        btn_back?.click {
            finish()
        }

        btn_search_user?.click {
            UserSearchByPIdActivity.newInstance(it.context)
        }

        // Copies the island id shown in `tv_pid` to the system clipboard.
        layout_pid?.click {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.text = userProfile.islandId
            ToastUtil.toast("已复制到粘贴板")
        }

        // 我的群名片
        btn_my_visiting_card?.click {
            // Renders the shareable card view into a bitmap; the same call is used in
            // `shareImage`.
            val bitmap = ShareUtils.getShareBitmap(view_share_layout, 0)
            // 临时存储
            val newFilePath = PathUtils.tempFolder + System.currentTimeMillis()
            // The file name is the current time in milliseconds, so each tap writes a new file in
            // the temp folder.
            BitmapUtils.bitmap2Jpeg(bitmap, newFilePath)
            // 判断是否跳转分享页，即是否是其它页调用 “我的群名片界面”
            if (resolveParams().forResult) {
                // 回调
                UserVisitingCardActivity.callback.invoke(newFilePath)
                // Clearing the callback right after invoking it means the caller gets the path
                // only once, even if the button fires again before the screen closes; `finish`
                // clears it again anyway.
                callback = {}
                // 关闭自己
                finish()
            } else {
                // 分享群名片
                val shareParams = SharePopupActivity.Params()
                shareParams.image = newFilePath
                shareParams.download = true
                // Opens the share popup with the saved image and `download` set to true.
                SharePopupActivity.newInstance(this, shareParams)
            }
        }

        // 微信朋友圈
        btn_share_weixin_circle?.radius(   4)
        // Each platform button sends a fresh snapshot of the same card through `shareImage`;
        // `onResume` decides which buttons are visible.
        btn_share_weixin_circle?.click {
            shareImage(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        // 微信
        btn_share_weixin?.radius(   4)
        btn_share_weixin?.click {
            shareImage(SHARE_MEDIA.WEIXIN)
        }
        // qq
        btn_share_qq?.radius(   4)
        btn_share_qq?.click {
            shareImage(SHARE_MEDIA.QQ)
        }
        // 新浪微博
        btn_share_sina?.radius(   4)
        btn_share_sina?.click {
            shareImage(SHARE_MEDIA.SINA)
        }

        // Runs on the main thread after 100 ms so the containers have been measured first. Run
        // earlier, `measuredWidth` would be 0 and every avatar width and margin would come out as
        // 0.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // 延迟显示，定时器
            delay(100)

            /**
             * 设置头像相关控件的大小
             */
            layout_avatar?.run {
                // Example: with a width of 300, `oneWidth` is 100 and `subWidth` is 25. The front
                // avatar is 200 wide. The others are 170, 150, 130 and 110 wide, with left margins
                // of 55, 100, 145 and 190. Their right edges fall at 200, 225, 250, 275 and 300,
                // so each layer reaches `subWidth` further right, and the last one ends exactly at
                // the container width.
                val oneWidth = measuredWidth / 3
                val subWidth = oneWidth / 4

                val avatar_1_width = 2 * oneWidth
                layout_avatar_1?.run {
                    layoutParams?.let {
                        // Casts to `FrameLayout.LayoutParams`, so the avatar views must sit in a
                        // `FrameLayout`, or this throws. Assigning `layoutParams` back makes the
                        // view lay out again with the new size.
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_1_width
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }

                val avatar_2_width = (0.85 * avatar_1_width).toInt()
                layout_avatar_2?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_2_width
                            leftMargin = (avatar_1_width - avatar_2_width + subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }

                val avatar_3_width = (0.75 * avatar_1_width).toInt()
                layout_avatar_3?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_3_width
                            leftMargin = (avatar_1_width - avatar_3_width + 2 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }


                val avatar_4_width = (0.65 * avatar_1_width).toInt()
                layout_avatar_4?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_4_width
                            leftMargin = (avatar_1_width - avatar_4_width + 3 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }


                val avatar_5_width = (0.55 * avatar_1_width).toInt()
                layout_avatar_5?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_5_width
                            leftMargin = (avatar_1_width - avatar_5_width + 4 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }
                // Makes `Unit` the value of the `run` block no matter what the last `let` returns.
                Unit
            }

            /**
             * 设置群名片用户头像相关控件的大小
             */
            layout_visiting_card_user_content_avatar?.run {
                // Applies the same stacked-avatar geometry to the card copy, which is the part
                // captured in the snapshot; the worked example above holds here too.
                val oneWidth = measuredWidth / 3
                val subWidth = oneWidth / 4

                val avatar_1_width = 2 * oneWidth
                layout_visiting_card_user_content_avatar_1?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_1_width
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }

                val avatar_2_width = (0.85 * avatar_1_width).toInt()
                layout_visiting_card_user_content_avatar_2?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_2_width
                            leftMargin = (avatar_1_width - avatar_2_width + subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }

                val avatar_3_width = (0.75 * avatar_1_width).toInt()
                layout_visiting_card_user_content_avatar_3?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_3_width
                            leftMargin = (avatar_1_width - avatar_3_width + 2 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }

                val avatar_4_width = (0.65 * avatar_1_width).toInt()
                layout_visiting_card_user_content_avatar_4?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_4_width
                            leftMargin = (avatar_1_width - avatar_4_width + 3 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }


                val avatar_5_width = (0.55 * avatar_1_width).toInt()
                layout_visiting_card_user_content_avatar_5?.run {
                    layoutParams?.let {
                        layoutParams = (it as FrameLayout.LayoutParams).apply {
                            width = avatar_5_width
                            leftMargin = (avatar_1_width - avatar_5_width + 4 * subWidth)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }
                Unit
            }

        })

    }

    /**
     * The presenters are registered before any request is made. A profile that already has an
     * island id is drawn at once; otherwise it is fetched by uid.
     */
    override fun initViewData() {
        addPresenters(userProfilePresenter, shareProfilePresenter)
        if (!userProfile.islandId.isNullOrEmpty()) {
            refreshUserProfileContent()
        } else fetchUserProfile()

        // In `forResult` mode the loading indicator shows while the card is built in the
        // background; `finish` dismisses it.
        if (resolveParams().forResult) {
            showLoading()
            layout_activity_content?.alpha = 0f
        }
    }

    /**
     * Fills both the header and the card from `userProfile`. It ends by calling `shareProfile`, so
     * each refresh sends a new share request and, in `forResult` mode, schedules another
     * auto-click.
     */
    private fun refreshUserProfileContent() {
        tv_pid?.text = userProfile.islandId.toString()
        // 当前用户头像
        val avatar  = userProfile.info.avatarBePng
        // 身份头像
        iv_avatar_5?.alpha = 0.4f
        // All five layers show the same avatar. Their alpha rises from 0.4 on the back layer to 1
        // on the front, so the stack fades toward the back.
        iv_avatar_5?.setImage(avatar, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_avatar_4?.alpha = 0.5f
        iv_avatar_4?.setImage(avatar, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_avatar_3?.alpha = 0.6f
        iv_avatar_3?.setImage(avatar, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_avatar_2?.alpha = 0.7f
        iv_avatar_2?.setImage(avatar, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)

        // 当前用户头像
        iv_avatar_1?.alpha = 1f
        iv_avatar_1?.setImage(avatar, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)

        // 用户昵称
        val nickname = userProfile.info.nickname.toString()
        val spnNickname = SpannableString(nickname)
        // One `SpannableString` is built here and set on both nickname views.
        tv_nickname?.setText(spnNickname, TextView.BufferType.SPANNABLE)

        // The banner is loaded 200 ms later on the main thread. The null check skips the load when
        // the synthetic lookup finds no banner view.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // 延迟显示，定时器
            delay(200)
            // 群名片背景图
            if (iv_visiting_card_bg!=null)
            iv_visiting_card_bg.setImage(
                ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.passportBanner(userProfile.info.banner)),
                placeholderResId = R.drawable.shape_drawable_black,
                errorResId = R.drawable.shape_drawable_black)
        })

        // 群名片 内容
        layout_visiting_card_user_content?.radius(8)
        // The gradient runs from `endColorInt` to `startColor` at half alpha. The half-alpha color
        // goes through a color string and `Color.parseColor` to become an int.
        layout_visiting_card_user_content?.setLinearGradientDrawableBackgroundForProfile(
            userProfile.info.endColorInt,
            (android.graphics.Color.parseColor(
                ColorUtils.longToColorStringWithAlpha(userProfile.info.startColor.toLong(), 0.5f)
            )),
            radiusDp = 8
        )

        // 当前用户头像
        val avatar_2  = ImageThumbnailUtils.imageUrlWithPng(avatar)
        iv_visiting_card_user_content_avatar_5?.alpha = 0.4f
        iv_visiting_card_user_content_avatar_5?.setImage(avatar_2, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_visiting_card_user_content_avatar_4?.alpha = 0.5f
        iv_visiting_card_user_content_avatar_4?.setImage(avatar_2, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_visiting_card_user_content_avatar_3?.alpha = 0.6f
        iv_visiting_card_user_content_avatar_3?.setImage(avatar_2, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        iv_visiting_card_user_content_avatar_2?.alpha = 0.7f
        iv_visiting_card_user_content_avatar_2?.setImage(avatar_2, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        // 用户头像
        iv_visiting_card_user_content_avatar_1?.alpha = 1f
        iv_visiting_card_user_content_avatar_1?.setImage(avatar_2, true,   placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
        // 用户昵称
        tv_visiting_card_user_content_nickname?.setText(spnNickname, TextView.BufferType.SPANNABLE)
        // 用户身份
        layout_visiting_card_user_content_identity_title?.radius(2)
        // The identity icon and the title are each hidden when null or empty. The container after
        // them is shown only if at least one of the two is visible.
        val identityUrl = userProfile.identity.icon
        if (identityUrl.isNullOrEmpty()) {
            iv_visiting_card_user_content_identity_title_v_flag?.visibility = View.GONE
        } else {
            // 设置用户身份状态图(用户头衔、认证图标)
            iv_visiting_card_user_content_identity_title_v_flag?.run {
                visibility = View.VISIBLE
                // Shows the view and loads the icon URL with Glide, cropped to fill the view.
                Glide.with(this).load(identityUrl).centerCrop().into(this)
            }
        }
        val titleUrl = userProfile.identity.title
        if (titleUrl.isNullOrEmpty()) {
            tv_visiting_card_user_content_identity_title?.visibility = View.GONE
        } else {
            tv_visiting_card_user_content_identity_title?.visibility = View.VISIBLE
            tv_visiting_card_user_content_identity_title?.text = titleUrl
        }
        // 两者都没有，
        layout_visiting_card_user_content_identity_title?.visibility =
            if ((iv_visiting_card_user_content_identity_title_v_flag?.visibility == View.VISIBLE) || (tv_visiting_card_user_content_identity_title?.visibility == View.VISIBLE)) View.VISIBLE else View.GONE

        // 用户简介
        val intro = userProfile.info.intro
        tv_visiting_card_user_content_intro?.text = intro
        // The intro line is hidden when the intro is null or empty.
        tv_visiting_card_user_content_intro?.visibility = if (intro.isNullOrEmpty()) View.GONE else View.VISIBLE
        // 用户岛岛号
        tv_visiting_card_user_content_pid?.text = userProfile.islandId.toString()
        // 圆角
        layout_visiting_card_user_content_qr_code?.radius(2)
        // Starts the QR code request; it must come after the card views are filled, because in
        // `forResult` mode its callback triggers the snapshot.
        shareProfile()
    }

    /**
     * On success, a non-null profile goes through the setter, which stores it and refreshes the
     * screen. A null profile re-renders with the current fallback profile. Failure closes the
     * screen.
     */
    private fun fetchUserProfile() =
        userProfilePresenter.getUserProfile(userProfile.uid, { profile ->
            profile?.let {
                userProfile = it
            } ?: run {
                refreshUserProfileContent()
            }
        }, {
            finish()
        })

    private fun shareProfile() {
        shareProfilePresenter.shareProfile(userProfile.uid, { profile ->
            // 链接
            val url = profile?.url ?: ""
            val bitmap = QRCodeUtils.createQrCode(url, ScreenUtils.dpToPx(60))
            iv_visiting_card_user_content_qr_code?.setImageBitmap(bitmap)

            // Only in `forResult` mode: 500 ms later it clicks the card button, which runs the
            // snapshot, callback and finish path in `initViewData`. This delay is longer than the
            // 200 ms banner delay.
            if (resolveParams().forResult) {
                // 延迟分享
                addJob(GlobalScope.launch(Dispatchers.Main) {
                    // 延迟显示，定时器
                    delay(500)
                    btn_my_visiting_card?.performClick()
                })
            }


        }, { finish() })
    }

    /**
     * 分享控件对应的图片到指定平台
     */
    private fun shareImage(shareMedia: SHARE_MEDIA) {
        // With no network, it shows a toast and shares nothing.
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast("无网络连接")
            return
        }
        val bitmap = ShareUtils.getShareBitmap(view_share_layout, 0)
        // The completion lambda is empty, so nothing happens here after a share.
        ShareUtils.shareBitmap(shareMedia, this, bitmap) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Each share button is shown only when its platform app is detected. Because this check
        // runs on every resume, an app installed while the screen was in the background shows up
        // on return.
        btn_share_weixin_circle?.visibility = if(UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        btn_share_weixin?.visibility = if(UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        btn_share_qq?.visibility = if(UmengHelper.isInstallQQ(this)) View.VISIBLE else View.GONE
        btn_share_sina?.visibility = if(UmengHelper.isInstallSina(this)) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the Umeng share API, which needs them to finish share
        // flows that return from the platform apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clearing the shared callback here means a caller's lambda is never invoked after the user
     * leaves another way, such as the back button, and is not kept alive once the screen is gone.
     */
    override fun finish() {
        dismissLoading()
        callback = {}
        super.finish()
    }

    override fun onDestroy() {
        // Releases the Umeng share API resources tied to this activity before the base class tears
        // down.
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

}
