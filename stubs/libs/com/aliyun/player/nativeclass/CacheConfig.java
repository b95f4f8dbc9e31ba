package com.aliyun.player.nativeclass;

/**
 * Stand-in for the Aliyun player SDK's CacheConfig (library not served): where and how much the
 * player may cache. The stand-in player keeps it but, downloading nothing, caches nothing.
 */
public class CacheConfig {

    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
