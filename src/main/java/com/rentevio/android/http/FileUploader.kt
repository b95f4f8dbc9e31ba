/*
 * Uploads the local files a feed refers to (a music track, a background image, a video and photos)
 * and replaces each local path on the feed with the download url the server returns.
 * uploadFeedFile starts a coroutine that prepares each file, by compressing it or downloading it
 * first, and passes it to uploadFeed. uploadFeed wraps one path for upload, which asks
 * UploadPresenter for signed upload and download urls, and recursiveUploading then PUTs every file
 * to its upload url with OkHttp. Successes are counted in the shared upSuccessCount through
 * countUpload, and resultFeed runs on the success that brings the count to needUploadCount, while
 * each failure calls uploadFail. The other helpers compress, crop or scale images into the temp
 * folder, and none of them re-encodes a GIF.
 */
package com.rentevio.android.http

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import com.hw.videoprocessor.VideoProcessor
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.request.gateway.UploadSignUrlParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UploadSignUrl
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.mvp.UploadPresenter
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.rentevio.android.utils.video.VideoUtils
import com.umeng.analytics.MobclickAgent
import com.zxy.tiny.Tiny
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * Singleton holding one success counter for every caller, so it assumes one feed upload runs at a
 * time: a second uploadFeedFile call resets the count the first one is still using.
 */
object FileUploader {
    // volatile，保证多线程环境下的内存可见性
    @Volatile
    var upSuccessCount = 0

