package io.agora.rtm;

/** Stand-in for Agora RTM 1.x's peer-message options (SDK not served); the app passes none, and there is nothing to set. */
public class SendMessageOptions {
}
