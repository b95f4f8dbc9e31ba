package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Agora RTM 1.x's client (SDK not served): a client of the in-memory messaging
 * service shared by every client of this process (see RtmHub). Login registers the user id (any
 * token is accepted), peer messages reach the peer client's listener, and local user attributes
 * are kept until logout. Callbacks run synchronously on the calling thread.
 */
public class RtmClient {

    final RtmClientListener listener;
    final List<RtmAttribute> localAttributes = new ArrayList<>();
    /** The logged-in user id, or null. Guarded by RtmHub. */
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * Context and appId are ignored, so any app id gives a working client; in the Agora SDK,
     * createInstance uses the app id to initialise the SDK and can throw when that fails.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.login(this, userId, events);
        RtmHub.finish(events, error, callback);
    }

    /** Leaves every channel this client joined, then goes offline. */
    public void logout(ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.logout(this, events);
        RtmHub.finish(events, error, callback);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** Options may be null; there is nothing in them to apply. */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.sendMessageToPeer(this, peerId, message, events);
        RtmHub.finish(events, error, callback);
    }

    /** Replaces all local user attributes with the given ones. */
    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        ErrorInfo error = RtmHub.setLocalUserAttributes(this, attributes);
        RtmHub.finish(new ArrayList<>(), error, callback);
    }
}
