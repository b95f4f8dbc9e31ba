/*
 * Builds OSS URLs for video snapshots and for the named image styles avatar and webp. Each public
 * builder returns an empty string for a missing URL and leaves any URL that already has a query
 * untouched, so processing is appended at most once.
 */
package com.rentevio.android.utils

import com.rentevio.android.http.response.model.Feed

object ImageUrlUtils {

  /**
   * 获取视频截图
   */
  fun getVideoThumbnail(video: Feed.Video?, time: Int): String {
    val videoUrl = video?.url ?: ""
    if (videoUrl.isEmpty()) {
      return ""
    }

    if (videoUrl.contains("?")) {
      return videoUrl
    }

    // Asks OSS for the frame at the given time as a JPEG.
    return videoUrl + "?x-oss-process=video/snapshot,t_${time},f_jpg,w_0,m_fast,ar_auto"
  }

  private fun ossGifImage(imageUrl: String?): String {
    val text = imageUrl ?: ""

    if (text.contains("?")) {
      return text
    } else {
      return "$text?x-oss-process=image/resize,w_1500"
    }
  }

  private fun ossBaseImage(imageUrl: String?): String {
    if (imageUrl.isNullOrEmpty()) {
      return ""
    }
    if (imageUrl.contains("?")) {
      return imageUrl
    } else {
      // Gifs get only a 1500-wide resize; other images are also converted to JPEG.
      if (imageUrl.lowercase().endsWith(".gif")) {
        return ossGifImage(imageUrl)
      } else {
        val text = imageUrl
        return "$text?x-oss-process=image/resize,w_1500/format,jpg"
      }
    }
  }

  private fun getOssStyleImage(imageUrl: String, style: String): String {
    return imageUrl + "?x-oss-process=style/" + style
  }

  fun showAvatarImage(imageUrl: String?): String {
    if (imageUrl.isNullOrEmpty()) {
      return ""
    }
    if (imageUrl.contains("?")) {
      return imageUrl
    }
    return getOssStyleImage(imageUrl, "avatar")
  }

  fun showFeedImage(imageUrl: String?): String {
    if (imageUrl.isNullOrEmpty()) {
      return ""
    }
    if (imageUrl.contains("?")) {
      return imageUrl
    }
    return getOssStyleImage(imageUrl, "webp")
  }
}
