/*
 * Trims the video given by the "path" and "duration" intent extras to at most one minute.
 * initViewData plays the source in a VideoView and builds a CutRangeSeekBar over 0 to duration,
 * whose listener keeps minValue and maxValue in step with the labels. The ok button runs
 * VideoProcessor on a background thread to write the chosen range into a new mp4 in the temp
 * folder, then posts that file's path as EventCode.CreateFeedCutVideo and finishes. Progress and
 * failure are shown back on the UI thread.
 */
package com.rentevio.android.ui.activity.feed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import com.hw.videoprocessor.VideoProcessor
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.view.widget.CutRangeSeekBar
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ToastUtil

import java.io.File

import org.greenrobot.eventbus.EventBus

class CreateVideoCutActivity : BaseActivity() {
    /**
     * Start and end of the selected range in milliseconds, written by the seek bar listener and
     * read by the processing thread.
     */
    var minValue : Int = 0
    var maxValue : Int = 0
    override fun layoutContentResID(): Int {
        return R.layout.activity_createfeed_videocut
    }

    override fun initViewData() {
        val path = intent.getStringExtra("path")
        val duration = intent.getLongExtra("duration", 0)
        findViewById<ImageView>(R.id.ok).setOnClickListener {
            // Spans over 60999 ms are refused with a toast; the seek bar listener already keeps
            // accepted spans at 60000 ms or less.
            if(maxValue - minValue > 60999){
                ToastUtil.toast("只能发布一分钟之内的视频")
                return@setOnClickListener
            }
            runOnUiThread {
                findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
            }
            // The file is named with the current milliseconds so each cut writes a new file.
            val target = File(PathUtils.getTempFolder() + System.currentTimeMillis() + ".mp4")
            val thread = Thread {
                try {
                    VideoProcessor
                        .processor(this)
                        .input(path)
                        .output(target.absolutePath)
                        .startTimeMs(minValue)
                        .endTimeMs(maxValue)
                        .progressListener { progress ->
                            runOnUiThread {
                                // progress is a fraction, so 0.42 shows as 42%.
                                findViewById<TextView>(R.id.progressText).text = "${(progress * 100).toInt()}%"
                            }
                        }
                        .process()
                } catch (e: Exception) {
                    // On any exception the overlay is hidden and a toast is shown; return@Thread
                    // skips the event, so the screen stays open for another try.
                    runOnUiThread {
                        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                        ToastUtil.toast("视频处理失败")
                    }
                    return@Thread
                }
                // Reached only when process() returned without throwing.
                EventBus.getDefault().post(EventModel(EventCode.CreateFeedCutVideo, target.absolutePath))
                finish()
            }
            thread.start()
        }
        minValue = 0
        // The initial selection runs from 0 to the smaller of duration and 60000: a 90000 ms video
        // selects 0–60000 and a 45000 ms one selects 0–45000.
        if(duration.toInt() > 60000){
            maxValue= 60000
        }else{
            maxValue = duration.toInt()
        }
        findViewById<TextView>(R.id.startTime).text = secsToTime(minValue.toString())
        findViewById<TextView>(R.id.endTime).text = secsToTime(maxValue.toString())
        findViewById<VideoView>(R.id.videoView).setVideoPath(path)
        val mediaController = MediaController(this)
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        findViewById<VideoView>(R.id.videoView).start()
        // The bar spans the whole video so the window can be moved anywhere, while
        // setSelectedMaxValue narrows the first selection.
        val rangeSeekBar = CutRangeSeekBar<Int>(0, duration.toInt(), this)
        rangeSeekBar.setSelectedMaxValue(maxValue)
        rangeSeekBar.setOnRangeSeekBarChangeListener(object : CutRangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: CutRangeSeekBar<*>?, minV: Int?, maxV: Int?) {
                // Reject ranges longer than one minute by restoring the last valid selection
                if (maxV!! - minV!! > 60000) {
                    // For example, dragging to 5000–66000 (a span of 61000) snaps both thumbs back
                    // to the stored values.
                    rangeSeekBar.setSelectedMaxValue(maxValue)
                    rangeSeekBar.setSelectedMinValue(minValue)
                } else {
                    minValue = minV
                    maxValue = maxV
                    findViewById<TextView>(R.id.startTime).text = secsToTime(minV.toString())
                    findViewById<TextView>(R.id.endTime).text = secsToTime(maxV.toString())
                }
            }
        })
        // Notifies during dragging so the time labels update live, not only on release.
        rangeSeekBar.setNotifyWhileDragging(true)
        findViewById<FrameLayout>(R.id.videocutSeekbarlayout).removeAllViews()
        findViewById<FrameLayout>(R.id.videocutSeekbarlayout).addView(rangeSeekBar)
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Takes milliseconds as a string and truncates to whole seconds: 3725000 becomes 3725 s, which
     * is 62 min 5 s, giving hours 1 and minutes 2, so "01:02:05". 45000 gives "00:45".
     */
    fun secsToTime(values: String?): String {
        var secsIn = values!!.toLong() / 1000
        var minutes = secsIn / 60
        var seconds = secsIn % 60
        var hours = minutes / 60
        minutes = minutes % 60

        return if (hours == 0L) {
            String.format("%02d:%02d", minutes, seconds)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }
}
