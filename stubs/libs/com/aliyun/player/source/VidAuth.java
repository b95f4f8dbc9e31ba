package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's VidAuth (library not served): a cloud video id with its
 * play authorisation.
 */
public class VidAuth {

    private String vid;
    private String playAuth;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
