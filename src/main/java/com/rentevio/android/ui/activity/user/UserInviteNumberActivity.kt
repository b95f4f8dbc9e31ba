/*
 * Builds an invitation share card that shows today's Gregorian and lunar date, a fetched almanac,
 * and a background chosen from five configured presets or a gallery photo. initViewData fills the
 * date text and wires every click handler. Picking a gallery photo in onActivityResult sets
 * nowSelectImagePath and isGoSelectImageOrUseImage; tapping a preset clears that flag. sendInvite
 * reads the flag and the per-path results in alreadyCheckImageMap to decide whether to upload the
 * photo before opening the share overlay. The overlay shows a bitmap rendered from
 * shareLayoutView, and the callback given to ShareUtils hides it again.
 */
package com.rentevio.android.ui.activity.user

import com.rentevio.android.ui.extensions.islandPath
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.response.model.IslandAlmanac
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.mvp.IslandHotPresenter
import com.rentevio.android.ui.view.proportionview.ImageView70B100
import com.rentevio.android.ui.view.widget.SquareImageView
import com.rentevio.android.utils.ChinaDateUtils
import com.rentevio.android.utils.LoadingUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.glide.GlideEngine
import com.rentevio.android.utils.share.ShareUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserInviteNumberActivity : BaseActivity() {
    /**
     * Path of the last photo picked from the gallery; it stays empty until a pick succeeds in
     * onActivityResult and is never cleared afterwards.
     */
    var nowSelectImagePath: String = ""
    /**
     * Starts as a default instance, so the almanac views show its default fields if no result is
     * ever stored.
     */
    private var islandAlmanac: IslandAlmanac = IslandAlmanac()
    private val islandHotPresenter=IslandHotPresenter()
    /**
     * True while the picked gallery photo is the background, false while a preset is. sendInvite
     * uploads only in the true case, and the addImage click uses it to choose between reopening
     * the gallery and restoring the earlier pick.
     */
    var isGoSelectImageOrUseImage=false
    /**
     * Upload results cached by image path, so the same photo is not uploaded twice. The upload
     * success path stores false, which lets the share overlay open directly on later sends.
     */
    val alreadyCheckImageMap=HashMap<String,Boolean>()
    /**
     * Registering the presenter first lets the almanac request below run through it.
     */
    override fun initViewData() {
        addPresenters(islandHotPresenter)
        val now = Calendar.getInstance()
        // The year's digits are reversed and a space is appended, so 2024 is shown as "4202 ".
        findViewById<TextView?>(R.id.yearText)?.text=now.get(Calendar.YEAR).toString().reversed()+" "
        // Calendar.MONTH is zero-based, hence the +1; on 5 March this builds the text 3月5日.
        findViewById<TextView?>(R.id.monthText)?.text=(now.get(Calendar.MONTH)+1).toString()+"月"+(now.get(Calendar.DAY_OF_MONTH)).toString()+"日"
        // The offset maps a Gregorian year to the index expected by cyclicalm; for 2024 it passes
        // 2024 - 1900 + 36 = 160.
        val ganz = cyclicalm(now.get(Calendar.YEAR) - 1900 + 36)
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val string = sdf.format(Date())
        findViewById<TextView>(R.id.oldYearMonthDayText).text =
            "${ganz}年" + ChinaDateUtils.solarToLunar(string, true)
        // The first callback only stores the result, and the third fills the views from the stored
        // field. If no result was stored, the third shows the default IslandAlmanac.
        islandHotPresenter.islandAlmanac({
            it?.let {
                islandAlmanac = it
            }
        }, {},{
            findViewById<TextView?>(R.id.luckeyText)?.text="幸运词："+ islandAlmanac.luckyWord
            findViewById<TextView?>(R.id.goodText)?.text= islandAlmanac.lucky.joinToString("、")
            // lineCount is only known after layout, so gravity is chosen in a global layout
            // listener. Text that wraps is pinned to the top-left and a single line stays
            // vertically centred.
            findViewById<TextView?>(R.id.goodText)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<TextView?>(R.id.goodText)?.let {
                        it.gravity = if (it.lineCount > 1) {
                            Gravity.TOP or Gravity.LEFT
                        } else {
                            Gravity.CENTER_VERTICAL
                        }
                        // The listener removes itself so the gravity is set once and not again on
                        // every later layout pass.
                        it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
            // Same one-shot gravity adjustment as goodText, applied to the unlucky list.
            findViewById<TextView?>(R.id.badText)?.text= islandAlmanac.unlucky.joinToString("、")
            findViewById<TextView?>(R.id.badText)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<TextView?>(R.id.badText)?.let {
                        it.gravity = if (it.lineCount > 1) {
                            Gravity.TOP or Gravity.LEFT
                        } else {
                            Gravity.CENTER_VERTICAL
                        }
                        it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        })
        val backgrounds=DbHelper.appConfig.defaultInvitationCodeBackgrounds
        // Always five entries; missing backgrounds become empty strings
        val imageList = (0 until 5).map {
            if(backgrounds.size>it){
                backgrounds[it]
            }else{
                ""
            }
        }.apply {
            // The first preset fills both its thumbnail and the large background, so preset one is
            // the default background before any tap.
            Glide.with(this@UserInviteNumberActivity)
                .load(this[0])
                .into(findViewById<SquareImageView>(R.id.image1))
            Glide.with(this@UserInviteNumberActivity)
                .load(this[0])
                .into(findViewById<ImageView70B100>(R.id.imageBg))
            Glide.with(this@UserInviteNumberActivity)
                .load(this[1])
                .into(findViewById<SquareImageView>(R.id.image2))
            Glide.with(this@UserInviteNumberActivity)
                .load(this[2])
                .into(findViewById<SquareImageView>(R.id.image3))
            Glide.with(this@UserInviteNumberActivity)
                .load(this[3])
                .into(findViewById<SquareImageView>(R.id.image4))
            Glide.with(this@UserInviteNumberActivity)
                .load(this[4])
                .into(findViewById<SquareImageView>(R.id.image5))
        }
        // Each card and thumbnail frame is clipped to a corner radius of 8.
        ViewUtils.setClipViewCornerRadius(findViewById<View>(R.id.whiteBG1),8)
        ViewUtils.setClipViewCornerRadius(findViewById<View>(R.id.whiteBG2),8)
        ViewUtils.setClipViewCornerRadius(findViewById<ConstraintLayout>(R.id.shareLayoutView),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image0Layout),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image1Layout),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image2Layout),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image3Layout),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image4Layout),8)
        ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.image5Layout),8)
        findViewById<SquareImageView>(R.id.addImage)?.let {
            it.setOnClickListener {
                // With no photo picked yet, a tap always opens the gallery. Once a photo exists, a
                // tap while it is in use opens the gallery to replace it. A tap while a preset is
                // in use switches back to the earlier photo without reopening the gallery.
                if(nowSelectImagePath.isNotEmpty()){
                    if(isGoSelectImageOrUseImage){
                        // Single-image gallery pick with GIFs and camera disabled; the result
                        // arrives in onActivityResult under REQUEST_CHOOSE_PICTURE.
                        PictureSelector.create(this@UserInviteNumberActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .isGif(false)
                            .isCamera(false)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .forResult(REQUEST_CHOOSE_PICTURE)
                    }else{
                        // Decodes the earlier pick again from its path rather than from a cached
                        // bitmap.
                        val bitmap = BitmapFactory.decodeFile(nowSelectImagePath)
                        findViewById<ImageView70B100?>(R.id.imageBg)?.setImageBitmap(bitmap)
                        returnSelect()
                        // The photo is the background again, so the next send goes through the
                        // upload check.
                        isGoSelectImageOrUseImage=true
                    }
                }else{
                    PictureSelector.create(this@UserInviteNumberActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .isGif(false)
                        .isCamera(false)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(REQUEST_CHOOSE_PICTURE)
                }
            }
        }
        findViewById<ImageView?>(R.id.back)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }
        // Each of the five preset handlers clears every selection mark first, so only one mark
        // shows. It then loads its matching entry of imageList as the background and clears the
        // flag, so sending a preset skips the upload.
        findViewById<SquareImageView?>(R.id.image1)?.setOnClickListener {
            returnSelect()
            findViewById<ImageView?>(R.id.iamgeSelect1)?.visibility=View.VISIBLE
            findViewById<View?>(R.id.image1Bg)?.visibility=View.VISIBLE
            Glide.with(this@UserInviteNumberActivity).load(imageList[0]).into(findViewById<ImageView70B100>(R.id.imageBg))
            isGoSelectImageOrUseImage=false
        }
        findViewById<SquareImageView?>(R.id.image2)?.setOnClickListener {
            returnSelect()
            findViewById<ImageView?>(R.id.iamgeSelect2)?.visibility=View.VISIBLE
            findViewById<View?>(R.id.image2Bg)?.visibility=View.VISIBLE
            Glide.with(this@UserInviteNumberActivity).load(imageList[1]).into(findViewById<ImageView70B100>(R.id.imageBg))
            isGoSelectImageOrUseImage=false
        }
        findViewById<SquareImageView?>(R.id.image3)?.setOnClickListener {
            returnSelect()
            findViewById<ImageView?>(R.id.iamgeSelect3)?.visibility=View.VISIBLE
            findViewById<View?>(R.id.image3Bg)?.visibility=View.VISIBLE
            Glide.with(this@UserInviteNumberActivity).load(imageList[2]).into(findViewById<ImageView70B100>(R.id.imageBg))
            isGoSelectImageOrUseImage=false
        }
        findViewById<SquareImageView?>(R.id.image4)?.setOnClickListener {
            returnSelect()
            findViewById<ImageView?>(R.id.iamgeSelect4)?.visibility=View.VISIBLE
            findViewById<View?>(R.id.image4Bg)?.visibility=View.VISIBLE
            Glide.with(this@UserInviteNumberActivity).load(imageList[3]).into(findViewById<ImageView70B100>(R.id.imageBg))
            isGoSelectImageOrUseImage=false
        }
        findViewById<SquareImageView?>(R.id.image5)?.setOnClickListener {
            returnSelect()
            findViewById<ImageView?>(R.id.iamgeSelect5)?.visibility=View.VISIBLE
            findViewById<View?>(R.id.image5Bg)?.visibility=View.VISIBLE
            Glide.with(this@UserInviteNumberActivity).load(imageList[4]).into(findViewById<ImageView70B100>(R.id.imageBg))
            isGoSelectImageOrUseImage=false
        }
        // The photo check and the share overlay are both handled in sendInvite.
        findViewById<TextView?>(R.id.sendInvite)?.setOnClickListener {
            sendInvite()
        }
        LoadingUtils.initLoading(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),findViewById<FrameLayout>(R.id.loadingLayout))
        // The lambda given here hides the same two views that openShareLayout shows.
        ShareUtils.initShare(shareType = 1,isShowShareType = 3,activity = this,layoutView= findViewById<LinearLayout>(R.id.shareDialogLayout),shareView = findViewById<ConstraintLayout>(R.id.shareLayoutView),shareViewCornerValue = 8,titleText = "分享快照") {
            findViewById<View?>(R.id.userInviteNumberShareLayout)?.visibility=View.GONE
            findViewById<LinearLayout?>(R.id.showAllView)?.visibility=View.GONE
        }
    }
    /**
     * Hides all five check marks and highlight backgrounds; callers then show the one that matches
     * the new selection, or none for a gallery photo.
     */
    private fun returnSelect(){
        findViewById<ImageView?>(R.id.iamgeSelect1)?.visibility=View.GONE
        findViewById<ImageView?>(R.id.iamgeSelect2)?.visibility=View.GONE
        findViewById<ImageView?>(R.id.iamgeSelect3)?.visibility=View.GONE
        findViewById<ImageView?>(R.id.iamgeSelect4)?.visibility=View.GONE
        findViewById<ImageView?>(R.id.iamgeSelect5)?.visibility=View.GONE
        findViewById<View?>(R.id.image1Bg)?.visibility=View.GONE
        findViewById<View?>(R.id.image2Bg)?.visibility=View.GONE
        findViewById<View?>(R.id.image3Bg)?.visibility=View.GONE
        findViewById<View?>(R.id.image4Bg)?.visibility=View.GONE
        findViewById<View?>(R.id.image5Bg)?.visibility=View.GONE
    }
    private fun openShareLayout(){
        // Renders shareLayoutView into a bitmap with corner radius 8, so the preview shows the
        // card as it looks at the moment of the call.
        findViewById<ImageView?>(R.id.shareShowImage)?.setImageBitmap(ShareUtils.getShareBitmap(findViewById<ConstraintLayout>(R.id.shareLayoutView),8))
        ViewUtils.setClipViewCornerRadius(findViewById<ImageView>(R.id.shareShowImage),8)
        findViewById<View?>(R.id.userInviteNumberShareLayout)?.visibility=View.VISIBLE
        findViewById<LinearLayout?>(R.id.showAllView)?.visibility=View.VISIBLE
    }
    private fun sendInvite(){
        // A preset background needs no upload, so the overlay opens at once.
        if(!isGoSelectImageOrUseImage){
            openShareLayout()
            return
        }
        // A cached result for this path skips a second upload. True refuses the image with a toast
        // and false opens the overlay.
        if(alreadyCheckImageMap.containsKey(nowSelectImagePath)){
            val result = alreadyCheckImageMap[nowSelectImagePath]!!
            if(result){
                toast(getString(R.string.userInvitenumber_dontusethisimage))
            }else{
                openShareLayout()
            }
        }else{
            LoadingUtils.showLoading(findViewById<FrameLayout>(R.id.loadingLayout))
            // Loading is hidden on the UI thread after the upload succeeds or fails, because the
            // callbacks may arrive on another thread.
            val checkedPath = nowSelectImagePath
            FileUploader.uploadFeed(this,nowSelectImagePath,1,resultUrl = {
                runOnUiThread {
                    alreadyCheckImageMap[checkedPath] = false
                    openShareLayout()
                    LoadingUtils.hideLoading(findViewById<FrameLayout>(R.id.loadingLayout))
                }
            }, uploadFail = {
                runOnUiThread {
                    toast(getString(R.string.commonUploadFail))
                    LoadingUtils.hideLoading(findViewById<FrameLayout>(R.id.loadingLayout))
                }
            })
        }
    }
    override fun layoutContentResID(): Int = R.layout.activity_user_invite_number

    override fun initViewBindClick() {
    }

    companion object {
        /**
         * Starts this screen from the given activity; nothing is returned despite the name.
         */
        fun newInstance(activity: Activity) {
            activity.startActivity(Intent(activity, UserInviteNumberActivity::class.java))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick changes nothing, so the previous background and flag stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CHOOSE_PICTURE) {
            // The photo becomes the background at once, so a later send uploads it unless it is
            // already in the cache.
            isGoSelectImageOrUseImage=true
            val pictures = PictureSelector.obtainMultipleResult(data)
            // Single selection mode means only the first result is used.
            nowSelectImagePath=pictures[0].islandPath
            val bitmap = BitmapFactory.decodeFile(nowSelectImagePath)
            // The picked photo goes into the image0 slot as well as the background, and
            // returnSelect removes any preset mark.
            findViewById<SquareImageView?>(R.id.image0)?.setImageBitmap(bitmap)
            findViewById<ImageView70B100?>(R.id.imageBg)?.setImageBitmap(bitmap)
            returnSelect()
        }
    }
    // Heavenly stem + earthly branch name for the given cycle index
    private fun cyclicalm(num: Int): String {
        val ganKan = arrayOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
        val zhiKan = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
        // The two remainders advance together through the 10- and 12-entry arrays, so a pairing
        // repeats every 60 values. For 160, 160 % 10 = 0 and 160 % 12 = 4. Any non-negative num
        // keeps both indexes in range.
        val ganKanIndex = num % 10
        val zhiKanIndex = num % 12
        return ganKan[ganKanIndex] + zhiKan[zhiKanIndex]
    }
}
