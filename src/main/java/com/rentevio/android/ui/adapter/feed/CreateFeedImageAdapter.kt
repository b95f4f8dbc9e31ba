/*
 * Shows the pictures chosen for a new feed, where an entry with an empty local path is drawn as
 * the add tile. Tapping the add tile opens the gallery picker with the current selection
 * preselected, tapping a picture opens a full preview, and the close button removes the picture
 * through removeListener. The adapter itself only reads list; selected, the picker's own media
 * list, must stay in the same order as the pictures in list.
 */
package com.rentevio.android.ui.adapter.feed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.activity.feed.ImageEffectActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.RequestCode
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.setComplexImage
import com.rentevio.android.ui.module.feed.activity.CreateFeedActivity
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zxy.tiny.Tiny

import org.greenrobot.eventbus.EventBus

class CreateFeedImageAdapter(
    val activity: BaseActivity,
    val maxCount: Int,
    val list: ArrayList<ComplexImage>,
    val removeListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to the picker as its preselected media; setSelectedImages replaces the reference
     * rather than copying the list.
     */
    var selected: MutableList<LocalMedia> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return CreateAddImageHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_image_add, parent, false)
            )
        }
        return CreateImageHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_image_normal, parent, false)
        )
    }

    /**
     * 设置选择的图片
     */
    fun setSelectedImages(selected: MutableList<LocalMedia>) {
        this.selected = selected
    }

    /**
     * An entry whose local is "" or null gives type 1, since TextUtils.isEmpty treats both as
     * empty.
     */
    override fun getItemViewType(position: Int): Int {
        //如果local是空是添加按钮，已经有图片就返回0是普通的图片
        return if (TextUtils.isEmpty(list[position].local)) 1 else 0
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CreateAddImageHolder) {
            ViewUtils.clicks(holder.itemView) {
                // The picked media come back to the activity under REQUEST_CHOOSE_PICTURE;
                // maxCount caps how many pictures the picker allows, and GIFs are allowed.
                PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(false)
                    .isOpenStyleCheckNumMode(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(maxCount)
                    .isGif(true)
                    .selectionMedia(selected)
                    .forResult(RequestCode.REQUEST_CHOOSE_PICTURE)
                if (activity is CreateFeedActivity) {
                    activity.handleMoreInput()
                }
            }
        }

        if (holder is CreateImageHolder) {
            val item = list[position]

            //查看图片
            holder.image?.setComplexImage(item)

            //关闭删除图片

            ViewUtils.clicks(holder.close) {
                // Removes the picker entry first, then lets the owner drop the list entry at the
                // same index; the position used is the one from this bind.
                selected.removeAt(position)
                removeListener(position)
            }
            ViewUtils.clicks(holder.itemView) {
                // Builds the preview list from every entry's local path. For list [a, b, add tile]
                // and a tap on b, docList becomes [a, b] and the preview opens at index 1.
                val docList = arrayListOf<LocalMedia>()
                val options = Tiny.FileCompressOptions()
                list.forEach {
                    val media = LocalMedia()
                    media.path = it.local
                    media.androidQToPath = it.local
                    docList.add(media)
                }
                // When the last list entry is the add tile (empty local path), it is dropped from
                // the preview list; when there is no add tile, nothing is dropped.
                if (docList.size > 0 && TextUtils.isEmpty(list[list.size - 1].local)) {
                    docList.removeAt(docList.size - 1)
                }

                ImageEffectActivity.newInstance(
                    activity,
                    list = docList,
                    selected = position,
                )
                // 关闭输入框
                EventBus.getDefault().post(EventModel(EventCode.CreateFeedHideInput))
            }
        }
    }
}
