package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's BitStreamSource (library not served): media read from an app-supplied bit stream. The app passes it only as a
 * type, so it carries no fields.
 */
public class BitStreamSource {
}