    /**
     * The lock covers only the launch call, because the work runs later inside the coroutine.
     * needUploadCount is expected to equal the number of local files this call starts uploading,
     * because resultFeed fires only on the success that makes the count equal to it. Several
     * failing files each call uploadFail.
     */
    @Synchronized
    fun uploadFeedFile(
        context: Context,
        needUploadCount: Int,
        feed: Feed,
        resultFeed: ((Feed) -> Unit),
        uploadFail: () -> Unit
    ) {
        // GlobalScope.launch runs on Dispatchers.Default, so the synchronous image and video
        // compression below stays off the main thread. The upload callbacks then arrive later on
        // other threads.
        GlobalScope.launch {
            // Reset inside the coroutine, before any upload of this feed can report success.
            upSuccessCount = 0

            feed.music_link?.let { musicLink ->
                if (
                    musicLink.url.isNotEmpty()
                    && musicLink.musicId.isNotEmpty()
                ) {
                    // The extension, dot included, is taken from the last "." in the url's final
                    // path segment, query excluded, and is empty when that segment has none. A url
                    // with no dot ends in uploadFail.
                    if (musicLink.url.contains(".")) {
                        // For example, a url whose last segment is song.mp3?t=1 gives ".mp3", and
                        // a segment with no dot gives an empty extension even when the host part
                        // contains a dot.
                        val type = musicLink.url.substringBefore("?").substringBefore("#")
                            .substringAfterLast("/")
                            .let { seg -> if (seg.contains(".")) seg.substring(seg.lastIndexOf(".")) else "" }
                        // These writes change the feed's own music link, so the feed later passed
                        // to resultFeed carries the replaced names as well.
                        musicLink.name = musicLink.name.replace("%", "-")
                        musicLink.artist = musicLink.artist.replace("%", "-")
                        musicLink.album = musicLink.album.replace("%", "-")

                        // 本地文件名：歌曲名为空时用时间戳，并去掉路径分隔符和%
                        val baseName = when {
                            // With an empty name, a millisecond timestamp gives a fresh local
                            // name, so the cache check below will not find an earlier file.
                            musicLink.name.isEmpty() -> System.currentTimeMillis().toString()
                            else -> musicLink.name
                        }
                        // Replacing the separator keeps the name inside the temp folder. For
                        // example, the name "A/B" with ".mp3" becomes "A-B.mp3".
                        val localName =
                            (baseName.replace(File.separatorChar.toString(), "-") + type).replace("%", "-")
                        val musicFile = File(PathUtils.getTempFolder() + localName)
                        // A readable, non-empty file already at the same local name is uploaded
                        // directly, with no new download.
                        if (musicFile.exists() && musicFile.canRead() && musicFile.length() > 0) {
                            // On success the music link's url is replaced by the returned download
                            // url before the success is counted.
                            uploadMusic(context, feed, musicFile, {
                                MobclickAgent.onEvent(context, "publish_music_upload_fail")
                                uploadFail.invoke()
                            }, { res: String ->
                                musicLink.url = res

                                if (countUpload(needUploadCount)) {
                                    resultFeed.invoke(feed)
                                }

                            })
                        } else {
                            // Downloads into the temp folder under the same local name, so a later
                            // publish of the same track finds it at the check above.
                            DownloadUtil.get().download(
                                musicLink.url,
                                PathUtils.getTempFolder(),
                                localName,
                                object : DownloadUtil.OnDownloadListener {
                                    override fun onDownloadSuccess(file: File?) {
                                        // A null or zero-length result is treated like a failed
                                        // download.
                                        if (file != null && file.length() > 0) {
                                            uploadMusic(
                                                context,
                                                feed,
                                                file,
                                                {
                                                    MobclickAgent.onEvent(
                                                        context,
                                                        "publish_music_upload_fail"
                                                    )
                                                    uploadFail.invoke()
                                                },
                                                { res: String ->
                                                    musicLink.url = res

                                                    if (countUpload(needUploadCount)) {
                                                        resultFeed.invoke(feed)
                                                    }

                                                })
                                        } else {
                                            UmengHelper.reportError("下载文件失败" + musicLink.url)
                                            MobclickAgent.onEvent(
                                                context,
                                                "publish_music_download_fail"
                                            )
                                            uploadFail.invoke()
                                        }
                                    }

                                    override fun onDownloading(progress: Int) {
                                    }

                                    // The error is reported and uploadFail runs before the
                                    // analytics event is recorded.
                                    override fun onDownloadFailed(e: Exception) {
                                        UmengHelper.reportError(e)
                                        uploadFail.invoke()
                                        MobclickAgent.onEvent(
                                            context,
                                            "publish_music_download_fail"
                                        )
                                    }

                                    override fun onDownloadStart() {
                                    }
                                })
                        }
                    } else {
                        // Reached when the url contains no "." anywhere, so no extension can be
                        // taken and the publish fails.
                        UmengHelper.reportError("文件没有后缀" + musicLink.url)
                        uploadFail.invoke()
                    }
                }
            }

            // Only a non-empty local path is uploaded. A background that is already a url is
            // neither uploaded nor counted.
            if (feed.background.image.url.isNotEmpty() && !CheckingUtils.isUrl(feed.background.image.url)) {
                if (CheckingUtils.isUrl(feed.background.image.url)) {
                    if (upSuccessCount == needUploadCount) {
                        resultFeed.invoke(feed)
                    }
                } else {
                    // Uses the compressed copy when imageCompress produced one. When it returns
                    // null (GIF, long image or failed compression), the original path is uploaded
                    // instead.
                    val item = imageCompress(feed.background.image.url)
                    if (item != null) {
                        // Type 3 falls into the "image" category in upload.
                        uploadFeed(context, item, 3, {
                            feed.background.image.url = it
                            if (countUpload(needUploadCount)) {
                                resultFeed.invoke(feed)
                            }
                        }, {
                            MobclickAgent.onEvent(context, "publish_background_upload_fail")
                            uploadFail.invoke()
                        })
                    } else {
                        uploadFeed(context, feed.background.image.url, 3, {
                            feed.background.image.url = it
                            if (countUpload(needUploadCount)) {
                                resultFeed.invoke(feed)
                            }
                        }, {
                            MobclickAgent.onEvent(context, "publish_background_upload_fail")
                            uploadFail.invoke()
                        })
                    }
                }
            }

            // videoCompress runs synchronously here before the upload starts, and returns the
            // original path when no compression is done.
            if (feed.video != null && feed.video!!.url.isNotEmpty() && !CheckingUtils.isUrl(feed.video!!.url)) {
                uploadFeed(context, videoCompress(context, feed.video!!.url), 2, {
                    feed.video!!.url = it
                    if (countUpload(needUploadCount)) {
                        resultFeed.invoke(feed)
                    }
                }, {
                    MobclickAgent.onEvent(context, "publish_video_upload_fail")
                    uploadFail.invoke()
                })
            }
            // The list is updated in place, so the feed passed to resultFeed holds the download
            // urls.
            val images = feed.images
            var publishedWithoutUpload = false

            for (i in 0 until images.size) {
                val img = images[i]
                // Images that are already urls are not counted. The check here lets a feed with
                // nothing to upload still complete, once.
                if (CheckingUtils.isUrl(img.url)) {
                    images[i] = img
                    // The flag stays local to this loop, so a feed whose images are all urls calls
                    // resultFeed once, however many images it holds.
                    if (needUploadCount == 0 && !publishedWithoutUpload) {
                        publishedWithoutUpload = true
                        resultFeed.invoke(feed)
                    }
                } else {
                    // Same choice as for the background: upload the compressed copy when there is
                    // one, otherwise the original file, as type 1.
                    val item = imageCompress(img.url)
                    if (item != null) {
                        uploadFeed(context, item, 1, {
                            img.url = it
                            images[i] = img
                            if (countUpload(needUploadCount)) {
                                resultFeed.invoke(feed)
                            }
                        }, {
                            MobclickAgent.onEvent(context, "publish_photo_upload_fail")
                            uploadFail.invoke()
                        })
                    } else {
                        uploadFeed(context, img.url, 1, {
                            img.url = it
                            images[i] = img
                            if (countUpload(needUploadCount)) {
                                resultFeed.invoke(feed)
                            }
                        }, {
                            MobclickAgent.onEvent(context, "publish_photo_upload_fail")
                            uploadFail.invoke()
                        })
                    }
                }
            }
        }
    }

