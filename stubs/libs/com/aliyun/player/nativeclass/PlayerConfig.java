package com.aliyun.player.nativeclass;

/**
 * Stand-in for the Aliyun player SDK's PlayerConfig (library not served): the user agent the
 * player would send.
 */
public class PlayerConfig {

    /**
     * Only the user agent is kept here, while the SDK's PlayerConfig also carries network settings
     * such as the timeout and referrer.
     */
    public String mUserAgent;
}
