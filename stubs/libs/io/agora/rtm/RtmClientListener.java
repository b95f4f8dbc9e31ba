package io.agora.rtm;

import java.util.Map;

/**
 * Stand-in for Agora RTM 1.x's client listener (SDK not served). The in-memory service calls
 * onConnectionStateChanged (on login and logout) and onMessageReceived (peer messages); the other
 * callbacks have no source here.
 */
public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> status);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);
}
