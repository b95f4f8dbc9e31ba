/*
 * Holds the UI kit's global state in static fields: the application context, the signed-in
 * account, options, customizations, listeners, filters, and the registry of recent-list row types.
 * getContext answers null until init has run. login records the account only after the IM service
 * reports success, and logout clears it before calling the service. The providers answer from the
 * IM SDK (users, teams) or from fixed values (robots, online state). startChatting sends P2P and
 * team sessions to their message activities, filling in the common team customization where none
 * is given.
 */
package com.rentevio.android.nim.uikit.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.rentevio.android.nim.uikit.api.NimUIKit;
import com.rentevio.android.nim.uikit.api.UIKitOptions;
import com.rentevio.android.nim.uikit.api.model.recent.RecentCustomization;
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization;
import com.rentevio.android.nim.uikit.api.model.session.SessionEventListener;
import com.rentevio.android.nim.uikit.business.session.activity.P2PMessageActivity;
import com.rentevio.android.nim.uikit.business.session.activity.TeamMessageActivity;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.rentevio.android.nim.uikit.impl.cache.NimUserInfoCache;
import com.rentevio.android.nim.uikit.impl.customization.DefaultRecentCustomization;

import java.util.List;

/** What NimUIKit keeps and does: the set-up, the signed-in account and the default providers. */
public final class NimUIKitImpl {

    /**
     * Null until init runs. It holds the application context, so no activity is kept alive by this
     * static field.
     */
    private static Context context;
    /**
     * Set in login's success callback and cleared by logout. Null means no one is signed in as far
     * as the kit knows.
     */
    private static String account;
    /**
     * A single options object created when the class loads. There is no setter, so callers change
     * it in place.
     */
    private static final UIKitOptions options = new UIKitOptions();

    /**
     * Used for every chat started through startP2PSession. It may stay null.
     */
    private static SessionCustomization commonP2PSessionCustomization;
    /**
     * Used for team chats opened without a customization of their own.
     */
    private static SessionCustomization commonTeamSessionCustomization;
    /**
     * Starts as DefaultRecentCustomization until setRecentCustomization replaces it.
     */
    private static RecentCustomization recentCustomization = new DefaultRecentCustomization();
    private static SessionEventListener sessionListener;
    private static NimUIKit.MsgForwardFilter msgForwardFilter;
    private static NimUIKit.MsgRevokeFilter msgRevokeFilter;
    /**
     * Keyed by row type. Each entry pairs a layout resource id with the holder class that binds
     * it. Calling addRecentItemType again for the same type replaces the earlier entry.
     */
    private static final SparseArray<Pair<Integer, Class<? extends RecyclerViewHolder>>> recentItemTypes =
            new SparseArray<>();

    /** User info as the IM service keeps it. */
    private static final NimUIKit.UserInfoProvider userInfoProvider =
            account -> NimUserInfoCache.getInstance().getUserInfo(account);

    /** The IM service has no robot accounts, so no account is a robot. */
    private static final NimUIKit.RobotInfoProvider robotInfoProvider = account -> null;

    /** Teams as the IM service knows them. */
    private static final NimUIKit.TeamProvider teamProvider = new NimUIKit.TeamProvider() {
        // Answers synchronously on the calling thread through queryTeamBlock, and gives null when
        // the service holds no such team.
        @Override
        public Team getTeamById(String tid) {
            return NIMClient.getService(TeamService.class).queryTeamBlock(tid);
        }

        // Makes no remote call. It reuses getTeamById and reports at once on the caller's thread,
        // with code 200 for a found team and 404 otherwise.
        @Override
        public void fetchTeamById(String tid, NimUIKit.SimpleCallback<Team> callback) {
            Team team = getTeamById(tid);
            callback.onResult(team != null, team, team != null ? 200 : 404);
        }

        // Asynchronous: the callback runs when queryMemberList answers. Only code 200 counts as
        // success, and the result and code are passed on unchanged.
        @Override
        public void fetchTeamMemberList(String tid, NimUIKit.SimpleCallback<List<TeamMember>> callback) {
            NIMClient.getService(TeamService.class).queryMemberList(tid)
                    .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> result, Throwable exception) {
                            callback.onResult(code == 200, result, code);
                        }
                    });
        }
    };

    private NimUIKitImpl() {
    }

    /**
     * Call once at startup. The application context is stored, not the one passed in, so no
     * activity is held.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Logs in to the IM service; on success that account is the kit's account. */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        // The account is stored before the caller's onSuccess runs, so getAccount already returns
        // it inside that callback. A failure or exception leaves any earlier account in place.
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                account = param.getAccount();
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
    }

    /**
     * The account is cleared before the service is asked to log out, so getAccount returns null
     * right away.
     */
    public static void logout() {
        account = null;
        NIMClient.getService(AuthService.class).logout();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static NimUIKit.UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static NimUIKit.TeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static NimUIKit.RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }

    /** The IM service reports no online states, so the recent list shows none. */
    public static boolean enableOnlineState() {
        return false;
    }

    /** Only asked when enableOnlineState(); there is none. */
    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return null;
    }

    public interface OnlineStateContentProvider {
        String getSimpleDisplay(String account);
    }

    /**
     * P2P chats always use commonP2PSessionCustomization and pass no back-to screen.
     */
    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        startChatting(context, account, SessionTypeEnum.P2P, commonP2PSessionCustomization, null, anchor);
    }

    /**
     * A null customization falls back to commonTeamSessionCustomization inside startChatting. No
     * back-to screen is passed.
     */
    public static void startTeamSession(Context context, String tid, SessionCustomization customization,
                                        IMMessage anchor) {
        startChatting(context, tid, SessionTypeEnum.Team, customization, null, anchor);
    }

    /** Opens the chat of the session; backToClass is the screen a team chat returns to. */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType,
                                     SessionCustomization customization,
                                     Class<? extends Activity> backToClass, IMMessage anchor) {
        // Any session type other than P2P or Team opens nothing. A P2P customization is passed as
        // given, even when null.
        if (sessionType == SessionTypeEnum.P2P) {
            P2PMessageActivity.start(context, id, customization, anchor);
        } else if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.start(context, id,
                    customization != null ? customization : commonTeamSessionCustomization, backToClass, anchor);
        }
    }

    /**
     * Read on each startP2PSession call, so a change affects only chats opened afterwards.
     */
    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        commonTeamSessionCustomization = customization;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static void addRecentItemType(int type, int layoutId, Class<? extends RecyclerViewHolder> holderClass) {
        recentItemTypes.put(type, new Pair<>(layoutId, holderClass));
    }

    /** The row layout and holder class registered for a kind of recent contact row, or null. */
    public static Pair<Integer, Class<? extends RecyclerViewHolder>> getRecentItemType(int type) {
        return recentItemTypes.get(type);
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    /**
     * Only one listener is held: setting another replaces it, and setting null removes it.
     */
    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static NimUIKit.MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    /**
     * Held as given, and getMsgForwardFilter answers null until one is set. The revoke filter
     * below works the same way.
     */
    public static void setMsgForwardFilter(NimUIKit.MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static NimUIKit.MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void setMsgRevokeFilter(NimUIKit.MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }
}
