/*
 * A subset of the SDK's states, which also include others such as CONNECTING and PWD_ERROR.
 */
package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's StatusCode: the online state of the IM client. */
public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    NET_BROKEN,
    KICKOUT,
    KICK_BY_OTHER_CLIENT
}
