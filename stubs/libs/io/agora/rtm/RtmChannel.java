package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Agora RTM 1.x's channel (SDK not served): one client's handle on a channel of the
 * in-memory messaging service (see RtmHub). Joining and leaving tell the other members
 * (onMemberJoined/onMemberLeft, then onMemberCountUpdated to every member); a message sent reaches
 * every other member. Callbacks run synchronously on the calling thread.
 */
public class RtmChannel {

    final RtmClient client;
    final RtmChannelListener listener;
    private final String id;
    /** The user id this channel is joined as, or null. Guarded by RtmHub. */
    String joinedAs;
    boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.join(this, events);
        RtmHub.finish(events, error, callback);
    }

    public void leave(ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.leave(this, events);
        RtmHub.finish(events, error, callback);
    }

    /** Leaves the channel if still joined; the object can't join again afterwards. */
    public void release() {
        List<Runnable> events = new ArrayList<>();
        RtmHub.release(this, events);
        RtmHub.finish(events, null, null);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        ErrorInfo error = RtmHub.sendChannelMessage(this, message, events);
        RtmHub.finish(events, error, callback);
    }
}
