package io.agora.rtm;

import java.util.List;

/**
 * Stand-in for Agora RTM 1.x's channel listener (SDK not served). The in-memory service calls
 * onMemberJoined, onMemberLeft, onMemberCountUpdated and onMessageReceived; the other callbacks
 * have no source here.
 */
public interface RtmChannelListener {
    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
