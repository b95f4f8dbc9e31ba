/*
 * Renders background-pushed messages whose attachment is a BackgroundMessageShell, and picks one
 * of two layouts by whether the open conversation's account is in the kit's system conversation
 * list. getContentResId and bindContentView both read isSystem, so the inflated layout and the
 * bind path always agree; the bind code looks up ids that exist only in the matching layout. The
 * system path drops the chat bubble, fills in the sender through up to three chained lookups
 * guarded by view.tag, and shows either an island block or a comment block. The peer path shows
 * image, text and original text, or turns type 800 into a centred tip. Both paths share
 * refreshImageView, and clicks route by messageType.
 */
package com.rentevio.android.nim.session.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rentevio.android.nim.message.model.BackgroundMessageShell
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.utils.DigestUtils
import com.rentevio.android.nim.utils.NimUserInfoHelper
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.user.activity.UserContactsActivity
import com.rentevio.android.ui.mvp.UserProfileHelper
import com.rentevio.android.utils.ViewUtils

open class MsgViewHolderBackgroundMessage(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    /**
     * The choice rests on isSystem, which is read again at bind time, so both calls must see the
     * same account list or findViewById on non-null ids in the bind methods will fail.
     */
    override fun getContentResId(): Int {
        return if (isSystem) {
            com.rentevio.android.R.layout.im_message_item_background_message
        } else {
            com.rentevio.android.R.layout.im_message_item_comment
        }
    }

    /**
     * Left empty because every child view is looked up with findViewById at bind time instead of
     * being cached here.
     */
    override fun inflateContentView() {}

    /**
     * Assumes the attachment is a BackgroundMessageShell. Any other attachment makes every access
     * throw ClassCastException, and this getter is re-evaluated on each use.
     */
    protected val messageShell: BackgroundMessageShell
        get() = message.attachment as BackgroundMessageShell

    /**
     * Drives layout and click handling. 800 becomes a middle tip on the peer path, 801 uses the
     * island block, and 802 and 803 open a feed on click.
     */
    val messageType: Int
        get() = messageShell.type

    override fun bindContentView() {
        if (isSystem) {
            refreshSystemStyle()
        } else {
            refreshP2PStyle()
        }
    }

    /**
     * System conversations use a white background on both sides, and the bubble itself is removed
     * in refreshSystemStyle.
     */
    override fun leftBackground(): Int {
        return if (isSystem) Color.WHITE else super.leftBackground()
    }

    override fun rightBackground(): Int {
        return if (isSystem) Color.WHITE else super.rightBackground()
    }

    /**
     * Reformats the row as a full-width card. It hides both avatars, clears the bubble background
     * and stretches the content container and its parent to MATCH_PARENT.
     */
    private fun refreshSystemStyle() {
        // content
        avatarLeft.visibility = View.GONE
        // Both avatars are hidden because the sender is shown inside the card by iv_avatar and
        // tv_nickname.
        avatarRight.visibility = View.GONE
        contentContainer.background = null
        (contentContainer.layoutParams as LinearLayout.LayoutParams).let {
            it.leftMargin = 0
            it.width = LinearLayout.LayoutParams.MATCH_PARENT
            // The params are assigned back so the changed margin and width trigger a new layout
            // pass.
            contentContainer.layoutParams = it
        }
        (contentContainer.parent as View).let {
            it.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        }

        // title
        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_avatar)?.let {
            // The avatar and nickname are reset before the asynchronous lookup, so a recycled view
            // does not keep the previous row's sender while waiting. Both get the profile click.
            it.setImage("", true, placeholderResId = com.rentevio.android.R.drawable.default_avatar,
                errorResId = com.rentevio.android.R.drawable.default_avatar)
            it.setOnClickListener { gotoUserProfile() }
        }

        view.findViewById<TextView?>(com.rentevio.android.R.id.tv_nickname)?.let {
            it.text = ""
            it.setOnClickListener { gotoUserProfile() }
        }

        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_v_flag)?.let {
            it.visibility = View.GONE
        }

        // 优先采用 accid；云信用户信息不存在时回退到 passportId
        var accid = messageShell.extra.accid

        var passportId = messageShell.extra.passportId

        // view.tag records which id this row currently expects. Each callback below drops its
        // result when the tag no longer matches, for example after the holder was rebound to
        // another message.
        view.tag = accid

        // The lambda's accid parameter shadows the outer one. It is the id the result belongs to,
        // and it is compared against the tag.
        NimUserInfoHelper.getNimUserInfo(accid, callback = { accid, nimUserInfo ->
            if (accid != view.tag) {
                return@getNimUserInfo
            }

            if (nimUserInfo != null) {
                // 云信用户信息优先
                view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_avatar)
                    ?.setImage(nimUserInfo.avatar, true,
                    placeholderResId = com.rentevio.android.R.drawable.default_avatar,
                    errorResId = com.rentevio.android.R.drawable.default_avatar)
                view.findViewById<TextView?>(com.rentevio.android.R.id.tv_nickname)?.let {
                    it.text = nimUserInfo.name.regexRN()
                }
            } else {
                // The tag is switched before the second lookup so that late results for accid are
                // now dropped as well.
                view.tag = passportId
                // 云信用户信息不存在， 采用自带数据
                NimUserInfoHelper.getNimUserInfo(passportId, callback = { uid, nimUserInfo ->
                    if (uid != view.tag) {
                        return@getNimUserInfo
                    }

                    if (nimUserInfo != null) {
                        // 云信用户信息优先
                        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_avatar)
                            ?.setImage(nimUserInfo.avatar,
                            true,
                            placeholderResId = com.rentevio.android.R.drawable.default_avatar,
                            errorResId = com.rentevio.android.R.drawable.default_avatar)
                        view.findViewById<TextView?>(com.rentevio.android.R.id.tv_nickname)?.let {
                            it.text = nimUserInfo.name.regexRN()
                        }
                    } else {
                        //采用云端用户信息
                        UserProfileHelper.instance.getByUid(uid) {
                            profileUid, profile ->
                            if (profileUid != view.tag) return@getByUid
                            view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_avatar)
                                ?.setImage(profile?.info?.avatarBePng, true,
                                placeholderResId = com.rentevio.android.R.drawable.default_avatar,
                                errorResId = com.rentevio.android.R.drawable.default_avatar)
                            view.findViewById<TextView?>(com.rentevio.android.R.id.tv_nickname)
                                ?.let {
                                    it.text = profile?.info?.nickname?.regexRN()
                                }

                        }
                    }

                })
            }

        })

        // content
        view.findViewById<LinearLayout>(com.rentevio.android.R.id.layout_comment)
            .setVisibility(View.GONE)
        // Both blocks are hidden first, then exactly one is shown, so a recycled row never shows
        // both.
        view.findViewById<LinearLayout>(com.rentevio.android.R.id.layout_island)
            .setVisibility(View.GONE)

        if (messageType == 801) {
            // 岛屿消息
            view.findViewById<LinearLayout>(com.rentevio.android.R.id.layout_island)
                .setVisibility(View.VISIBLE)

            view.findViewById<TextView>(com.rentevio.android.R.id.tv_island_text).text =
                messageShell.text.regexRN()
            // The island image is hidden by default and shown only when messageShell.image is
            // non-empty.
            view.findViewById<ImageView>(com.rentevio.android.R.id.iv_island_image).visibility =
                View.GONE

            if (!messageShell.image.isNullOrEmpty()) {
                // 图片消息
                val iv_island_image =
                    view.findViewById<ImageView>(com.rentevio.android.R.id.iv_island_image)
                iv_island_image.setImage(messageShell.image, radiusDp = 4,
                    placeholderResId = Int.MAX_VALUE, errorResId = Int.MAX_VALUE)
                iv_island_image.visibility = View.VISIBLE
            }
        } else {
            // 评论消息
            view.findViewById<LinearLayout>(com.rentevio.android.R.id.layout_comment)
                .setVisibility(View.VISIBLE)


            view.findViewById<TextView>(com.rentevio.android.R.id.tv_comment_text).text =
                DigestUtils.digest(messageShell.text).regexRN()

            // 图片展示
            val layout_comment_image =
                view.findViewById<RelativeLayout>(com.rentevio.android.R.id.layout_comment_image)
            // The image and its cover start hidden. refreshImageView may make the cover visible
            // again for music or video units.
            layout_comment_image.visibility = View.GONE

            // 对于图片上面的caover
            val layout_comment_image_cover =
                view.findViewById<RelativeLayout>(com.rentevio.android.R.id.layout_comment_image_cover)
            layout_comment_image_cover.visibility = View.GONE

            // 默认是不展示描述文字， 如果有默认图片，进行图片展示
            val txt_desc = view.findViewById<TextView>(com.rentevio.android.R.id.tv_comment_desc)
            // The description is hidden by default. An image wins over it: with both image and
            // desc set, only the image shows. With neither set, only the comment text remains.
            txt_desc.visibility = View.GONE
            txt_desc.text = DigestUtils.digest(messageShell.desc).regexRN()

            if (!messageShell.image.isNullOrEmpty()) {
                // 图片展示
                layout_comment_image.visibility = View.VISIBLE
                val iv_comment_image =
                    view.findViewById<ImageView>(com.rentevio.android.R.id.iv_comment_image)

                refreshImageView(iv_comment_image)
            } else if (!messageShell.desc.isNullOrEmpty()) {
                // 图片文本展示
                txt_desc.visibility = View.VISIBLE
            }
        }
    }


    private fun refreshP2PStyle() {
        // content
        val layout_image = view.findViewById<RelativeLayout>(com.rentevio.android.R.id.layout_image)
        // Hidden first so a recycled row without an image does not keep the last one.
        layout_image.visibility = View.GONE

        // 对于图片上面的caover
        val layout_image_cover =
            view.findViewById<RelativeLayout>(com.rentevio.android.R.id.layout_image_cover)
        layout_image_cover.visibility = View.GONE

        if (!messageShell.image.isNullOrEmpty()) {
            layout_image.visibility = View.VISIBLE
            val iv_image = view.findViewById<ImageView>(com.rentevio.android.R.id.iv_image)
            refreshImageView(iv_image)
        }

        view.findViewById<TextView>(com.rentevio.android.R.id.tv_text).text =
            DigestUtils.digest(messageShell.text).regexRN()

        // 原文逻辑
        view.findViewById<TextView>(com.rentevio.android.R.id.tv_original)
            .setVisibility(View.VISIBLE)
        // The original-text view is always visible. An empty result from digest and regexRN is
        // replaced by a single space.
        var originalStr = DigestUtils.digest(messageShell.desc).regexRN()

        if (TextUtils.isEmpty(originalStr)) {
            view.findViewById<TextView>(com.rentevio.android.R.id.tv_original).text = " "
        } else {
            view.findViewById<TextView>(com.rentevio.android.R.id.tv_original).text = originalStr
        }

        // Type 800 moves its text into the tip view and hides the content container. For received
        // messages every occurrence of the first-person word is replaced with the sender's title
        // name from UserInfoHelper.
        if (messageType == 800) {
            setTipLayout()
            tipTextView.text = if (isReceivedMessage()) {
                DigestUtils.digest(messageShell.text).regexRN().toString().replace("我",
                    UserInfoHelper.getUserTitleName(message.fromAccount, message.sessionType))
            } else
                DigestUtils.digest(messageShell.text).regexRN()
            contentContainer.visibility = View.GONE
        }
    }

    /**
     * Must match the 800 branch in refreshP2PStyle, which puts the content into the tip view.
     */
    override fun isMiddleItem(): Boolean {
        return messageType == 800
    }

    /**
     * True only when a customCallback is set and its systemConversations list contains the
     * container account, matched by equals. A null list or a missing callback gives false.
     */
    val isSystem: Boolean
        get() {
            if (NimUIKit.getOptions().customCallback != null) {
                NimUIKit.getOptions().customCallback.systemConversations()?.run {
                    forEach {
                        if (it.equals(msgAdapter.container.account)) {
                            return true
                        }
                    }
                }
            }

            return false
        }

    /**
     * Picks the error drawable for the image from extra.feedUnitType. Music and video units also
     * show a play cover. The placeholder passed to setImage is always Int.MAX_VALUE, and the
     * chosen value is used only as errorResId.
     */
    private fun refreshImageView(imageView: ImageView) {
        var placeholder = com.rentevio.android.R.drawable.shape_defalut_feedimage_placeholder

        try {
            // Image and URL units get their own drawables, music gets default_music, and video
            // keeps the initial feed-image drawable. Any other type, or an exception while reading
            // extra, gives Int.MAX_VALUE.
            when (messageShell.extra.feedUnitType) {
                "FeedImageUnit" -> {
                    placeholder =
                        com.rentevio.android.R.drawable.shape_defalut_feedimage_placeholder
                }
                "FeedMusicUnit" -> {
                    placeholder = com.rentevio.android.R.drawable.default_music

                    try {
                        // Covers are set in both the comment layout and the peer layout. Only the
                        // ids present in the inflated layout are found, and the null-safe lets
                        // skip the rest.
                        view.findViewById<RelativeLayout?>(com.rentevio.android.R.id.layout_comment_image_cover)
                            ?.let {
                                it.visibility = View.VISIBLE
                            }

                        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_comment_image_cover)
                            ?.let {
                                it.setImageResource(com.rentevio.android.R.mipmap.im_image_cover_play_music)
                            }

                        view.findViewById<RelativeLayout?>(com.rentevio.android.R.id.layout_image_cover)
                            ?.let {
                                it.visibility = View.VISIBLE
                            }

                        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_image_cover)
                            ?.let {
                                it.setImageResource(com.rentevio.android.R.mipmap.im_image_cover_play_music)
                            }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                "FeedVideoUnit" -> {
                    try {
                        view.findViewById<RelativeLayout?>(com.rentevio.android.R.id.layout_comment_image_cover)
                            ?.let {
                                it.visibility = View.VISIBLE
                            }

                        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_comment_image_cover)
                            ?.let {
                                it.setImageResource(com.rentevio.android.R.mipmap.im_image_cover_play_video)
                            }

                        view.findViewById<RelativeLayout?>(com.rentevio.android.R.id.layout_image_cover)
                            ?.let {
                                it.visibility = View.VISIBLE
                            }

                        view.findViewById<ImageView?>(com.rentevio.android.R.id.iv_image_cover)
                            ?.let {
                                it.setImageResource(com.rentevio.android.R.mipmap.im_image_cover_play_video)
                            }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                "FeedUrlUnit" -> {
                    placeholder = com.rentevio.android.R.drawable.defalut_url
                }
                else -> {
                    placeholder = Int.MAX_VALUE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            placeholder = Int.MAX_VALUE
        }



        // The corners are clipped to a radius of 8 before loading.
        ViewUtils.setClipViewCornerRadius(imageView, 8)

        imageView.setImage(messageShell.image,
            placeholderResId = Int.MAX_VALUE,
            errorResId = placeholder)
    }

    override fun onItemClick() {
        try {
            // Types other than 800 to 803 do nothing. Exceptions are printed and the click is
            // swallowed.
            when (messageType) {
                800 -> {
                    val params = UserContactsActivity.Params()
                    params.type = "follows"
                    UserContactsActivity.newInstance(context, params)
                }
                801 -> {
                    // Island and feed navigation stop early when the target id is empty.
                    if(TextUtils.isEmpty(messageShell.extra.islandId)) return
                    RouterActivity.toIsland(context, messageShell.extra.islandId, "聊天")
                }
                802, 803 -> {
                    if(TextUtils.isEmpty(messageShell.extra.feedId)) return
                    // The commentId is passed along so the feed screen receives it with the feed
                    // id.
                    RouterActivity.toFeed(context, messageShell.extra.feedId, messageShell.extra.commentId, "聊天")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun gotoUserProfile() {
        try {
            // The profile opens by passportId, not by the accid used to look up the sender, and
            // nothing happens when passportId is empty.
            if(TextUtils.isEmpty(messageShell.extra.passportId)) return
            RouterActivity.toUser(context, messageShell.extra.passportId, "聊天")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
