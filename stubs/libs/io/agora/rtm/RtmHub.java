package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Agora RTM 1.x stand-in (SDK not served): the in-memory service that every RtmClient
 * of this process talks to. It keeps the logged-in user ids and the members of each channel, and
 * delivers messages and member events to the listeners of the other clients. Each operation
 * updates the state under one lock and collects the listener calls it causes; the caller then runs
 * them, and then its own callback, on the calling thread.
 */
final class RtmHub {

    /**
     * These codes use one numbering for every operation; the Agora SDK's RtmStatusCode gives each
     * operation (login, peer message, join, leave and so on) its own set of error codes, so the
     * same number can mean something else there.
     */
    static final int ERR_INVALID_ARGUMENT = 1;
    static final int ERR_NOT_LOGGED_IN = 2;
    static final int ERR_ALREADY_LOGGED_IN = 3;
    static final int ERR_USER_ID_IN_USE = 4;
    static final int ERR_NOT_JOINED = 5;
    static final int ERR_ALREADY_JOINED = 6;
    static final int ERR_CHANNEL_RELEASED = 7;
    static final int ERR_PEER_UNREACHABLE = 8;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    private static final int CONNECTION_CHANGE_REASON_LOGOUT = 6;

    /** Logged-in clients by user id. */
    private static final Map<String, RtmClient> online = new HashMap<>();
    /** Joined channel objects by channel id, then by member user id, in joining order. */
    private static final Map<String, Map<String, RtmChannel>> channels = new HashMap<>();

    private RtmHub() {
    }

    /** Runs the listener calls an operation collected, then reports its result. */
    static void finish(List<Runnable> events, ErrorInfo error, ResultCallback<Void> callback) {
        for (Runnable event : events) {
            event.run();
        }
        if (callback == null) return;
        if (error == null) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error);
        }
    }

    static synchronized ErrorInfo login(RtmClient client, String userId, List<Runnable> events) {
        if (userId == null || userId.isEmpty()) {
            return new ErrorInfo(ERR_INVALID_ARGUMENT, "user id is empty");
        }
        if (client.userId != null) {
            return new ErrorInfo(ERR_ALREADY_LOGGED_IN, "already logged in as " + client.userId);
        }
        if (online.containsKey(userId)) {
            return new ErrorInfo(ERR_USER_ID_IN_USE, "user " + userId + " is logged in by another client");
        }
        online.put(userId, client);
        client.userId = userId;
        events.add(() -> client.listener.onConnectionStateChanged(
                CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS));
        return null;
    }

    static synchronized ErrorInfo logout(RtmClient client, List<Runnable> events) {
        if (client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        List<RtmChannel> joined = new ArrayList<>();
        for (Map<String, RtmChannel> members : channels.values()) {
            RtmChannel channel = members.get(client.userId);
            if (channel != null) joined.add(channel);
        }
        for (RtmChannel channel : joined) {
            removeMember(channel, events);
        }
        online.remove(client.userId);
        client.userId = null;
        client.localAttributes.clear();
        events.add(() -> client.listener.onConnectionStateChanged(
                CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT));
        return null;
    }

    static synchronized ErrorInfo setLocalUserAttributes(RtmClient client, List<RtmAttribute> attributes) {
        if (client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        client.localAttributes.clear();
        client.localAttributes.addAll(attributes);
        return null;
    }

    static synchronized ErrorInfo sendMessageToPeer(RtmClient client, String peerId, RtmMessage message,
                                                    List<Runnable> events) {
        if (client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        RtmClient peer = online.get(peerId);
        if (peer == null) {
            return new ErrorInfo(ERR_PEER_UNREACHABLE, "peer " + peerId + " is not online");
        }
        String text = message.getText();
        String senderId = client.userId;
        events.add(() -> peer.listener.onMessageReceived(new RtmMessage(text), senderId));
        return null;
    }

    static synchronized ErrorInfo join(RtmChannel channel, List<Runnable> events) {
        if (channel.released) {
            return new ErrorInfo(ERR_CHANNEL_RELEASED, "channel " + channel.getId() + " was released");
        }
        String userId = channel.client.userId;
        if (userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        Map<String, RtmChannel> members = channels.computeIfAbsent(channel.getId(), id -> new LinkedHashMap<>());
        if (members.containsKey(userId)) {
            return new ErrorInfo(ERR_ALREADY_JOINED, "already joined channel " + channel.getId());
        }
        List<RtmChannel> others = new ArrayList<>(members.values());
        members.put(userId, channel);
        channel.joinedAs = userId;
        for (RtmChannel other : others) {
            events.add(() -> other.listener.onMemberJoined(new RtmChannelMember(userId)));
        }
        addCountEvents(members, events);
        return null;
    }

    static synchronized ErrorInfo leave(RtmChannel channel, List<Runnable> events) {
        if (channel.joinedAs == null) {
            return new ErrorInfo(ERR_NOT_JOINED, "not in channel " + channel.getId());
        }
        removeMember(channel, events);
        return null;
    }

    static synchronized void release(RtmChannel channel, List<Runnable> events) {
        if (channel.joinedAs != null) {
            removeMember(channel, events);
        }
        channel.released = true;
    }

    static synchronized ErrorInfo sendChannelMessage(RtmChannel channel, RtmMessage message, List<Runnable> events) {
        String senderId = channel.joinedAs;
        if (senderId == null) {
            return new ErrorInfo(ERR_NOT_JOINED, "not in channel " + channel.getId());
        }
        String text = message.getText();
        for (RtmChannel other : channels.get(channel.getId()).values()) {
            if (other == channel) continue;
            events.add(() -> other.listener.onMessageReceived(new RtmMessage(text), new RtmChannelMember(senderId)));
        }
        return null;
    }

    private static void removeMember(RtmChannel channel, List<Runnable> events) {
        String userId = channel.joinedAs;
        Map<String, RtmChannel> members = channels.get(channel.getId());
        members.remove(userId);
        channel.joinedAs = null;
        if (members.isEmpty()) {
            channels.remove(channel.getId());
            return;
        }
        for (RtmChannel other : members.values()) {
            events.add(() -> other.listener.onMemberLeft(new RtmChannelMember(userId)));
        }
        addCountEvents(members, events);
    }

    private static void addCountEvents(Map<String, RtmChannel> members, List<Runnable> events) {
        int count = members.size();
        for (RtmChannel member : new ArrayList<>(members.values())) {
            events.add(() -> member.listener.onMemberCountUpdated(count));
        }
    }
}
