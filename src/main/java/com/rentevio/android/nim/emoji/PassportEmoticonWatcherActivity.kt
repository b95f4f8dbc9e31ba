/*
 * Shows one received emoticon at a larger size and lets the user add it to their own collection. A
 * caller starts it through newInstance, which puts the message into the intent. initViewData reads
 * it back, sizes the image view and loads the picture with Glide. The "more" button opens a bottom
 * menu whose single item passes the content's fields to PassportEmoticonManager.addEmoticon.
 * onResume, and eventReceive on a collection-change event, hide that button once an emoticon with
 * the same digest is stored.
 */
package com.rentevio.android.nim.emoji

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.uikit.common.util.media.ImageUtil
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_passport_emoticon_watcher.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PassportEmoticonWatcherActivity : BaseActivity() {
    companion object {
        private const val KEY_EMOTICON_MESSAGE = "emoticonMessage"
        /**
         * The message travels as a Serializable extra, so passing null leaves no extra and the
         * viewer finishes itself straight away.
         */
        fun newInstance(
            activity: Activity, customMessage: CustomMessageShell<EmoticonContent>?
        ) {
            activity.startActivity(
                Intent(
                    activity,
                    PassportEmoticonWatcherActivity::class.java
                ).putExtra(
                    KEY_EMOTICON_MESSAGE, customMessage as Serializable?
                )
            )
        }
    }

    /**
     * Filled only from the intent extra inside initViewData.
     */
    lateinit var customMessage: CustomMessageShell<EmoticonContent>

    override fun initViewData() {
        back?.setOnClickListener {
            onBackPressed()
        }
        more?.setOnClickListener {
            // The menu holds one item, and tapping it saves this message's emoticon with every
            // content field copied across.
            BottomMenuDialog.show(this) {
                val menuList = mutableListOf<BottomMenuDialog.BottomMenuItem>()
                menuList.add(
                    BottomMenuDialog.BottomMenuItem(
                    ResourceUtils.getString(R.string.emoticon_has_blank)
                ) {
                    PassportEmoticonManager.addEmoticon(
                        this,
                        customMessage.content.emoticon,
                        customMessage.content.digest,
                        customMessage.content.imageDigest,
                        customMessage.content.format,
                        customMessage.content.width,
                        customMessage.content.height,
                        customMessage.content.color,
                        customMessage.content.size
                    )
                })
                it.setData(menuList)
            }
        }
        // The click listeners above are set before this check, but with no extra the activity
        // finishes and returns before any sizing or loading.
        intent.getSerializableExtra(KEY_EMOTICON_MESSAGE)?.let {
            customMessage = it as CustomMessageShell<EmoticonContent>
        } ?: run {
            finish()
            return
        }
        // All three values are doubled, so the limit is 270 dp in pixels; a 100×80 content goes in
        // as 200×160.
        val displaySize = ImageUtil.getThumbnailDisplaySize(
            2f * customMessage.content.width,
            2f * customMessage.content.height,
            2f * ScreenUtils.dpToPx(135f)
        )
        // The view is resized before Glide loads, so the override and centerCrop below fill
        // exactly this box.
        image?.let {
            it.layoutParams.width = displaySize.width
            it.layoutParams.height = displaySize.height
        }
        Glide.with(this)
            .load(customMessage.content.emoticon)
            .apply(
                RequestOptions()
                    .override(displaySize.width, displaySize.height)
                    .centerCrop()
            )
            .into(image)
    }

    override fun onResume() {
        super.onResume()
        // Hides the add option when an emoticon with this digest is already stored, so the same
        // one is not offered twice.
        more?.visibility = if (PassportEmoticonManager.isEmoticonExist(customMessage.content.digest)) View.GONE else View.VISIBLE
    }

    override fun layoutContentResID(): Int = R.layout.activity_passport_emoticon_watcher

    override fun initViewBindClick() {
    }

    /**
     * Runs on the main thread because it changes views, and a collection change reruns onResume to
     * refresh the add option's visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        if (eventModel.eventCode == EventCode.EmojiCollectChange) {
            onResume()
        }
    }
}
