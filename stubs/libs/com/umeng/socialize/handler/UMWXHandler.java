package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for Umeng share's WeChat handler (library not served): hands out one WeChat API object
 * from the served WeChat SDK. The app configures no WeChat app id for the share library, so the
 * API is created without one.
 */
public class UMWXHandler extends UMSSOHandler {

    private final Context context;
    private IWXAPI wxApi;

    public UMWXHandler(Context context) {
        this.context = context;
    }

    public synchronized IWXAPI getWXApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
        }
        return wxApi;
    }
}
