package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's QueryDirectionEnum: read history older or newer than an anchor. */
public enum QueryDirectionEnum {
    QUERY_OLD,
    QUERY_NEW
}
