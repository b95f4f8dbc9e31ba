/*
 * Shows one island ranking in full screen, with a share panel for it. The intent supplies an
 * IslandRankModel and a position from 0 to 2 that picks one of its three lists: ugcRank,
 * interactionRank or newPassportList. initViewBindClick reads both extras, wires the close and
 * share actions, paints the background and date, and fills the top-three podium and the
 * RecyclerView from the chosen list. initViewData sets up the share layout and QR image, styles
 * the selected title and sizes the podium avatars. It reads islandRankModel, so it needs
 * initViewBindClick to have run first, or the lateinit access throws.
 */
package com.rentevio.android.ui.module.island.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.IslandRankModel
import com.rentevio.android.http.response.model.IslandRankPassportModel
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataIslandRank
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.ui.activity.SharePopupActivity

import kotlinx.android.synthetic.main.activity_island_rankmore.*

import java.util.Date

class IslandRankMoreActivity : BaseActivity() {

    /**
     * Filled only from the "islandRankModel" extra; reading it before initViewBindClick throws
     * UninitializedPropertyAccessException.
     */
    lateinit var islandRankModel: IslandRankModel

    /**
     * Selects the list: 0 is ugcRank, 1 is interactionRank, 2 is newPassportList. Any other value
     * leaves the podium and the list empty. Defaults to 0 when the extra is absent.
     */
    var position: Int = 0

