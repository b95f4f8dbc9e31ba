/*
 * Converts the JSON attachment string of a custom message into a typed attachment object,
 * implementing the NetEase IM SDK's MsgAttachmentParser interface. The string is read twice: first
 * with org.json to pull out the integer "type" field, then whole with Gson into the shell class
 * that this type selects. Generic shells are given a content class for each code, captured with a
 * Gson TypeToken so that the nested content is built as that class. Codes with no branch of their
 * own fall back to DefaultShell.
 */
package com.rentevio.android.nim.attachment

import com.google.gson.reflect.TypeToken
import com.rentevio.android.nim.message.model.AntiSpamShell
import com.rentevio.android.nim.message.model.BackgroundMessageShell
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.DefaultShell
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.message.model.ImageContent
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.message.model.MiddleTipsShell
import com.rentevio.android.nim.message.model.ShareClubRoomContent
import com.rentevio.android.nim.message.model.ShareFeedContent
import com.rentevio.android.nim.message.model.ShareIslandContent
import com.rentevio.android.nim.message.model.ShareIslandRankContent
import com.rentevio.android.nim.message.model.ShareIslandTvContent
import com.rentevio.android.nim.message.model.SharePassportContent
import com.rentevio.android.nim.message.model.ShareTeamContent
import com.rentevio.android.nim.message.model.ShareTeamYunyingContent
import com.rentevio.android.nim.message.model.SuperAcquaintContent
import com.rentevio.android.nim.message.model.TemplateContent
import com.rentevio.android.nim.message.model.TextContent
import com.rentevio.android.nim.message.model.ThreadActionContent
import com.rentevio.android.nim.message.model.UpdateShell
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import org.json.JSONObject

/** 自定义消息解析器 */
object CustomAttachParser : MsgAttachmentParser {

    /**
     * Returns a non-null attachment for every input that parses; malformed JSON, a missing or
     * non-integer "type", or a null Gson result throw instead of returning null. Null or empty
     * input never reaches JSONObject, which would throw on it, and instead yields an attachment
     * whose serialized form is the empty string.
     */
    override fun parse(attach: String?): MsgAttachment? {
        // 空内容返回一个序列化为空字符串的附件
        if (attach.isNullOrEmpty()) return MsgAttachment { "" }
        // Used only to read the type; the shell's fields come from the second, Gson pass over the
        // same full string.
        val obj = JSONObject(attach)
        // getInt throws JSONException when "type" is absent or cannot be converted to an int; a
        // numeric string such as "2" is accepted and converted.
        val type = obj.getInt("type")
        // Branches are tested top to bottom and the first match wins, so the exact codes 1, 2 and
        // 5 get their own shells before the in 1..10 range is reached. The when's value is
        // returned directly, so every shell class listed must be a MsgAttachment.
        return when (type) {
            // 文本消息
            1 -> {
                // The anonymous TypeToken subclass keeps the generic argument at runtime; without
                // it, type erasure would leave Gson unable to tell that the content is
                // TextContent. The !! throws NullPointerException if Gson returns null.
                GsonUtils.getInstance().fromJson<MessageShell<TextContent>>(
                    attach,
                    object : TypeToken<MessageShell<TextContent>>() {}.type
                )!!
            }

            // 图片消息
            2 -> {
                GsonUtils.getInstance().fromJson<MessageShell<ImageContent>>(
                    attach,
                    object : TypeToken<MessageShell<ImageContent>>() {}.type
                )!!
            }

            // 贴纸消息
            113 -> {
                // Codes 113, 200 to 207, 300 and 301 use CustomMessageShell rather than
                // MessageShell, each with its own content class.
                GsonUtils.getInstance().fromJson<CustomMessageShell<EmoticonContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<EmoticonContent>>() {}.type
                )!!
            }

            // 分享社区内容消息
            200 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareFeedContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareFeedContent>>() {}.type
                )!!
            }

            // 分享岛屿信息消息
            201 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareIslandContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareIslandContent>>() {}.type
                )!!
            }

            // 分享护照信息消息
            202 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<SharePassportContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<SharePassportContent>>() {}.type
                )!!
            }

            // 分享部落信息消息
            203 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareTeamContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareTeamContent>>() {}.type
                )!!
            }

            // 分享岛屿排行榜单消息
            204 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareIslandRankContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareIslandRankContent>>() {}.type
                )!!
            }

            // 分享部落运营信息消息
            205 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareTeamYunyingContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareTeamYunyingContent>>() {}.type
                )!!
            }

            // 分享岛屿TV信息消息
            206 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareIslandTvContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareIslandTvContent>>() {}.type
                )!!
            }

            // 分享俱乐部房间信息消息
            207 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<ShareClubRoomContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<ShareClubRoomContent>>() {}.type
                )!!
            }

            // 模板消息
            300 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<TemplateContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<TemplateContent>>() {}.type
                )!!
            }

            // 分享超级相识内容消息
            301 -> {
                GsonUtils.getInstance().fromJson<CustomMessageShell<SuperAcquaintContent>>(
                    attach,
                    object : TypeToken<CustomMessageShell<SuperAcquaintContent>>() {}.type
                )!!
            }

            // 回复内容消息
            5 -> {
                // Code 5 lies inside 1..10, so this branch must stay above the range branch below;
                // if it were moved after it, a reply would be parsed as text.
                GsonUtils.getInstance().fromJson<MessageShell<ThreadActionContent>>(
                    attach,
                    object : TypeToken<MessageShell<ThreadActionContent>>() {}.type
                )!!
            }

            in 1..10 -> {
                // Catches the remaining codes 3, 4 and 6 to 10 and reads them as text; for
                // example, type 7 yields a MessageShell<TextContent>.
                GsonUtils.getInstance().fromJson<MessageShell<TextContent>>(
                    attach,
                    object : TypeToken<MessageShell<TextContent>>() {}.type
                )!!
            }

            in 800..803 -> {
                // Codes 800, 801, 802 and 803, inclusive, share one non-generic shell class.
                GsonUtils.getInstance().fromJson<BackgroundMessageShell>(
                    attach,
                    object : TypeToken<BackgroundMessageShell>() {}.type
                )!!
            }

            // Codes 901, 902 and 999 are single values, each mapped to its own non-generic shell.
            901 -> {
                GsonUtils.getInstance().fromJson<AntiSpamShell>(
                    attach,
                    object : TypeToken<AntiSpamShell>() {}.type
                )!!
            }

            902 -> {
                GsonUtils.getInstance().fromJson<MiddleTipsShell>(
                    attach,
                    object : TypeToken<MiddleTipsShell>() {}.type
                )!!
            }

            999 -> {
                GsonUtils.getInstance().fromJson<UpdateShell>(
                    attach,
                    object : TypeToken<UpdateShell>() {}.type
                )!!
            }

            else -> {
                // Every other code, such as 0, negatives, 11 to 112, 114 to 199, 208 to 299, 302
                // to 799, 804 to 900, 903 to 998 and 1000 upward, lands here, so an unlisted type
                // is still deserialized rather than rejected.
                GsonUtils.getInstance().fromJson<DefaultShell>(
                    attach,
                    object : TypeToken<DefaultShell?>() {}.type
                )!!
            }
        }
    }
}
