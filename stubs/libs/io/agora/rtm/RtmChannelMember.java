package io.agora.rtm;

/** Stand-in for Agora RTM 1.x's channel member (SDK not served): the member's user id. */
public class RtmChannelMember {

    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
