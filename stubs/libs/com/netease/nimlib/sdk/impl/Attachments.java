package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Part of the NIM IM SDK stand-in: how attachments travel. The receiving side rebuilds them from
 * the JSON the sender's attachment gives, as a remote client would.
 */
public final class Attachments {

    private Attachments() {
    }

    /** The attachment as the receiving account gets it: file fields without the local paths. */
    static MsgAttachment received(MsgTypeEnum type, MsgAttachment sent, MsgAttachmentParser parser) {
        if (sent instanceof FileAttachment) {
            return fromJson((FileAttachment) sent, sent.toJson(true));
        }
        if (sent != null && type == MsgTypeEnum.custom && parser != null) {
            return parser.parse(sent.toJson(true));
        }
        return sent;
    }

    /** A copy for a new message of the same account (forwarding), keeping the local paths. */
    public static MsgAttachment copyLocal(MsgAttachment attachment) {
        if (attachment instanceof FileAttachment) {
            return fromJson((FileAttachment) attachment, attachment.toJson(false));
        }
        return attachment;
    }

    public static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static FileAttachment fromJson(FileAttachment like, String json) {
        FileAttachment copy;
        if (like instanceof ImageAttachment) {
            copy = new ImageAttachment();
        } else if (like instanceof VideoAttachment) {
            copy = new VideoAttachment();
        } else {
            copy = new FileAttachment();
        }
        try {
            JSONObject o = new JSONObject(json);
            copy.setUrl(o.optString("url", null));
            copy.setMd5(o.optString("md5", null));
            copy.setSize(o.optLong("size"));
            copy.setExtension(o.optString("ext", null));
            copy.setPath(o.optString("path", null));
            copy.setThumbPath(o.optString("thumbPath", null));
            if (copy instanceof ImageAttachment) {
                ((ImageAttachment) copy).setWidth(o.optInt("w"));
                ((ImageAttachment) copy).setHeight(o.optInt("h"));
            } else if (copy instanceof VideoAttachment) {
                ((VideoAttachment) copy).setWidth(o.optInt("w"));
                ((VideoAttachment) copy).setHeight(o.optInt("h"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }
}