    override fun initViewBindClick() {
        // The non-null cast throws if the extra is missing or holds another type.
        islandRankModel = intent.getSerializableExtra("islandRankModel") as IslandRankModel
        position = intent.getIntExtra("position", 0)


        //遮罩点击关闭##################################
        finishView.setOnClickListener { onBackPressed() }
        // The mask and the close button both leave through onBackPressed, the same exit the share
        // actions use.
        close.setOnClickListener { onBackPressed() }

        //防分享布局点击穿透
        shareButtonAllLayout.setOnClickListener { }

        //################################分享####################################
        //baocun
        download_text?.let {
            it.text = "生成长图"
        }
        download.setOnClickListener {
            // 申请存储权限后将分享布局保存为图片并弹出分享
            PermissionUtils.storagePermission(this, {
                // Renders shareLayoutView to a bitmap and writes it as a JPEG. The file name is
                // the current millisecond time with no extension, so each save gets a new name.
                // The popup gets that path with download set, and this screen then closes.
                val shareBitmap = ShareUtils.getShareBitmap(shareLayoutView, 0)
                val path = PathUtils.getTempFolder() + System.currentTimeMillis()
                BitmapUtils.bitmap2Jpeg(shareBitmap, path)
                SharePopupActivity.newInstance(this, SharePopupActivity.Params().apply {
                    image = path
                    download = true
                })
                onBackPressed()
            }, PermissionUtils.saveImagePermissionError(this))
        }

        //分享到岛内好友
        shareIslandFriend?.click {
            // The option hands the whole ranking model to the friend picker, and closes this
            // screen once the share is done.
            ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
                override fun getShareData(): ShareData {
                    return ShareDataIslandRank().apply { islandRank = islandRankModel }
                }

                override fun onShare() {
                    onBackPressed()
                }
            })

        }

        //背景
        val background = islandRankModel.background
        if (background?.url.isNullOrEmpty().not()) {
            bgImage?.let { img ->
                img.setData(ImageThumbnailUtils.imageUrlWithPng(background.url), 0)

            }
        }
        // A positive color goes through the alpha-applying converter. Zero or a negative value
        // falls back to #af000000, a translucent black.
        if (background.color > 0) {
            val color = ColorUtils.intToColorIntWithAlphaaf(background.color)
            bgColor.setBackgroundColor(color)
        } else {
            bgColor.setBackgroundColor(Color.parseColor("#af000000"))
        }

        islandRankTitle.text = islandRankModel.title
        val islandRankDate = islandRankModel.rankDate
        // rankDate is read as epoch milliseconds. %tm and %td give a zero-padded month and day, so
        // month 3 and day 5 render as 03.05 before the suffix.
        val date = Date(islandRankDate.toLong())

        timeRankText.text = "${String.format("%tm", date)}.${String.format("%td", date)}榜单"


        // Takes the podium names and avatars from the first three entries of the same list the
        // adapter gets below.
        set123AvatarText(position)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Copies the chosen list into a fresh ArrayList for the adapter. A position outside 0 to 2
        // matches no branch, so the list stays empty.
        val passports = arrayListOf<IslandRankPassportModel>()
        when (position) {
            0 -> {
                passports.addAll(islandRankModel.ugcRank)
            }
            1 -> {
                passports.addAll(islandRankModel.interactionRank)
            }
            2 -> {
                passports.addAll(islandRankModel.newPassportList)
            }
        }
        val queryDetailAdapter =
            IslandRankActivity.IslandRankPassportAdapter(position, this, passports)
        recyclerView.adapter = queryDetailAdapter


    }


    override fun initViewData() {

        // The trailing callback closes this screen, as the close button does. The other arguments
        // are passed as they stand.
        ShareUtils.initShare(
            null,
            null,
            null,
            4,
            3,
            this,
            shareDialogLayout,
            shareLayoutView,
            0,
            "分享到"
        ) {
            onBackPressed()
        }

        //二维码
        Glide.with(this)
            .load(DbHelper.appConfig.defaultShareQrcodeImage)
            .apply(
                RequestOptions().placeholder(R.drawable.shape_defalut_feedimage_placeholder)
                    .error(R.drawable.shape_defalut_feedimage_placeholder)
            )
            .into(zxing)

        // Resets all three titles first, so only the selected one ends up bold and brighter (#cf
        // alpha rather than #8f). Position 2 also hides the podium.
        setAlltitleNormal()
        when (position) {
            0 -> {
                topThreeLayout.visibility = View.VISIBLE
                contentCreateText.setBackgroundResource(R.drawable.island_islandrank_title_bg)
                contentCreateText.setTextColor(Color.parseColor("#cfffffff"))
                contentCreateText.paint.typeface = Typeface.DEFAULT_BOLD
            }
            1 -> {
                topThreeLayout.visibility = View.VISIBLE
                waterText.setBackgroundResource(R.drawable.island_islandrank_title_bg)
                waterText.setTextColor(Color.parseColor("#cfffffff"))
                waterText.paint.typeface = Typeface.DEFAULT_BOLD
            }
            2 -> {
                topThreeLayout.visibility = View.GONE
                newPassportText.setBackgroundResource(R.drawable.island_islandrank_title_bg)
                newPassportText.setTextColor(Color.parseColor("#cfffffff"))
                newPassportText.paint.typeface = Typeface.DEFAULT_BOLD
            }
        }

        // Only a positive color tints these two views, and here the color is converted without the
        // alpha step used for bgColor. Otherwise they keep their layout background.
        if (islandRankModel.background.color > 0) {
            colorBg.setBackgroundColor(ColorUtils.intToColorInt(islandRankModel.background.color))
            colorBg2.setBackgroundColor(ColorUtils.intToColorInt(islandRankModel.background.color) )
        }

        //测量头像
        topThreeLayout.post {
            // post defers this until after layout, so measuredHeight is real. Each avatar is half
            // the podium height minus 4dp. The first is 8dp wider and 10px (raw pixels) taller.
            // For example, a 200px height at density 2 gives 92px, so the first avatar is 108 by
            // 102.
            val avatarWH = topThreeLayout.measuredHeight / 2 - ScreenUtils.dpToPx(4)
            ViewUtils.setViewWidthHeight(
                islandRankAvatar1,
                avatarWH + ScreenUtils.dpToPx(8),
                avatarWH + 10
            )
            ViewUtils.setViewWidthHeight(islandRankAvatar2, avatarWH, avatarWH)
            ViewUtils.setViewWidthHeight(islandRankAvatar3, avatarWH, avatarWH)
        }

    }

    override fun layoutContentResID(): Int = R.layout.activity_island_rankmore
    /**
     * 将三个榜单标题都设置为未选中样式
     */
    fun setAlltitleNormal() {
        // Dimmed text (#8f alpha), no background and the default typeface make up the unselected
        // style that initViewData overrides for one title.
        contentCreateText.setBackground(null)
        waterText.setBackground(null)
        newPassportText.setBackground(null)
        contentCreateText.setTextColor(Color.parseColor("#8fffffff"))
        waterText.setTextColor(Color.parseColor("#8fffffff"))
        newPassportText.setTextColor(Color.parseColor("#8fffffff"))
        contentCreateText.paint.typeface = Typeface.DEFAULT
        waterText.paint.typeface = Typeface.DEFAULT
        newPassportText.paint.typeface = Typeface.DEFAULT
    }

    /**
     * 设置前三名头像和昵称
     */
    fun set123AvatarText(position:Int) {

        // Clears all three slots first, so a list with fewer than three entries leaves the unused
        // slots blank rather than showing stale data.
        islandRankAvatar1.setImageDrawable(null)
        islandRankAvatar2.setImageDrawable(null)
        islandRankAvatar3.setImageDrawable(null)

        islandRankNickName1.setText("")
        islandRankNickName2.setText("")
        islandRankNickName3.setText("")

        // Each branch checks the list size before indexing, so an empty or short list fills only
        // as many slots as it has entries.
        val islandRankModel = this.islandRankModel
        //设置前三名头像和昵称
        when (position) {
            0 -> {
                if (islandRankModel.ugcRank.size > 0) {
                    val passport = islandRankModel.ugcRank[0].passport
                    islandRankAvatar1.setImage(passport.avatar, true)
                    islandRankNickName1.text = passport.nickname

                }
                if (islandRankModel.ugcRank.size > 1) {
                    val passport = islandRankModel.ugcRank[1].passport
                    islandRankAvatar2.setImage(passport.avatar, true)
                    islandRankNickName2.text = passport.nickname
                }
                if (islandRankModel.ugcRank.size > 2) {
                    val passport = islandRankModel.ugcRank[2].passport
                    islandRankAvatar3.setImage(passport.avatar, true)
                    islandRankNickName3.text = passport.nickname

                }
            }
            1 -> {
                if (islandRankModel.interactionRank.size > 0) {
                    val passport = islandRankModel.interactionRank[0].passport
                    islandRankAvatar1.setImage(passport.avatar, true)
                    islandRankNickName1.text = passport.nickname

                }
                if (islandRankModel.interactionRank.size > 1) {
                    val passport = islandRankModel.interactionRank[1].passport
                    islandRankAvatar2.setImage(passport.avatar, true)
                    islandRankNickName2.text = passport.nickname
                }
                if (islandRankModel.interactionRank.size > 2) {
                    val passport = islandRankModel.interactionRank[2].passport
                    islandRankAvatar3.setImage(passport.avatar, true)
                    islandRankNickName3.text = passport.nickname

                }
            }
            // The podium for this list is filled even though initViewData hides topThreeLayout for
            // position 2.
            2 -> {
                if (islandRankModel.newPassportList.size > 0) {
                    val passport = islandRankModel.newPassportList[0].passport
                    islandRankAvatar1.setImage(passport.avatar, true)
                    islandRankNickName1.text = passport.nickname

                }
                if (islandRankModel.newPassportList.size > 1) {
                    val passport = islandRankModel.newPassportList[1].passport
                    islandRankAvatar2.setImage(passport.avatar, true)
                    islandRankNickName2.text = passport.nickname
                }
                if (islandRankModel.newPassportList.size > 2) {
                    val passport = islandRankModel.newPassportList[2].passport
                    islandRankAvatar3.setImage(passport.avatar, true)
                    islandRankNickName3.text = passport.nickname

                }

            }
        }

    }




}