    /**
     * Increment and comparison happen under one lock, because success callbacks arrive on
     * different threads. For example, with needUploadCount 3 (music, background, one photo), only
     * the third success returns true.
     */
    private fun countUpload(needUploadCount: Int): Boolean = synchronized(this) {
        upSuccessCount++
        upSuccessCount == needUploadCount
    }

    fun uploadMusic(
        context: Context,
        feed: Feed,
        musicFile: File,
        uploadFail: () -> Unit,
        success: (res: String) -> Unit
    ) {
        // Without a music link there is nothing to attach the result to, so the upload fails at
        // once.
        if (feed.music_link == null) {
            uploadFail.invoke()
            return
        }
        // Opening the file here throws for an unreadable file, but any exception is swallowed and
        // the upload goes ahead.
        val radio = MediaMetadataRetriever()
        try {
            radio.setDataSource(FileInputStream(musicFile.absolutePath).fd)
            val duration = radio.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration?.toDouble()
        } catch (e: Exception) {
        }
        // Type 6 maps to the "audio" category in upload. The caller's success gets the download
        // url.
        uploadFeed(
            context,
            musicFile.absolutePath,
            6,
            { success.invoke(it) },
            { uploadFail.invoke() })
    }

    /**
     * Builds a multipart form part named "file", with the file's own name and no content type.
     */
    private fun createPartFromPath(path: String): MultipartBody.Part {
        val requestFile: RequestBody = File(path).asRequestBody(null)
        return MultipartBody.Part.createFormData("file", File(path).name, requestFile)
    }

    // 批量压缩
    private fun imageCompress(
        imageList: MutableList<ComplexImage>,
    ): MutableList<ComplexImage> {
        // Returns a new list holding the same ComplexImage objects, some of which have local
        // changed in place. Only types 0 and 2 are compressed, and any other type passes through
        // unchanged.
        val result = ArrayList<ComplexImage>()
        val options = Tiny.FileCompressOptions()
        for (image in imageList) {
            when (image.type) {
                0, 2 -> {
                    var longImage = 0
                    // 通过获取outWidth和outHeight判断是否是长图
                    //inJustDecodeBounds设置为true，BitmapFactory.decodeFile()不会返回bitmap
                    val opts = BitmapFactory.Options()
                    opts.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(
                        image.local,
                        opts
                    )
                    // Integer division: a 1000x3500 image gives 3500 / 3 = 1166 > 1000, so it
                    // counts as long and is not compressed.
                    if (opts.outHeight / 3 > opts.outWidth) {
                        longImage = 1
                    }
                    if (!FileUtils.isGifFile(File(image.local)) && longImage == 0) {
                        try {
                            // On success the item points at Tiny's output file. On any exception
                            // it keeps its original path.
                            val outFile = Tiny.getInstance().source(image.local).asFile()
                                .withOptions(options).compressSync().outfile
                            image.local = outFile
                        } catch (e: Exception) {
                        }
                    }
                }
                else -> {}
            }
            result.add(image)
        }
        return result
    }

