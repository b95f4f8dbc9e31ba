/*
 * Turns image URLs into OSS image-processing URLs sized for each screen. Public helpers pick a
 * Level, and thumbnailByLevel, feedImage and emoticon choose a width, height or box from that
 * level and the source size. Every resize then goes through imageUrlWithParam, which appends
 * x-oss-process=image steps plus a webp conversion. Before resizing, each chooser asks GlideUtils
 * whether the plain URL is already on disk and, if so, returns it unchanged so the cached file is
 * reused. The object keeps no state of its own.
 */
package com.rentevio.android.utils

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.utils.glide.GlideUtils

/**
 * 图片缩略图工具类
 */
object ImageThumbnailUtils {

  enum class Level {
    Raw,
    Original,
    PassportAvatar,
    PassportBanner,
    IslandLogo,
    IslandBanner,
    FeedImageListSmall,
    FeedImageListOriginal,
    FeedImageDetailSmall,
    FeedBackgroundSmall,
    ConversationImage,
    ConversationEmoticon,
    ConversationBackground,
    Max,
  }

  fun passportAvatar(url: String?): String {
    return thumbnailByLevel(url, Level.PassportAvatar)
  }

  fun passportAvatarOrigin(url: String?): String {
    return thumbnailByLevel(url, Level.Original)
  }

  fun passportBanner(url: String?): String {
    return thumbnailByLevel(url, Level.PassportBanner)
  }

  fun islandLogo(url: String?): String {
    return thumbnailByLevel(url, Level.IslandLogo)
  }

  fun islandBanner(url: String?): String {
    return thumbnailByLevel(url, Level.IslandBanner)
  }

  fun conversationImage(url: String?): String {
    return thumbnailByLevel(url, Level.ConversationImage)
  }

  fun conversationBackground(url: String?): String {
    return thumbnailByLevel(url, Level.ConversationBackground)
  }

  fun thumbnailByLevel(url: String?, level: Level): String {
    url ?: return ""
    if (hasDiskCache(url)) {
      return url
    }
    //进入缩略图逻辑
    return when (level) {
      Level.PassportAvatar -> imageUrlWithWidth(url, 180)
      Level.PassportBanner -> {
        if (hasDiskCache(url)) {
          return url //缩略图没有缓存时，尝试原图缓存
        }
        if (url.lowercase().endsWith(".gif")) {
          imageUrlWithSize(url, 180, 180)
        } else {
          imageUrlWithSize(url, 540, 540)
        }
      }
      Level.IslandBanner -> {
        if (hasDiskCache(url)) {
          return url //缩略图没有缓存时，尝试原图缓存
        }
        if (url.lowercase().endsWith(".gif")) {
          imageUrlWithSize(url, 180, 180)
        } else {
          imageUrlWithSize(url, 540, 540)
        }
      }
      else -> url
    }
  }

  fun feedImageListSmall(image: Feed.Image?): String {
    return feedImage(image, Level.FeedImageListSmall)
  }

  fun feedImageListOrigin(image: Feed.Image?): String {
    return feedImageListSmall(image)
  }

  fun feedImageDetailSmall(image: Feed.Image?): String {
    //返回原图
    return feedImageOrigin(image)
  }

  fun feedImageBackgroundSmall(image: Feed.Image?): String {
    return feedImage(image, Level.FeedBackgroundSmall)
  }

  fun feedImageOrigin(image: Feed.Image?): String {
    return feedImage(image, Level.Original)
  }

  /**
   * Uses width <= height to tell portrait from landscape, so a square image counts as portrait.
   */
  private fun feedImage(image: Feed.Image?, level: Level): String {
    image ?: return ""

    val url = image.url
    val sourceWidth = image.width
    val sourceHeight = image.height

    if (hasDiskCache(url)) {
      return url //没有分级
    }
    //进入缩略图逻辑
    return when (level) {
      Level.FeedImageListSmall,
      Level.FeedImageListOriginal,
      Level.FeedImageDetailSmall,
      -> {
        if (hasDiskCache(url)) {
          return url //缩略图没有缓存时，尝试原图缓存
        }
        //gif标准（宽 180 高 320），且重置后不可超越gif尺寸
        if (url.lowercase().endsWith(".gif")) {
          return if (sourceWidth <= sourceHeight) { //竖版
            if (sourceWidth in 1..180) { //尺寸小 使用原始尺寸
              getOriginalImage(url)
            } else {
              imageUrlWithWidth(url, 180)
            }
          } else { //横版
            if (sourceHeight in 1..320) { //尺寸小 使用原始尺寸
              getOriginalImage(url)
            } else {
              imageUrlWithHeight(url, 320)
            }
          }
        }
        //正常图片标准修改
        if (sourceWidth <= sourceHeight) { //竖版
          //尺寸更小的（sourceWidth ~ 270）
          val cropSmallestSize = 270
          //尺寸较小的（cropSmallestSize ~ 540）
          val cropSmallSize = 540

          // Both candidates are built first so the cache can be probed for either one; a 540-wide
          // variant already on disk is preferred over downloading the 270 one.
          val smallUrl = imageUrlWithWidth(url, cropSmallSize)
          val smallestUrl = imageUrlWithWidth(url, cropSmallestSize)

          when (level) {
            Level.FeedImageListSmall -> {
              if (hasDiskCache(smallUrl)) {
                smallUrl
              } else {
                smallestUrl
              }
            }

            Level.FeedImageListOriginal -> { //降级为Small
              smallUrl
            }

            // Detail views take any cached variant, larger first, and otherwise download the 540
            // one.
            Level.FeedImageDetailSmall -> { //降级为Small
              if (hasDiskCache(smallUrl)) {
                smallUrl
              } else if (hasDiskCache(smallestUrl)) {
                smallestUrl
              } else {
                smallUrl
              }
            }
            else -> {
              getOriginalImage(url)
            }
          }
        } else { //横版
          //尺寸更小的（sourceWidth ~ 480）
          val cropSmallestSize = 480
          //尺寸较小的（cropSmallestSize ~ 960）
          val cropSmallSize = 960

          // Landscape images are bounded by height instead. For a 2000x1000 image the list variant
          // is resize,h_480 (960x480) unless the 960-high one is cached.
          val smallUrl = imageUrlWithHeight(url, cropSmallSize)
          val smallestUrl = imageUrlWithHeight(url, cropSmallestSize)

          when (level) {
            Level.FeedImageListSmall -> {
              if (hasDiskCache(smallUrl)) {
                smallUrl
              } else {
                smallestUrl
              }
            }

            Level.FeedImageListOriginal -> { //降级为Small
              smallUrl
            }

            Level.FeedImageDetailSmall -> { //降级为Small
              if (hasDiskCache(smallUrl)) {
                smallUrl
              } else if (hasDiskCache(smallestUrl)) {
                smallestUrl
              } else {
                smallUrl
              }
            }
            else -> {
              getOriginalImage(url)
            }
          }
        }
      }

      Level.FeedBackgroundSmall -> {
        // Only images wider than 270 are shrunk; narrower ones return the bare URL with no webp
        // step.
        if (image.width > 270) imageUrlWithWidth(url, 270) else url
      }

      else -> {
        getOriginalImage(url)
      }
    }
  }

