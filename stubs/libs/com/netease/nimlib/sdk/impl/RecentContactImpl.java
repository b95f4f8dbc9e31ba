package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** Part of the NIM IM SDK stand-in: one session of an account's recent list. */
final class RecentContactImpl implements RecentContact {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String recentMessageId;
    private MsgTypeEnum msgType;
    private String fromAccount;
    private String content;
    private MsgAttachment attachment;
    private long time;
    private int unreadCount;

    RecentContactImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Moves the session to its newest message; a received one adds to the unread count. */
    void update(MessageImpl message, boolean received) {
        recentMessageId = message.getUuid();
        msgType = message.getMsgType();
        fromAccount = message.getFromAccount();
        content = message.getContent();
        attachment = message.getAttachment();
        time = message.getTime();
        if (received) {
            unreadCount++;
        }
    }

    void clearUnread() {
        unreadCount = 0;
    }

    RecentContactImpl copy() {
        RecentContactImpl copy = new RecentContactImpl(contactId, sessionType);
        copy.recentMessageId = recentMessageId;
        copy.msgType = msgType;
        copy.fromAccount = fromAccount;
        copy.content = content;
        copy.attachment = attachment;
        copy.time = time;
        copy.unreadCount = unreadCount;
        return copy;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
