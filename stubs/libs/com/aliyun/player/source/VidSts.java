package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's VidSts (library not served): a cloud video id with STS credentials. The app passes it only as a
 * type, so it carries no fields.
 */
public class VidSts {
}