  /**
   * Reads URL and size from a UserEmoticon or an EmoticonContent; any other object ends in an
   * empty string. If the longer side is 1..270, the URL is kept. Otherwise portrait images are
   * bounded to 270 by width and landscape ones by height, so 600x400 becomes resize,h_270 (about
   * 405x270).
   */
  fun emoticon(emoticon: Any, level: Level): String {
    val url: String
    val width: Int
    val height: Int
    when (emoticon) {
      is UserEmoticon -> {
        url = emoticon.emoticon
        width = emoticon.width
        height = emoticon.height
      }

      is EmoticonContent -> {
        url = emoticon.emoticon
        width = emoticon.width
        height = emoticon.height
      }

      else -> {
        url = ""
        width = 0
        height = 0
      }
    }

    if (level == Level.Original || hasDiskCache(url)) {
      return url
    }
    //尺寸较小时显示原图
    val size = width.coerceAtLeast(height)
    return if (size in 1..270) {
      url
    } else {
      //collection图片大小标准
      return if (width <= height) { //竖版
        imageUrlWithWidth(url, 270)
      } else { //横版
        imageUrlWithHeight(url, 270)
      }
    }
  }

  private fun hasDiskCache(url: String): Boolean = GlideUtils.hasDiskCache(url)

  fun imageUrlWithPng(url: String?): String {
    return imageUrlWithParam(url, "")
  }

  /**
   * Local paths, any URL containing .gif and OSS video snapshots are left untouched; every other
   * URL gets quality 75.
   */
  fun imageUrlWithQuality(url: String?): String {
    url ?: return ""
    if (url.isEmpty()) {
      return ""
    }
    if (url.startsWith("/")) { //本地文件不处理
      return url
    }
    if (url.lowercase().contains(".gif")) { //gif不处理
      return url
    }
    if (url.contains("video/snapshot")) { //视频截图不处理
      return url
    }
    return imageUrlWithParam(url, "/quality,q_75")
  }

  fun imageUrlWithBlur(url: String?, radius: Int = 50, strength: Int = 50): String {
    return imageUrlWithParam(url, "/blur,r_$radius,s_$strength")
  }

  fun imageUrlWithRounderCorners(url: String?, radius: Int = 50): String {
    return imageUrlWithParam(url, "/rounded-corners,r_$radius")
  }

  fun imageUrlWithWidth(url: String?, width: Int): String {
    return imageUrlWithParam(url, "/resize,w_$width")
  }

  fun imageUrlWithHeight(url: String?, height: Int): String {
    return imageUrlWithParam(url, "/resize,h_$height")
  }

  fun imageUrlWithSize(url: String?, width: Int, height: Int): String {
    return imageUrlWithParam(url, "/resize,w_$width,h_$height,m_mfit")
  }

  private fun imageUrlWithParam(url: String?, params: String): String {
    if (url.isNullOrEmpty()) {
      return ""
    }
    if (!url.startsWith("http")) {
      return url
    }
    var targetUrl = url
    //不多次拼接
    //检查params处理方式
    return params.indexOf(",").run {
      if (this >= 0) {
        val param = params.substring(0, this)
        if (targetUrl.contains(param)) {
          return@run targetUrl
        }
      }

      //如果规则没有webp
      val webpPre = if (!targetUrl.contains("format,webp")) {
        "/format,webp"
      } else {
        ""
      }
      return@run if (targetUrl.contains("x-oss-process=image")) {
        "$targetUrl${params}${webpPre}"
      } else {
        val replaceUrl = if (targetUrl.contains("?")) {
          "&"
        } else {
          "?"
        }
        "${targetUrl}${replaceUrl}x-oss-process=image${params}${webpPre}"
      }
    }
  }

  private fun getOriginalImage(imageUrl: String): String {
    if (imageUrl.isEmpty()) {
      return ""
    }
    if (imageUrl.contains("?")) {
      return imageUrl
    }

    //如果规则没有webp
    var webpPre = ""
    if (!imageUrl.contains("format,webp")) {
      webpPre = "/format,webp"
    }

    return if (imageUrl.contains("x-oss-process=image")) {
      "${imageUrl}${webpPre}"
    } else {
      "${imageUrl}?x-oss-process=style/webp"
    }
  }
}
