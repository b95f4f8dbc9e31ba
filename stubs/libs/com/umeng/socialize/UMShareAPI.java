package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

import java.util.HashMap;

/**
 * Stand-in for Umeng share's entry point (library not served). One instance per process.
 * Third-party sign-in can't be had here: getPlatformInfo reports onStart, then onError. Revoking a
 * sign-in has nothing to revoke and completes with an empty map. No platform screen is ever
 * started, so onActivityResult and release have nothing to do. getHandler gives the WeChat
 * handler (backed by the served WeChat SDK) for the WeChat platforms and null for the others.
 */
public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final UMWXHandler wxHandler;

    private UMShareAPI(Context context) {
        wxHandler = new UMWXHandler(context);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext());
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform screen was started, so no result belongs to this API.
    }

    public void release() {
        // Nothing tied to an activity is held between calls.
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return wxHandler;
        }
        return null;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException("Sign-in with " + platform + " is not available"));
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
        });
    }
}
