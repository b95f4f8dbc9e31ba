package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's VidMps (library not served): a cloud video from the media processing service. The app passes it only as a
 * type, so it carries no fields.
 */
public class VidMps {
}
