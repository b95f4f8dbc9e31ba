/*
 * Builds a share-feed custom message that carries a preview image, preview text and a unit type
 * taken from the feed's media, then sends it through the activity.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareFeedContent
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.utils.ImageUrlUtils
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

internal class ShareFeedAction(
    private val feed: Feed,
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val activity: ShareToFriendActivity
) : Function0<Unit> {

    override fun invoke() {
        // Both values are filled by the branches below and copied into the message content at the
        // end.
        var image: String? = ""
        var content: String? = feed.text.regexRN().toString()
        var type = ""//分享实体的类别
        // Branches are checked in order, so a feed that has both images and a video is shared as
        // an image unit that shows its first image.
        when {
            feed.images.isNotEmpty() -> {
                image = feed.images[0].url
                // The placeholder is used only when the feed text is null or empty; any real text
                // is kept.
                if (content.isNullOrEmpty()) {
                    content = "[图片]"
                }
                type = "FeedImageUnit"
            }
            feed.video != null -> {
                feed.video?.run {
                    // Thumbnail at the middle of the video in milliseconds, e.g. duration 10000
                    // gives 5000.
                    image = ImageUrlUtils.getVideoThumbnail(this, duration / 2)
                }
                if (content.isNullOrEmpty()) {
                    content = "[视频]"
                }
                type = "FeedVideoUnit"
            }
            // Text falls back step by step: feed text, then track name, then track url, then the
            // placeholder. For example, empty text and a track named "Song" give "Song".
            feed.music_link != null -> {
                feed.music_link?.run {
                    // Cover may be null, and image is nullable for that reason.
                    image = cover
                    if (content.isNullOrEmpty()) {
                        content = name
                    }
                    if (content.isNullOrEmpty()) {
                        content = url
                    }
                    if (content.isNullOrEmpty()) {
                        content = "[音乐]"
                    }
                }
                type = "FeedMusicUnit"

            }
            feed.web_link != null -> {
                // Same fallback chain as for music, using the link title and url, with the logo as
                // the image.
                feed.web_link?.run {
                    image = logo_url
                    if (content.isNullOrEmpty()) {
                        content = title
                    }
                    if (content.isNullOrEmpty()) {
                        content = url
                    }
                    if (content.isNullOrEmpty()) {
                        content = "[链接]"
                    }
                }
                type = "FeedUrlUnit"
            }
            // Only reached with no media. Such feeds, with or without text, are shared as text
            // posts.
            else -> {
                type = "FeedTextUnit"
                image = ""
            }
        }

        // Type, image and content are decided before this point, so each kind of feed goes through
        // this single send.
        val message = MessageGender.createCustomMessage4ShareFeed(
            sessionId,
            sessionTypeEnum,
            ShareFeedContent(feed.id, type).apply {
                this.image = image
                this.content = content
            }
        )
        activity.sendMessage(message, sessionId, sessionTypeEnum)
    }

}
