package com.aliyun.player;

import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

/**
 * Stand-in for the Aliyun player SDK's AliPlayer (library not served): IPlayer plus the cloud
 * video sources (video ids with credentials) and their credential refresh.
 */
public interface AliPlayer extends IPlayer {

    /** Would be asked for fresh credentials when a source's expire; the stand-in never asks. */
    interface OnVerifyTimeExpireCallback {
    }

    void setDataSource(VidSts source);

    void setDataSource(VidAuth source);

    void setDataSource(VidMps source);

    void setDataSource(LiveSts source);

    void updateVidAuth(VidAuth vidAuth);

    void updateStsInfo(StsInfo stsInfo);

    void setOnVerifyTimeExpireCallback(OnVerifyTimeExpireCallback callback);

    String getCacheFilePath(String vid, String format, String definition, int previewTime);
}
