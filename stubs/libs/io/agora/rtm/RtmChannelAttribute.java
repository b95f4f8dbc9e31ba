package io.agora.rtm;

/**
 * Stand-in for Agora RTM 1.x's channel attribute (SDK not served). Only a type in
 * RtmChannelListener.onAttributesUpdated: the app sets no channel attributes, so none is ever made.
 */
public class RtmChannelAttribute {

    RtmChannelAttribute() {
    }
}
