package com.aliyun.player.bean;

/**
 * Stand-in for the Aliyun player SDK's ErrorCode (library not served), holding the one error the
 * stand-in player can meet.
 */
public enum ErrorCode {
    /** prepare() was called with no source, or with one missing its URL or its vid and auth. */
    ERROR_NO_DATA_SOURCE
}
