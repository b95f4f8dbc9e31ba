package com.aliyun.player.nativeclass;

import java.util.List;

/**
 * Stand-in for the Aliyun player SDK's MediaInfo (library not served): what prepare found in the
 * source, here its list of tracks.
 */
public class MediaInfo {

    private final List<TrackInfo> trackInfos;

    public MediaInfo(List<TrackInfo> trackInfos) {
        this.trackInfos = trackInfos;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
