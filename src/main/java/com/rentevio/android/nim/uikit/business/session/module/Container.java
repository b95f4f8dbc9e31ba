/*
 * Bundles the activity, the session (account plus session type) and the ModuleProxy.
 * MessageFragment hands this one object, with final fields, to its adapter, input panel and
 * actions, which reach back to the screen through proxy.
 */
package com.rentevio.android.nim.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** What the parts of a chat screen share: its activity, the session and the screen's proxy. */
public class Container {

    public final Activity activity;
    /** The other party's account, or the team id. */
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
