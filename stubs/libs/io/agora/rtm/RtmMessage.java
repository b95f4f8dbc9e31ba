package io.agora.rtm;

/** Stand-in for Agora RTM 1.x's text message (SDK not served); made by RtmClient.createMessage. */
public class RtmMessage {

    private String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