    /**
     * Returns the path of a compressed copy. It returns null for a null path, a GIF, a long image
     * or a failed compression, so callers fall back to the original.
     */
    fun imageCompress(path: String?): String? {
        path?.let {
            val options = Tiny.FileCompressOptions()
            var imgComprParhes: String? = null
            var longImage = 0
            // 通过获取outWidth和outHeight判断是否是长图
            //inJustDecodeBounds设置为true，BitmapFactory.decodeFile()不会返回bitmap
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(it, opts)
            // Uses the same long-image test as the list version: height divided by 3 (integer
            // division) greater than width.
            if (opts.outHeight / 3 > opts.outWidth) {
                longImage = 1
            }
            if (!FileUtils.isGifFile(File(it)) && longImage == 0) {
                try {
                    val outFile =
                        Tiny.getInstance().source(it).asFile().withOptions(options)
                            .compressSync().outfile
                    imgComprParhes = outFile
                } catch (e: Exception) {
                }
            }
            return imgComprParhes
        }
        return null
    }

    // 背景图片处理：裁剪过宽或过长的图片
    fun imageCompress4Background(path: String?): String? {
        // Crops from the centre any image wider than 8:1 or taller than 1:10, and returns every
        // other image's path unchanged. It returns null when the file cannot be read as an image
        // or when an exception occurs.
        path?.let {
            try {
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(it, opts)
                val width = opts.outWidth
                val height = opts.outHeight
                // When the file is not a decodable image, outMimeType is null and this throws. The
                // catch below then turns that into a null result.
                val type = opts.outMimeType.substring(
                    "image/".length,
                    opts.outMimeType.length
                )

                // 进行适当的裁剪  gif 裁剪后变成静态了
                if ("gif".equals(type, true)) {
                    // The GIF's own path is returned, so it keeps its animation.
                    return path
                } else {
                    when {
                        // For example, 9000x1000 exceeds 8000, so the crop starts at x = (9000 -
                        // 8000) / 2 = 500 and keeps a width of 8000.
                        width > height * 8 -> {
                            val bitmap: Bitmap? = BitmapFactory.decodeFile(path)
                            if (bitmap != null) {
                                val matrix = Matrix()
                                val dstBmp: Bitmap = Bitmap.createBitmap(
                                    bitmap,
                                    (width - height * 8) / 2,
                                    0,
                                    height * 8,
                                    height,
                                    matrix,
                                    true
                                )
                                // Written as JPEG at quality 100 under a millisecond timestamp
                                // name in the temp folder, whatever the source format.
                                val newPath =
                                    PathUtils.getTempFolder() + System.currentTimeMillis() + ".jpg"
                                val newFile = File(newPath)
                                if (newFile.exists()) {
                                    newFile.delete()
                                }
                                newFile.createNewFile()
                                BufferedOutputStream(FileOutputStream(newFile)).run {
                                    dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, this)
                                    flush()
                                    close()
                                }
                                return newPath
                            }
                        }
                        // For example, 1000x12000 exceeds 10000, so the crop starts at y = (12000
                        // - 10000) / 2 = 1000 and keeps a height of 10000.
                        height > width * 10 -> {
                            val bitmap: Bitmap? = BitmapFactory.decodeFile(path)
                            if (bitmap != null) {
                                val matrix = Matrix()
                                val dstBmp: Bitmap = Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    (height - width * 10) / 2,
                                    width,
                                    width * 10,
                                    matrix,
                                    true
                                )
                                val newPath =
                                    PathUtils.getTempFolder() + System.currentTimeMillis() + ".jpg"
                                val newFile = File(newPath)
                                if (newFile.exists()) {
                                    newFile.delete()
                                }
                                newFile.createNewFile()
                                BufferedOutputStream(FileOutputStream(newFile)).run {
                                    dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, this)
                                    flush()
                                    close()
                                }
                                return newPath
                            }
                        }
                        else -> {
                            // The proportions are within bounds, so the original file is used as
                            // it is.
                            return path
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Reached after an exception, or when a full decode returned no bitmap.
            return null
        }
        return null
    }

    /**
     * Scales an image down to fit within maxWidth by maxHeight while keeping its aspect ratio. It
     * returns the original path for a GIF or an image already within bounds, and null on failure.
     */
    fun imageCompressMaxWH(
        path: String?,
        maxWidth: Int,
        maxHeight: Int
    ): String? {
        path?.let {
            try {
                // First decode with inJustDecodeBounds=true to check dimensions
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(it, opts)
                val width = opts.outWidth
                val height = opts.outHeight
                val type = opts.outMimeType.substring(
                    "image/".length,
                    opts.outMimeType.length
                )

                // gif 缩放后变成静态了
                if ("gif".equals(type, true)) {
                    return path
                } else {
                    // Both sides must fit. An image within bounds is never scaled up.
                    if (width <= maxWidth && height <= maxHeight) {
                        return path
                    } else {
                        // Takes the smaller of the two ratios so both sides fit. For example,
                        // 4000x3000 with a max of 1080x1920 gives 0.27 against 0.64, so 0.27 is
                        // used, giving about 1080x810.
                        var ratio = maxWidth.toFloat() / width.toFloat()
                        val h = maxHeight.toFloat() / height.toFloat()
                        if (ratio > h) {
                            ratio = h
                        }
                        val bitmap: Bitmap? = BitmapFactory.decodeFile(path)
                        if (bitmap != null) {
                            val matrix = Matrix()
                            matrix.postScale(ratio, ratio)
                            val dstBmp: Bitmap =
                                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                            val newPath =
                                PathUtils.getTempFolder() + System.currentTimeMillis() + ".jpg"
                            val newFile = File(newPath)
                            if (newFile.exists()) {
                                newFile.delete()
                            }
                            newFile.createNewFile()
                            BufferedOutputStream(FileOutputStream(newFile)).run {
                                dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, this)
                                flush()
                                close()
                            }
                            return newPath
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }
        return null
    }


    /**
     * Returns a compressed copy only for an existing file over 5 MB. Otherwise, and on any
     * exception, it returns the original path, or "" for a null path, which uploadFeed treats as a
     * failure.
     */
    private fun videoCompress(context: Context, path: String?): String {
        path?.let {
            try {
                val file = File(it)
                if (file.exists()) {
                    // 视频压缩
                    if (file.length() > 5 * 1024 * 1024) { // 5M
                        val wh = VideoUtils.getVideoCompressHW(it)
                        val resultWidth = 640
                        // Keeps the proportion of wh[1] to wh[0]. For example, with wh[0] = 1080
                        // and wh[1] = 1920, 640 * 1920 / 1080 gives about 1137.
                        val resultHeight = (resultWidth * wh[1] / wh[0]).toDouble().toInt()
                        val savePath =
                            PathUtils.getTempFolder() + System.currentTimeMillis() + ".mp4"
                        // process() runs synchronously, so the output file is complete, or
                        // missing, when the check below reads its length.
                        VideoProcessor.processor(context)
                            .input(it)
                            .output(savePath)
                            .outWidth(resultWidth)
                            .outHeight(resultHeight)
                            .bitrate(1350000)
                            .process()
                        // An output under 100 KB, including a missing file whose length is 0, is
                        // rejected and the original file is uploaded instead.
                        return if (File(savePath).length() < 100 * 1024) {
                            it
                        } else {
                            savePath
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return path ?: ""
    }

    // 根据本地文件路径 获取网络文件路径  需根据本地文件类型与后缀进行区分接口名
    fun uploadFeed(
        context: Context,
        path: String,
        type: Int,
        resultUrl: (res: String) -> Unit,
        uploadFail: () -> Unit,
    ) {
        // Uploads one file as a single-item list and passes the resulting download url to
        // resultUrl. An empty path fails without any request.
        if (path.isEmpty()) {
            uploadFail.invoke()
            return
        }
        val imagesResult = mutableListOf<ComplexImage>()
        val image = ComplexImage()
        image.local = path
        imagesResult.add(image)
        upload(type, imagesResult, false, object : ImageUploadCallback {
            override fun onSuccess(data: List<ComplexImage>) {
                // There is only one item, so the first result is the one that was uploaded.
                resultUrl.invoke(data[0].downloadUrl)
            }

            override fun onProgress(index: Int) {
            }

            override fun onFailed() {
                uploadFail.invoke()
            }

            override fun onFinished() {
            }
        })
    }

    /**
     * @param type 1-图片 2-视频 3-动态背景 4-表情 5-举报 6-音频
     */
    fun upload(
        type: Int,
        oldresults: List<ComplexImage>,
        isGetInfo: Boolean,
        callback: ImageUploadCallback
    ) {
        // Even a single video or audio path goes through image compression. The list version
        // changes only items of type 0 or 2, and uploadFeed's new item passes through unchanged.
        val resultList = imageCompress(oldresults.toMutableList())

        // 根据type类型选择category参数
        val category = when (type) {
            2 -> "video"
            4 -> "emoji"
            5 -> "report"
            6 -> "audio"
            else -> "image"
        }
        val uploadSignUrlParams = arrayListOf<UploadSignUrlParams>()
        for (item in resultList) {
            // 获取文件的扩展名
            val ext = FileUtils.getExtensionName(File(item.local).name)

            // 文件摘要
            item.md5 = CryptoUtils.getFileMd5(item.local)

            // 读取图片宽高
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            // For a file that is not an image, the bounds decode fails and BitmapFactory reports
            // -1 for both sides.
            BitmapFactory.decodeFile(item.local, opts)
            item.height = opts.outHeight
            item.width = opts.outWidth
            if (isGetInfo) {
                // outMimeType 形如 image/png，取斜杠后的格式
                val format = opts.outMimeType.substring(
                    "image/".length,
                    opts.outMimeType.length
                )
                item.format = format
            }
            // One parameter per file, in the same order as resultList, which the index loop below
            // depends on.
            uploadSignUrlParams.add(
                UploadSignUrlParams()
                    .apply {
                        this.category = category
                        this.suffix = ext
                        this.digest = item.md5
                    })
        }
        val uploadPresenter = UploadPresenter()
        // The first lambda receives the signed urls, the second receives an error, and the third
        // is left empty.
        uploadPresenter.uploadSignUrls(uploadSignUrlParams, { uploadSignUrlModel ->
            if (uploadSignUrlModel.isNullOrEmpty() || uploadSignUrlModel.size != resultList.size) {
                callback.onFailed()
                callback.onFinished()
                return@uploadSignUrls
            }
            // 根据files的顺序对对应的结果封装
            val uploadSignUrlModels = arrayListOf<UploadSignUrl>()
            // Puts the response back into request order by matching name. For example, if the
            // response lists B then A for a request of A then B, the models become A then B.
            uploadSignUrlParams.forEach { item1 ->
                var flag = false
                for (item2 in uploadSignUrlModel) {
                    if (item1.name == item2.name) {
                        uploadSignUrlModels.add(item2)
                        flag = true
                        break
                    }
                }
                // If any request has no entry with a matching name, the batch fails and nothing is
                // uploaded.
                if (!flag) {
                    callback.onFailed()
                    callback.onFinished()
                    // 其实是跳出当前函数
                    return@uploadSignUrls
                }
            }

            // 转移上传地址
            val length = resultList.size
            // Index i refers to the same file in resultList and in the reordered models.
            for (i in 0 until length) {
                resultList[i].uploadUrl = uploadSignUrlModels[i].upload_url
                resultList[i].downloadUrl = uploadSignUrlModels[i].download_url
            }
            recursiveUploading(resultList, callback)
        }, {
            // A toast is shown according to the kind of error, and the callback then fails in
            // every case, including errors that match none of these kinds.
            if (it is AuthException) {
                ToastUtil.toast(it.message)
            } else if (it is ApiException) {
                ToastUtil.errorToast(it.message, it.resultCode)
            } else if (it.isNetworkError()) {
                ToastUtil.toast(R.string.toastNetworkError)
            }
            callback.onFailed()
            callback.onFinished()
        }, {
        })
    }

    private fun recursiveUploading(
        results: List<ComplexImage>,
        callback: ImageUploadCallback
    ) {
        // A new client is built for each batch, with 30-second connect, read and write timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val mediaTypeBinary = "application/octet-stream".toMediaTypeOrNull()

        // 进度值
        var progress = 0
        // All requests are enqueued at once and run concurrently, so they may finish in any order.
        for (item in results) {
            val file = File(item.local)
            // Each file is sent raw as the PUT body to its signed url, not as a multipart form.
            val requestBody = file.asRequestBody(mediaTypeBinary)

            val request = Request.Builder()
                .url(item.uploadUrl)
                .put(requestBody)
                .build()

            client.newCall(request)
                .enqueue(object : Callback {
                    // onFailed and onFinished run once for each failed request, even when other
                    // files of the batch have already succeeded.
                    override fun onFailure(call: Call, e: IOException) {
                        UmengHelper.reportError(e)
                        callback.onFailed()
                        callback.onFinished()
                        UmengHelper.reportError("上传文件失败")
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Only status 200 counts as success, so any other code, including other
                        // 2xx codes, fails the batch.
                        if (response.code == 200) {
                            // progress is updated from OkHttp callback threads, under a lock on
                            // results. onSuccess fires when it reaches results.size; each smaller
                            // value is reported through onProgress.
                            val done = synchronized(results) { ++progress }
                            if (done == results.size) {
                                callback.onSuccess(results)
                                callback.onFinished()
                            } else {
                                callback.onProgress(done)
                            }
                        } else {
                            callback.onFailed()
                            callback.onFinished()
                            UmengHelper.reportError("上传文件失败")
                        }
                    }
                })
        }
    }

}
