/*
 * Publishes a feed post. reportNativeFeed deep-copies the feed, moves the copy's local media into
 * the app cache, counts the local files to upload, and then either uploads them first or creates
 * the post straight away. createFeed sends the original feed to FeedCreatePresenter. On success it
 * posts a refresh event, tracks the publish and deletes the cached copies; on failure it reports
 * the error, shows a toast and saves the copy as a draft.
 */
package com.rentevio.android.utils.island

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.deepCopy
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.thirdparty.UmengHelper
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.Serializable

object ReportFeedUtils {


    fun reportNativeFeed(feed: Feed, context: BaseActivity, from: String) {
        // The copy gets the cache paths, so the original feed keeps the paths that are uploaded
        // and created. A saved draft then points at cache files owned by this code.
        val feedSource = (feed as Serializable).deepCopy as Feed

        feedSource.images.forEachIndexed { index, image ->
            val destDir = image.url
            if (File(destDir).exists()) {
                // The name is the current millis followed by the index, so millis 1700 and index 2
                // give "17002" plus the type. Paths that don't exist as files, such as URLs, stay
                // as they are.
                val toDir = IslandApplication.getInstance().cacheDir.path + File.separatorChar + System.currentTimeMillis() + index + "." + BitmapUtils.getMimeType(destDir)
                FileUtils.copyFile(File(destDir), File(toDir))
                image.url = toDir
            }
        }

        feedSource.video?.let {
            val destDir = it.url
            if (File(destDir).exists()) {
                // The video and background names use the millis alone, with no index.
                val toDir = IslandApplication.getInstance().cacheDir.path + File.separatorChar + System.currentTimeMillis() + "." + FileUtils.getExtensionName(destDir)
                FileUtils.copyFile(File(destDir), File(toDir))
                it.url = toDir
            }
        }

        val destDir = feedSource.background.image.url
        if (File(destDir).exists()) {
            val toDir = IslandApplication.getInstance().cacheDir.path + File.separatorChar + System.currentTimeMillis() + "." + BitmapUtils.getMimeType(destDir)
            FileUtils.copyFile(File(destDir), File(toDir))
            feedSource.background.image.url = toDir
        }


        // The label is taken from the original feed: the remote URL itself, a fixed label for a
        // local image, or empty.
        var backgroundType = if (feed.background.image.url.isNullOrEmpty() == false) {
            if (feed.background.image.url.startsWith("http")) {
                feed.background.image.url
            } else {
                "本地图片"
            }
        } else {
            ""
        }
        // The colour label is used only when there is no background image.
        if (backgroundType.isEmpty() && feed.background.backgroundColor.isNullOrEmpty() == false) {
            backgroundType = "颜色"
        }

        // Counts every item that needs a file upload, not only images. A local background plus two
        // local images out of three gives 3.
        var imageList = 0

        // Background music counts whenever both its url and musicId are set, whether local or not.
        imageList += if (feed.music_link?.url?.isNullOrEmpty() == false && feed.music_link?.musicId.isNullOrEmpty() == false) {//背景音乐
            1
        } else {
            0
        }
        imageList += if (feed.background != null && feed.background.image.url.isNullOrEmpty() == false && !CheckingUtils.isUrl(feed.background.image.url)) {//背景图片
            1
        } else {
            0
        }

        imageList += if (feed.video != null && feed.video?.url.isNullOrEmpty() == false && !CheckingUtils.isUrl(feed.video?.url ?: "")) {//视频
            1
        } else {
            0
        }

        imageList += if (feed.images != null && feed.images.size > 0) {
            feed.images.filter {
                !CheckingUtils.isUrl(it.url)
            }.size
        } else {
            0
        }

        // On upload failure the copy is saved as a draft and a refresh is posted with no payload.
        if (imageList > 0) {
            FileUploader.uploadFeedFile(context, imageList, feed, {
                createFeed(feedSource, feed, backgroundType, from)

            }, {
                DbHelper.setFeedDraft(feedSource)
                EventBus.getDefault().post(EventModel(EventCode.ReportFeedRefresh))
            })
        } else {
            createFeed(feedSource, feed, backgroundType, from)

        }
    }

    fun createFeed(feedSource: Feed, feed: Feed, backgroundType: String, from: String) {
        var tag = ""
        feed.tags.forEach {
            if (tag.isNotEmpty()) {
                tag += ","
            }
            tag += it.id
        }
        // The post is created from the original feed, not from the copy.
        FeedCreatePresenter().feedCreate(feed, {

            EventBus.getDefault().post(EventModel(EventCode.ReportFeedRefresh, it))
            GrowingIOTrackHelper.feed_publish_success(it, backgroundType, from)

            // Cached copies are removed only after a successful create, because a failed create
            // keeps them for the draft.
            feedSource.images.forEach { image ->
                val file = File(image.url)
                if (file.exists()) {
                    file.delete()
                }
            }
            feedSource.video?.let {
                val file = File(it.url)
                if (file.exists()) {
                    file.delete()
                }
            }
            val file = File(feedSource.background.image.url)
            if (file.exists()) {
                file.delete()
            }
        }, {
            UmengHelper.reportError(it)
            // Errors that are not ApiException produce a toast with an empty message and code 0.
            var message = ""
            var code = 0
            if (it is ApiException) {
                message = it.message ?: ""
                code = it.resultCode
            }
            ToastUtil.errorToast(message, code)
            DbHelper.setFeedDraft(feedSource)
            EventBus.getDefault().post(EventModel(EventCode.ReportFeedRefresh))
        })


    }
}
