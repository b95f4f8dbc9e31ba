package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Stand-in for the NIM IM SDK's MsgService: sends messages and reads back the logged-in account's
 * stored messages and recent contacts. Queries answer copies; changes go through updateIMMessage.
 */
public interface MsgService {
    /**
     * Sends a message built by MessageBuilder: the sender keeps it as Out, the other side (the
     * peer, or the team's members) gets an In copy, and both sides' recent contacts move to it.
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Hands the notification to its target if that account is the one online. */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);

    /** The parser that rebuilds custom attachments on the receiving side. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** The logged-in account's recent contacts, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /**
     * Up to limit messages of the anchor's session sent before (QUERY_OLD) or after (QUERY_NEW)
     * the anchor's time, the ones nearest the anchor; an anchor time of 0 stands for the newest
     * end. Sorted oldest first when asc, else newest first. Use MessageBuilder.createEmptyMessage
     * for an anchor that is no message.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                         int limit, boolean asc);

    /** Sets the unread count of the logged-in account's recent contact for that session to 0. */
    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Messages of the type sent at or after anchorTime (all if null), newest first. */
    InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, Long anchorTime, int limit);

    /**
     * Messages whose content contains the keyword, sent at or after time by one of the accounts
     * (any account if the list is empty), newest first.
     */
    InvocationFuture<List<IMMessage>> searchAllMessageHistory(String keyword, List<String> fromAccounts,
                                                              long time, int limit);

    /** Stores the message's local extension. */
    void updateIMMessage(IMMessage message);

    /** Fetches the file (or its thumbnail) of a received file message to a local path. */
    InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    /** Checks text against the local anti-spam word list (empty in this stand-in). */
    LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement);
}
