package io.agora.rtm;

/**
 * Stand-in for Agora RTM 1.x's media upload/download progress (SDK not served). Only a type in
 * listener signatures: the in-memory service moves no media, so none is ever made.
 */
public class RtmMediaOperationProgress {

    RtmMediaOperationProgress() {
    }
}
