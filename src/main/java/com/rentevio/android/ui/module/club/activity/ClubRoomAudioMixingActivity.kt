/*
 * Lets the user enter an audio link, a loop count and two switches, then plays that audio as
 * mixing through roomManager.rtcManager. Edits to the inputs recolor the start button through
 * isEnteredAll, and tapping start checks the inputs with toasts, asks for confirmation, then calls
 * start(). start() plays a cached file named by the link's md5, or first downloads it to a ".temp"
 * file, renames it and calls itself again on the UI thread. Loopback and replace live only in this
 * activity, while microphone and volume state are read back from rtcManager after initViewData's
 * job and after stop.
 */
package com.rentevio.android.ui.module.club.activity

import android.animation.ObjectAnimator
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.DownloadUtil
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import java.io.File
import java.io.Serializable
import kotlin.math.max
import kotlin.math.min

class ClubRoomAudioMixingActivity : BaseActivity() {

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_room_audio_mixing
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Puts params into the intent extras under KEY_PARAMS, which is why Params must be
         * Serializable.
         */
        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, ClubRoomAudioMixingActivity::class.java)
                .putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
        }
    }

    class Params : Serializable {
        var clubRoom: ClubRoom? = null
    }

    /**
     * Uses the extra only when it really is a Params; a missing or foreign extra falls back to the
     * empty params field, so the result is never null.
     */
    private fun resolveParams(): Params {
        val paramsObj = intent.getSerializableExtra(KEY_PARAMS)
        val params = if (paramsObj is Params) {
            paramsObj
        } else null
        return params ?: this.params
    }

    /**
     * Read fresh on every access and trimmed; a missing view gives "", which isEnteredAll treats
     * as no link.
     */
    private val audioLink: String get() = findViewById<EditText>(R.id.et_audio_link)?.textTrim() ?: ""

    /**
     * Empty or non-numeric text makes toInt throw, which is caught and turned into 0, so "" or
     * "abc" gives 0 and is rejected by isEnteredAll, while "-1" parses to -1.
     */
    private val cycle: Int get() {
        return try {
            findViewById<EditText>(R.id.et_cycle)?.textTrim()?.toInt() ?: 0
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Both flags start false and are passed unchanged to startAudioMixing; the initial grey
     * styling in initViewBindClick matches this off state.
     */
    private var loopback = false
    private var replace = false

    /**
     * Recolors the switch and animates the thumb's translationX from its current x by 20dp. Off
     * moves left but is clamped at 0: at 3x density, x = 60 animates 60 -> 0 and x = 0 stays 0; on
     * moves right, 60 -> 120.
     */
    private fun refreshLoopbackButton() {
        val thumbX = findViewById<View>(R.id.ic_loopback_thumb)?.x ?: 0f
        if (!loopback) {
            findViewById<View>(R.id.ic_loopback_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            findViewById<View>(R.id.ic_loopback_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_loopback_thumb), "translationX", thumbX, max(thumbX - ScreenUtils.dpToPx(20), 0f))
                .setDuration(250)
                .start()
        } else {
            findViewById<View>(R.id.ic_loopback_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            findViewById<View>(R.id.ic_loopback_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_loopback_thumb), "translationX", thumbX, thumbX + ScreenUtils.dpToPx(20))
                .setDuration(250)
                .start()
        }
    }

    /**
     * Same switch logic as refreshLoopbackButton, driven by the replace flag.
     */
    private fun refreshReplaceButton() {
        val thumbX = findViewById<View>(R.id.ic_replace_thumb)?.x ?: 0f
        if (!replace) {
            findViewById<View>(R.id.ic_replace_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            findViewById<View>(R.id.ic_replace_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_replace_thumb), "translationX", thumbX, max(thumbX - ScreenUtils.dpToPx(20), 0f))
                .setDuration(250)
                .start()
        } else {
            findViewById<View>(R.id.ic_replace_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            findViewById<View>(R.id.ic_replace_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_replace_thumb), "translationX", thumbX, thumbX + ScreenUtils.dpToPx(20))
                .setDuration(250)
                .start()
        }
    }

    /**
     * State comes from rtcManager rather than a local field. The on position is capped at 20dp: at
     * 3x density, x = 0 animates 0 -> 60, and x = 60 gives min(120, 60), so it stays at 60.
     */
    internal fun refreshMicrophoneButton() {
        val thumbX = findViewById<View>(R.id.ic_microphone_thumb)?.x ?: 0f
        if (!roomManager.rtcManager.getMicrophone4AudioMixing()) {
            findViewById<View>(R.id.ic_microphone_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            findViewById<View>(R.id.ic_microphone_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_microphone_thumb), "translationX", thumbX, max(thumbX - ScreenUtils.dpToPx(20), 0f))
                .setDuration(250)
                .start()
        } else {
            findViewById<View>(R.id.ic_microphone_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            findViewById<View>(R.id.ic_microphone_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_microphone_thumb), "translationX", thumbX, min(thumbX + ScreenUtils.dpToPx(20), ScreenUtils.dpToPx(20).toFloat()))
                .setDuration(250)
                .start()
        }
    }

    /**
     * Empty fallback returned by resolveParams when the intent carries no Params.
     */
    private val params = Params()

    /**
     * Shared manager; its rtcManager holds the mixing, volume and microphone state that this
     * screen both sets and reads back.
     */
    internal val roomManager = ClubRoomManager.getInstance()

    /**
     * Passes false so that typing only changes the color and never shows the validation toasts.
     */
    private fun refreshBtnStart() {
        findViewById<TextView>(R.id.btn_start)?.setBackgroundColor(
            ResourceUtils.getColor(
                if (isEnteredAll(false)) R.color._1FFF91 else R.color._1FFF91_30
            )
        )
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        findViewById<TextView>(R.id.btn_paste)?.radius(14)
        // A null clipboard text skips the block and an empty one returns early, so in both cases
        // the link field keeps its content.
        findViewById<TextView>(R.id.btn_paste)?.click {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text?.apply {
                if (isEmpty()) return@click
                findViewById<EditText>(R.id.et_audio_link)?.setText(this)
            }
        }
        findViewById<EditText>(R.id.et_audio_link)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the clean button only while the field has text, then re-checks the start
            // button state.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.btn_clean)?.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
                refreshBtnStart()
            }
        })
        // Flips the flag first so the refresh animates toward the new state.
        findViewById<LinearLayout>(R.id.btn_loopback)?.click {
            loopback = !loopback
            refreshLoopbackButton()
        }
        findViewById<View>(R.id.ic_loopback_bg)?.radius(10)
        findViewById<View>(R.id.ic_loopback_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        findViewById<View>(R.id.ic_loopback_thumb)?.radius(12)
        findViewById<View>(R.id.ic_loopback_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        findViewById<LinearLayout>(R.id.btn_replace)?.click {
            replace = !replace
            refreshReplaceButton()
        }
        findViewById<View>(R.id.ic_replace_bg)?.radius(10)
        findViewById<View>(R.id.ic_replace_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        findViewById<View>(R.id.ic_replace_thumb)?.radius(12)
        findViewById<View>(R.id.ic_replace_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        findViewById<EditText>(R.id.et_cycle)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Loop count edits only affect the start button state.
            override fun afterTextChanged(s: Editable?) {
                refreshBtnStart()
            }
        })
        findViewById<SeekBar>(R.id.seek_bar_volume)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for user drags and for progress set in code, so the sync in initViewData and
            // stop also writes the volume back to rtcManager and updates tv_volume.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                roomManager.rtcManager.setAudioMixingVolume(progress)
                findViewById<TextView>(R.id.tv_volume)?.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<TextView>(R.id.btn_start)?.radius(26)
        findViewById<TextView>(R.id.btn_start)?.click {
            // Passes true so the first failing input is explained by a toast.
            if (!isEnteredAll(true)) {
                return@click
            }
            // Playback starts only after the user confirms the dialog.
            TipsDialog.showTipsDialog(this, "开始播放音频吗？") {
                start()
            }
        }
        findViewById<LinearLayout>(R.id.btn_microphone)?.click {
            // Toggles the flag stored in rtcManager, and the refresh then reads it back from
            // there.
            roomManager.rtcManager.setMicrophone4AudioMixing(!roomManager.rtcManager.getMicrophone4AudioMixing())
            refreshMicrophoneButton()
        }
        findViewById<View>(R.id.ic_microphone_bg)?.radius(10)
        findViewById<View>(R.id.ic_microphone_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        findViewById<View>(R.id.ic_microphone_thumb)?.radius(12)
        findViewById<View>(R.id.ic_microphone_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        findViewById<TextView>(R.id.btn_stop)?.radius(26)
        findViewById<TextView>(R.id.btn_stop)?.click {
            TipsDialog.showTipsDialog(this, "停止播放音频吗？") {
                // After stopping, volume is reset to 100 and the microphone to on, then the seek
                // bar and switch are synced; setting progress fires onProgressChanged, which sets
                // the same volume again.
                roomManager.rtcManager.stopAudioMixing()
                roomManager.rtcManager.setAudioMixingVolume(100)
                roomManager.rtcManager.setMicrophone4AudioMixing(true)
                findViewById<SeekBar>(R.id.seek_bar_volume)?.progress = roomManager.rtcManager.getAudioMixingVolume()
                refreshMicrophoneButton()
            }
        }
    }

    override fun initViewData() {
        // The job passed to addJob with 500 clicks paste so a copied link pre-fills the field,
        // then draws both local switches in their off state and syncs volume and microphone from
        // rtcManager.
        this.addJob(500) {
            findViewById<TextView>(R.id.btn_paste)?.performClick()
            refreshLoopbackButton()
            refreshReplaceButton()
            findViewById<SeekBar>(R.id.seek_bar_volume)?.progress = roomManager.rtcManager.getAudioMixingVolume()
            refreshMicrophoneButton()
        }
    }

    /**
     * The cache name is the folder plus the link's md5 with no extension. The download writes
     * under the md5 plus ".temp", so the exists() check only succeeds once the finished file has
     * been renamed.
     */
    internal fun start() {
        val filePath = PathUtils.getCacheAudioFolder() + audioLink.md5Hex()
        if (File(filePath).exists()) {
            roomManager.rtcManager.startAudioMixing(filePath, loopback, replace, cycle)
            toast("音频开始播放")
        } else {
            showLoading("音频正在缓冲...")
            DownloadUtil.get().download(audioLink, PathUtils.getCacheAudioFolder(), "${audioLink.md5Hex()}.temp", object :
                DownloadUtil.OnDownloadListener {

                override fun onDownloadSuccess(file: File?) {
                    runCatching {
                        // runCatching only catches throws; the Boolean result of renameTo is
                        // ignored.
                        file?.renameTo(File(filePath))
                    }.onFailure {
                        it.printStackTrace()
                    }
                    // Loading and the retry run on the UI thread; the repeated start() normally
                    // finds the renamed file and plays it.
                    runOnUiThread {
                        dismissLoading()
                        start()
                    }
                }

                override fun onDownloading(progress: Int) {
                    // 下载中
                }

                // Hides loading and shows the error message, or nothing after the text when the
                // exception or its message is null.
                override fun onDownloadFailed(e: Exception?) {
                    runOnUiThread {
                        dismissLoading()
                        toast("音频缓冲失败 ${e?.message ?: ""}")
                    }
                }

                override fun onDownloadStart() {

                }

            })

        }
    }

    /**
     * Accepts a non-empty link and a loop count that is positive or exactly -1: 3 and -1 pass, 0
     * and -2 fail. isToast decides whether the reason is shown.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (audioLink.isEmpty()) {
            if (isToast) toast("填写音乐链接")
            return false
        }
        if (cycle == 0 || (cycle < 0 && cycle != -1)) {
            if (isToast) toast("填写循环播放次数")
            return false
        }
        return true
    }

    /**
     * This screen returns false from both floating view hooks.
     */
    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    /**
     * Same false answer for the club room variant of the hook.
     */
    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

}
