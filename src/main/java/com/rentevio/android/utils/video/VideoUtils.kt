/*
 * Stateless video helpers. They format a duration in seconds as minutes:seconds, map a URL through
 * the application's caching proxy, read size and length with MediaMetadataRetriever, grab a
 * thumbnail frame, and open a local file in an external player. The methods are independent and
 * share no state.
 */
package com.rentevio.android.utils.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.rentevio.android.R
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.ToastUtil

import java.io.File

object VideoUtils {

    /**
     * 根据视频时间(秒)获取自定义显示格式的时间（0:00）
     */
    fun getVideoFormatFromTime(videoTime: Double): String {
        // Worked example: 125.4 s gives 125.4 / 60 = 2.09, so minutes is 2, which is padded to
        // "02".
        val minuteDoubleInfo = videoTime / 60
        val minutes = minuteDoubleInfo.toInt()
        var minuteStr = minutes.toString()
        if (minuteStr.length == 1) {
            minuteStr = "0$minuteStr"
        }
        // The fractional part of the seconds rounds up. 125.4 % 60 = 5.4 truncates to 5, then
        // becomes 6 because 5.4 > 5, so the result is "02:06". Minutes above 99 are not cut, so
        // the minute part can have three or more digits.
        val seconds = (videoTime % 60)
        var secondInt = seconds.toInt()
        secondInt += if (seconds > secondInt) 1 else 0
        var secondStr = secondInt.toString()
        if (secondStr.length == 1) {
            secondStr = "0$secondStr"
        }
        return "$minuteStr:$secondStr"
    }

    /**
     * 获取视频缓存路径
     */
    fun getVideoCachePath(oldUrl: String?) : String {
        // The application's proxy must already exist. The !! throws a NullPointerException if it
        // is null.
        return IslandApplication.instance.proxy!!.getProxyUrl(oldUrl) //获取代理缓存后的url
    }

    /**
     * 获取视频压缩的width和height
     */
    fun getVideoCompressHW(path: String) : DoubleArray{
        val metadataRetriever = MediaMetadataRetriever()
        metadataRetriever.setDataSource(path)
        val width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) //获取视频宽度
        val height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) //获取视频高度
        // Index 0 is width and index 1 is height. Index 2 is never filled here and stays 0.0, as
        // does any dimension missing from the metadata.
        val wh = doubleArrayOf(0.0, 0.0, 0.0)//宽，高
        width?.let { wh[0] = it.toDouble() }
        height?.let { wh[1] = it.toDouble() }
        return wh
    }

    /**
     * 获取视频的width和height
     */
    fun getVideoInfo(path: String) : DoubleArray{
        val metadataRetriever = MediaMetadataRetriever()
        metadataRetriever.setDataSource(path)
        val width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) //获取视频宽度
        val height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) //获取视频高度
        val rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) //视频现在方向
        val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) //获取视频时长
        // Index 2 holds the duration, which MediaMetadataRetriever reports in milliseconds.
        val wh = doubleArrayOf(0.0, 0.0, 0.0)//宽，高，时长
        width?.let { wh[0] = it.toDouble() }
        height?.let { wh[1] = it.toDouble() }
        duration?.let { wh[2] = it.toDouble() }
        // For 90 or 270 degrees, degrees / 90 is odd, so width and height swap to give the
        // displayed size. For 0 or 180 degrees, the stored order stays. A rotation string that is
        // not an integer makes toInt throw.
        if (!TextUtils.isEmpty(rotation)) {
            val degrees = rotation!!.toInt()
            if (degrees / 90 % 2 == 1) {
                height?.let { wh[0] = it.toDouble() }
                width?.let { wh[1] = it.toDouble() }
            }
        }
        return wh
    }
    /**
     * 获取视频缩略图
     * @param filePath  视频文件路径
     */
    fun getVideoThumb(filePath: String?): Bitmap? {
        try {
            val media = MediaMetadataRetriever()
            //根据文件路径获取缩略图
            media.setDataSource(filePath)
            // If no frame comes back, the source is set again from the absolute path of the same
            // file and the frame is read once more. Any exception makes the method return null.
            var frame: Bitmap? = media.getFrameAtTime()
            if (frame == null) {
                //根据文件路径获取缩略图
                media.setDataSource(File(filePath).absolutePath)
                frame = media.getFrameAtTime()
            }
            media.release()
            return frame
        } catch (ignored: Exception) {
        }
        return null
    }

    /**
     * 打开视频文件
     */
    fun startVideo(
        context: Context,
        path: String
    ) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val file = File(path)
            // On API 24 and above, a FileProvider content URI is used with the authority
            // packageName + ".fileProvider", and read access is granted to the receiving app.
            // Older versions pass a plain file URI and start a new task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileProvider",
                        file
                    ), "video/*"
                )
            } else {
                val uri = Uri.fromFile(file)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setDataAndType(uri, "video/*")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.toast(R.string.commonFileBad)
        }
    }
}
