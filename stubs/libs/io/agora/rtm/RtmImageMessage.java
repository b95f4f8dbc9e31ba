package io.agora.rtm;

/**
 * Stand-in for Agora RTM 1.x's image message (SDK not served). Only a type in listener
 * signatures: the in-memory service carries text messages only, so none is ever made.
 */
public class RtmImageMessage extends RtmMessage {

    RtmImageMessage() {
        super(null);
    }
}
