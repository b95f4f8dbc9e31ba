package com.umeng.socialize.handler;

/** Stand-in for Umeng share's per-platform handler base (library not served): what UMShareAPI.getHandler returns. */
public abstract class UMSSOHandler {
}
