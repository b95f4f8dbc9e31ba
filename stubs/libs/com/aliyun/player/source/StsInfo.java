package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's StsInfo (library not served): refreshed STS credentials for updateStsInfo. The app passes it only as a
 * type, so it carries no fields.
 */
public class StsInfo {
}
