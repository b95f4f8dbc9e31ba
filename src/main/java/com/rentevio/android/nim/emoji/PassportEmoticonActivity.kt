/*
 * Lets the user view, add and delete their saved emoticons in a four-column grid built on the
 * shared list in PassportEmoticonManager. The toolbar buttons switch the adapter's edit flag,
 * which swaps the grid between an add tile and selectable items, and item taps set isSelected on
 * the manager's UserEmoticon objects. The delete button reads those flags, new images come back
 * through onActivityResult, and an EmojiCollectChange event on the main thread redraws the grid
 * after the manager reports a change. initViewData must assign the adapter before onBackPressed or
 * eventReceive touch that lateinit field.
 */
package com.rentevio.android.nim.emoji

import com.rentevio.android.ui.extensions.islandPath
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.nim.emoji.widget.EmojiSpacingDecoration
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PassportEmoticonActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen from any activity with no extras, so all of its data comes from
         * PassportEmoticonManager.
         */
        fun newInstance(activity: Activity) {
            activity.startActivity(Intent(activity, PassportEmoticonActivity::class.java))
        }
    }

    /**
     * Assigned in initViewData, and onBackPressed and eventReceive both read it, so neither may
     * run before the grid is built.
     */
    private lateinit var passportEmoticonAdapter: PassportEmoticonAdapter

    override fun layoutContentResID() = R.layout.activity_passport_emoticon

    override fun initViewBindClick() {

    }

    override fun initViewData() {

        findViewById<ImageView>(R.id.back)?.setOnClickListener { onBackPressed() }

        // Entering edit mode shows the delete button dimmed to 0.8 alpha and disabled, because
        // nothing is selected yet. The adapter's edit setter then redraws every tile.
        findViewById<TextView>(R.id.edit)?.setOnClickListener {
            findViewById<TextView>(R.id.edit)?.visibility = View.GONE
            findViewById<TextView>(R.id.done)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.delete)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.delete)?.alpha = 0.8F
            findViewById<ImageView>(R.id.delete)?.isEnabled = false
            passportEmoticonAdapter.edit = true
        }
        // Leaving edit mode clears every isSelected flag on the shared list, so the next edit
        // session starts with nothing chosen.
        findViewById<TextView>(R.id.done)?.setOnClickListener {
            findViewById<TextView>(R.id.edit)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.done)?.visibility = View.GONE
            findViewById<ImageView>(R.id.delete)?.visibility = View.GONE
            passportEmoticonAdapter.edit = false
            PassportEmoticonManager.getEmoticons().forEach {
                it.isSelected = false
            }
        }
        // Opens a bottom menu with one item and removes nothing by itself. Choosing the item takes
        // a snapshot of the currently selected emoticons and passes that list to deleteEmoticon.
        findViewById<ImageView>(R.id.delete)?.setOnClickListener {
            BottomMenuDialog.show(this) {
                val list = mutableListOf<BottomMenuDialog.BottomMenuItem>()
                list.add(BottomMenuDialog.BottomMenuItem("删除", {

                    val selected = arrayListOf<UserEmoticon>()
                    PassportEmoticonManager.getEmoticons().forEach {
                        if (it.isSelected) {
                            selected.add(it)
                        }
                    }

                    PassportEmoticonManager.deleteEmoticon(this@PassportEmoticonActivity, selected)
                }))
                it.setData(list)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.apply {

            passportEmoticonAdapter = PassportEmoticonAdapter().apply {

                // Runs after an edit-mode tap has flipped an item's flag. The delete button
                // becomes opaque and enabled if at least one emoticon is selected; otherwise it
                // dims to 0.8 and is disabled.
                clickItem = {
                    var enabled = false
                    PassportEmoticonManager.getEmoticons().forEach { emoticon ->

                        if (emoticon.isSelected) {
                            enabled = true
                            return@forEach
                        }
                    }
                    this@PassportEmoticonActivity.findViewById<ImageView>(R.id.delete)?.alpha = if (enabled) 1F else 0.8F
                    this@PassportEmoticonActivity.findViewById<ImageView>(R.id.delete)?.isEnabled = enabled
                }

                // Started from the add tile. It opens the gallery for a single image, with GIFs
                // allowed and no camera, and the pick returns to onActivityResult under
                // REQUEST_CHOOSE_PICTURE.
                selectPicture = {
                    PictureSelector.create(this@PassportEmoticonActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .isGif(true)
                        .isCamera(false)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(REQUEST_CHOOSE_PICTURE)
                }
            }
            adapter = passportEmoticonAdapter
            // Four columns, matching the span count given to EmojiSpacingDecoration along with its
            // spacing argument of 24.
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(EmojiSpacingDecoration(4, 24, false))
        }

        // Runs last, after the adapter is assigned, so a change event raised by this call finds
        // the grid ready to refresh.
        PassportEmoticonManager.getEmoticons(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here. Otherwise only the first picked media's islandPath is
        // passed to addEmoticon, and an empty result adds nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CHOOSE_PICTURE -> {
                data?.run {
                    val medias = PictureSelector.obtainMultipleResult(data)
                    if (medias.isNotEmpty()) {
                        PassportEmoticonManager.addEmoticon(this@PassportEmoticonActivity, medias[0].islandPath)
                    }
                }
            }
        }
    }

    /**
     * In edit mode, back acts like tapping done: it leaves edit mode and clears the selections
     * instead of closing the screen.
     */
    override fun onBackPressed() {
        if (passportEmoticonAdapter.edit) {
            findViewById<TextView>(R.id.done)?.performClick()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs on the main thread because it updates views. It redraws the grid, then recomputes the
     * delete button with the same any-selected rule as clickItem, so the button reflects whatever
     * flags the manager's list now holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.getEventCode()) {
            EventCode.EmojiCollectChange -> {
                passportEmoticonAdapter.notifyDataSetChanged()
                var enabled = false
                PassportEmoticonManager.getEmoticons().forEach { emoticon ->

                    if (emoticon.isSelected) {
                        enabled = true
                        return@forEach
                    }
                }
                findViewById<ImageView>(R.id.delete)?.alpha = if (enabled) 1F else 0.8F
                findViewById<ImageView>(R.id.delete)?.isEnabled = enabled
            }
            else -> {
            }
        }
    }

}
