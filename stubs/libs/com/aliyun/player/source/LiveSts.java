package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's LiveSts (library not served): a live stream with STS credentials. The app passes it only as a
 * type, so it carries no fields.
 */
public class LiveSts {
}
