package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.impl.Attachments;
import com.netease.nimlib.sdk.impl.ImServer;
import com.netease.nimlib.sdk.impl.MessageImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the NIM IM SDK's MessageBuilder: creates unsent messages from the logged-in
 * account (status sending) for MsgService.sendMessage.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        MessageImpl message = newMessage(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    /** The image's size, md5 and pixel size are read from the file. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        ImageAttachment attachment = new ImageAttachment();
        attachment.setPath(file.getAbsolutePath());
        attachment.setSize(file.length());
        attachment.setMd5(Attachments.md5Of(file));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        attachment.setExtension(dot >= 0 ? name.substring(dot + 1) : "");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        attachment.setWidth(Math.max(bounds.outWidth, 0));
        attachment.setHeight(Math.max(bounds.outHeight, 0));
        MessageImpl message = newMessage(sessionId, sessionType, MsgTypeEnum.image);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType,
                                                MsgAttachment attachment) {
        return createCustomMessage(sessionId, sessionType, null, attachment);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        MessageImpl message = newMessage(sessionId, sessionType, MsgTypeEnum.custom);
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    /** A message that is never sent: an anchor for MsgService.queryMessageListEx at that time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        MessageImpl message = newMessage(sessionId, sessionType, MsgTypeEnum.text);
        message.setTime(time);
        return message;
    }

    /**
     * A new message to another session with the original's type, content, attachment and remote
     * extension; null for the types that cannot be forwarded (notification, robot).
     */
    public static IMMessage createForwardMessage(IMMessage original, String sessionId, SessionTypeEnum sessionType) {
        MsgTypeEnum type = original.getMsgType();
        if (type == MsgTypeEnum.notification || type == MsgTypeEnum.robot) {
            return null;
        }
        MessageImpl message = newMessage(sessionId, sessionType, type);
        message.setContent(original.getContent());
        message.setAttachment(Attachments.copyLocal(original.getAttachment()));
        if (original.getRemoteExtension() != null) {
            message.setRemoteExtension(new HashMap<>(original.getRemoteExtension()));
        }
        return message;
    }

    private static MessageImpl newMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        return new MessageImpl(sessionId, sessionType, ImServer.get().currentAccount(), type);
    }
}
