package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Part of the NIM IM SDK stand-in: the in-memory IM service behind every NIMClient service. It
 * keeps, per account, the messages it sent and received, its recent contacts and the messages that
 * came while it was logged out; one account at a time is logged in. User info comes from the
 * account's own updateUserInfo or, as the backend keeps it through the IM server API, from
 * setUserInfo. Observers and callbacks run on the calling thread.
 */
public final class ImServer implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        TeamService, UserService {

    private static final int NOT_LOGGED_IN = 403;
    private static final int NOT_FOUND = 404;
    private static final int BAD_ACCOUNT = 302;

    private static final ImServer INSTANCE = new ImServer();

    /** What one account holds. */
    private static final class Mailbox {
        final List<MessageImpl> messages = new ArrayList<>();
        final Map<String, RecentContactImpl> recents = new HashMap<>();
        final List<IMMessage> undelivered = new ArrayList<>();
    }

    private final Map<String, Mailbox> mailboxes = new HashMap<>();
    private final Map<String, Set<String>> teamMembers = new HashMap<>();
    private final Map<String, UserInfoImpl> users = new HashMap<>();
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private MsgAttachmentParser parser;

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();

    private ImServer() {
    }

    public static ImServer get() {
        return INSTANCE;
    }

    public synchronized String currentAccount() {
        return account;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    /**
     * Moves to a new online status and tells the status observers. Being kicked out or set to
     * UNLOGIN ends the login.
     */
    public void changeStatus(StatusCode newStatus) {
        synchronized (this) {
            status = newStatus;
            if (newStatus == StatusCode.KICKOUT || newStatus == StatusCode.KICK_BY_OTHER_CLIENT
                    || newStatus == StatusCode.UNLOGIN) {
                account = null;
            }
        }
        emit(statusObservers, newStatus);
    }

    // ---- AuthService / AuthServiceObserver

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || info.getAccount() == null || info.getAccount().isEmpty()) {
            return DoneFuture.failed(BAD_ACCOUNT);
        }
        changeStatus(StatusCode.LOGINING);
        List<IMMessage> arrived;
        synchronized (this) {
            account = info.getAccount();
            Mailbox box = mailbox(account);
            arrived = new ArrayList<>(box.undelivered);
            box.undelivered.clear();
        }
        changeStatus(StatusCode.LOGINED);
        if (!arrived.isEmpty()) {
            emit(receiveObservers, arrived);
        }
        return DoneFuture.success(info);
    }

    @Override
    public void logout() {
        changeStatus(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    // ---- MsgService

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        MessageImpl sent = (MessageImpl) message;
        RecentContactImpl senderRecent;
        synchronized (this) {
            if (account == null || status != StatusCode.LOGINED) {
                sent.setStatus(MsgStatusEnum.fail);
                senderRecent = null;
            } else {
                sent.setFromAccount(account);
                sent.setTime(System.currentTimeMillis());
                if (sent.getAttachment() instanceof FileAttachment) {
                    // The upload: the receiving side fetches the sender's file from the url.
                    FileAttachment file = (FileAttachment) sent.getAttachment();
                    if (file.getPath() != null) {
                        // The url becomes the sender's local path, not a download link as the
                        // SDK's upload gives; downloadAttachment then reads that path as a file.
                        file.setUrl(file.getPath());
                    }
                    sent.setAttachStatus(AttachStatusEnum.transferred);
                }
                sent.setStatus(MsgStatusEnum.success);
                Mailbox box = mailbox(account);
                if (resend) {
                    box.messages.removeIf(m -> m.getUuid().equals(sent.getUuid()));
                }
                box.messages.add(sent.copy());
                senderRecent = recent(box, sent.getSessionId(), sent.getSessionType());
                senderRecent.update(sent, false);
                senderRecent = senderRecent.copy();
                deliver(sent);
            }
        }
        emit(msgStatusObservers, message);
        if (senderRecent == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        emit(recentObservers, Collections.singletonList(senderRecent));
        return DoneFuture.success(null);
    }

    /** Puts the receiving copies in the other side's mailboxes, to be handed out on its login. */
    private void deliver(MessageImpl sent) {
        String from = sent.getFromAccount();
        boolean p2p = sent.getSessionType() == SessionTypeEnum.P2P;
        for (String receiver : receivers(sent.getSessionType(), sent.getSessionId())) {
            if (receiver.equals(from)) {
                continue;
            }
            MessageImpl copy = sent.receivedCopy(p2p ? from : sent.getSessionId(),
                    Attachments.received(sent.getMsgType(), sent.getAttachment(), parser));
            Mailbox box = mailbox(receiver);
            box.messages.add(copy);
            recent(box, copy.getSessionId(), copy.getSessionType()).update(copy, true);
            box.undelivered.add(copy.copy());
        }
    }

    private Set<String> receivers(SessionTypeEnum type, String sessionId) {
        if (type == SessionTypeEnum.P2P) {
            return Collections.singleton(sessionId);
        }
        if (type == SessionTypeEnum.ChatRoom) {
            return Collections.emptySet();
        }
        Set<String> members = teamMembers.get(sessionId);
        return members == null ? Collections.emptySet() : new LinkedHashSet<>(members);
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        boolean toMe;
        synchronized (this) {
            if (account == null) {
                return DoneFuture.failed(NOT_LOGGED_IN);
            }
            notification.setFromAccount(account);
            notification.setTime(System.currentTimeMillis());
            toMe = receivers(notification.getSessionType(), notification.getSessionId()).contains(account);
        }
        // Only the logged-in account is online; notifications to anyone else are dropped.
        if (toMe) {
            emit(notificationObservers, notification);
        }
        return DoneFuture.success(null);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> result = new ArrayList<>();
        synchronized (this) {
            if (account == null) {
                return DoneFuture.failed(NOT_LOGGED_IN);
            }
            for (RecentContactImpl recent : mailbox(account).recents.values()) {
                result.add(recent.copy());
            }
        }
        result.sort(Comparator.comparingLong(RecentContact::getTime).reversed());
        return DoneFuture.success(result);
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return find(m -> uuids.contains(m.getUuid()), Integer.MAX_VALUE, false);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor,
                                                                             QueryDirectionEnum direction,
                                                                             int limit, boolean asc) {
        if (account == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        long time = anchor.getTime();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        // The nearest messages first: walking back from the newest for old, forward for new.
        List<IMMessage> result = find(m -> m.getSessionType() == anchor.getSessionType()
                && m.getSessionId().equals(anchor.getSessionId())
                && !m.getUuid().equals(anchor.getUuid())
                && (old ? time == 0 || m.getTime() <= time : m.getTime() >= time), limit, old);
        if (old == asc) {
            Collections.reverse(result);
        }
        return DoneFuture.success(result);
    }

    @Override
    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        RecentContactImpl cleared;
        synchronized (this) {
            if (account == null) {
                return;
            }
            RecentContactImpl recent = mailbox(account).recents.get(sessionType + "/" + contactId);
            if (recent == null || recent.getUnreadCount() == 0) {
                return;
            }
            recent.clearUnread();
            cleared = recent.copy();
        }
        emit(recentObservers, Collections.singletonList(cleared));
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, Long anchorTime,
                                                                                 int limit) {
        if (account == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        return DoneFuture.success(find(m -> m.getMsgType() == type
                && (anchorTime == null || m.getTime() >= anchorTime), limit, true));
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> searchAllMessageHistory(String keyword,
                                                                                  List<String> fromAccounts,
                                                                                  long time, int limit) {
        if (account == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        return DoneFuture.success(find(m -> m.getContent() != null && m.getContent().contains(keyword)
                && (fromAccounts == null || fromAccounts.isEmpty() || fromAccounts.contains(m.getFromAccount()))
                && m.getTime() >= time, limit, true));
    }

    /** Copies of the logged-in account's matching messages, in send order or newest first. */
    private List<IMMessage> find(Predicate<MessageImpl> filter, int limit, boolean newestFirst) {
        List<IMMessage> result = new ArrayList<>();
        if (account == null) {
            return result;
        }
        List<MessageImpl> messages = new ArrayList<>(mailbox(account).messages);
        if (newestFirst) {
            Collections.reverse(messages);
        }
        for (MessageImpl message : messages) {
            if (result.size() >= limit) {
                break;
            }
            if (filter.test(message)) {
                result.add(message.copy());
            }
        }
        return result;
    }

    @Override
    public synchronized void updateIMMessage(IMMessage message) {
        MessageImpl stored = stored(message.getUuid());
        if (stored != null) {
            Map<String, Object> extension = message.getLocalExtension();
            stored.setLocalExtension(extension == null ? null : new HashMap<>(extension));
        }
    }

    /** Takes the file from the attachment's url (the sender's upload) as the local file. */
    @Override
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        MessageImpl target = (MessageImpl) message;
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return DoneFuture.failed(NOT_FOUND);
        }
        FileAttachment file = (FileAttachment) message.getAttachment();
        boolean found = file.getUrl() != null && new File(file.getUrl()).isFile();
        AttachStatusEnum result = found ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
        synchronized (this) {
            if (found) {
                // No file is copied: the receiver's path names the sender's own file, where the
                // SDK downloads into its own storage.
                if (thumb) {
                    file.setThumbPath(file.getUrl());
                } else {
                    file.setPath(file.getUrl());
                }
            }
            target.setAttachStatus(result);
            MessageImpl stored = stored(message.getUuid());
            if (stored != null) {
                stored.setAttachStatus(result);
                stored.setAttachment(file);
            }
        }
        emit(msgStatusObservers, message);
        return found ? DoneFuture.success(null) : DoneFuture.failed(NOT_FOUND);
    }

    /** No anti-spam word list is loaded in this stand-in, so nothing is ever hit (operator 0). */
    @Override
    public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
        return new LocalAntiSpamResult(0, content);
    }

    // ---- MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(msgStatusObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        register(revokeObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(notificationObservers, observer, register);
    }

    // ---- TeamService

    @Override
    public synchronized InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        if (account == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        // Joins at once and creates the team if it is unknown; in the SDK the team must already
        // exist and its join mode may need the owner's approval.
        teamMembers.computeIfAbsent(tid, id -> new LinkedHashSet<>()).add(account);
        return DoneFuture.success(new TeamImpl(tid, true));
    }

    @Override
    public synchronized Team queryTeamBlock(String tid) {
        Set<String> members = teamMembers.get(tid);
        if (members == null) {
            return null;
        }
        return new TeamImpl(tid, account != null && members.contains(account));
    }

    @Override
    public synchronized InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        List<TeamMember> result = new ArrayList<>();
        Set<String> members = teamMembers.get(tid);
        if (members != null) {
            for (String member : members) {
                result.add(new TeamMemberImpl(tid, member));
            }
        }
        return DoneFuture.success(result);
    }

    // ---- UserService

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        UserInfoImpl info = users.get(account);
        return info == null ? null : info.copy();
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String each : accounts) {
            UserInfoImpl info = users.get(each);
            if (info != null) {
                result.add(info.copy());
            }
        }
        return DoneFuture.success(result);
    }

    @Override
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) {
            return DoneFuture.failed(NOT_LOGGED_IN);
        }
        UserInfoImpl info = users.computeIfAbsent(account, UserInfoImpl::new);
        for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
            String value = field.getValue() == null ? null : field.getValue().toString();
            // Only name, avatar and extension are kept; other fields the SDK stores, such as
            // GENDER or SIGNATURE, match no case and are dropped here.
            switch (field.getKey()) {
                case Name:
                    info.name = value;
                    break;
                case AVATAR:
                    info.avatar = value;
                    break;
                case EXTEND:
                    info.extension = value;
                    break;
            }
        }
        return DoneFuture.success(null);
    }

    /**
     * What the IM service's server API does for the app's backend (updating an account's user
     * info): sets the name and avatar the account shows to others.
     */
    public synchronized void setUserInfo(String account, String name, String avatar) {
        UserInfoImpl info = users.computeIfAbsent(account, UserInfoImpl::new);
        info.name = name;
        info.avatar = avatar;
    }

    // ---- helpers

    private Mailbox mailbox(String owner) {
        return mailboxes.computeIfAbsent(owner, key -> new Mailbox());
    }

    private static RecentContactImpl recent(Mailbox box, String contactId, SessionTypeEnum type) {
        return box.recents.computeIfAbsent(type + "/" + contactId, key -> new RecentContactImpl(contactId, type));
    }

    private MessageImpl stored(String uuid) {
        if (account == null) {
            return null;
        }
        for (MessageImpl message : mailbox(account).messages) {
            if (message.getUuid().equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Observers run in registration order on the caller's thread, while the SDK delivers its
     * events on the main thread.
     */
    private static <T> void emit(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }
}
