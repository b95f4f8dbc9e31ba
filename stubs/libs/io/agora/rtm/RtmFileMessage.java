package io.agora.rtm;

/**
 * Stand-in for Agora RTM 1.x's file message (SDK not served). Only a type in listener
 * signatures: the in-memory service carries text messages only, so none is ever made.
 */
public class RtmFileMessage extends RtmMessage {

    RtmFileMessage() {
        super(null);
    }
}
