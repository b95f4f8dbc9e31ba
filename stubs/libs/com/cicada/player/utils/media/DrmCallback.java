package com.cicada.player.utils.media;

/**
 * Stand-in for the player SDK's DrmCallback (library not served). The app passes it only as a
 * type, and the stand-in player plays no DRM media, so it declares nothing.
 */
public interface DrmCallback {
}
