/*
 * A static facade: every method forwards straight to NimUIKitImpl, except
 * registerCustomViewHolderProvider, which goes to MsgViewHolderFactory. It keeps no state of its
 * own; the signed-in account, options, providers, filters and registered row types are all held
 * behind NimUIKitImpl. The nested interfaces are the contracts that app code implements and hands
 * back through the setters.
 */
package com.rentevio.android.nim.uikit.api;

import android.app.Activity;
import android.content.Context;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.rentevio.android.nim.uikit.api.model.recent.RecentCustomization;
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization;
import com.rentevio.android.nim.uikit.api.model.session.SessionEventListener;
import com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl;

import java.util.List;

/** The IM UI kit's entry: set-up, the signed-in account, the providers, and opening chats. */
public final class NimUIKit {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private NimUIKit() {
    }

    /** Answers whether a call succeeded, with its result and code (200 on success). */
    public interface SimpleCallback<T> {
        void onResult(boolean success, T result, int code);
    }

    public interface UserInfoProvider {
        /** The account's user info, or null if unknown. */
        NimUserInfo getUserInfo(String account);
    }

    /**
     * getTeamById returns its answer directly, while the two fetch methods answer through a
     * SimpleCallback.
     */
    public interface TeamProvider {
        /** The team, or null if unknown. */
        Team getTeamById(String tid);

        void fetchTeamById(String tid, SimpleCallback<Team> callback);

        void fetchTeamMemberList(String tid, SimpleCallback<List<TeamMember>> callback);
    }

    public interface RobotInfoProvider {
        /** The robot's user info, or null if the account is no robot. */
        NimUserInfo getRobotByAccount(String account);
    }

    /** Tells which messages may not be forwarded. */
    public interface MsgForwardFilter {
        /**
         * Returning true marks the message as one that may not be forwarded; the filter is
         * installed with setMsgForwardFilter.
         */
        boolean shouldIgnore(IMMessage message);
    }

    /** Tells which revoked messages to leave as they are. */
    public interface MsgRevokeFilter {
        /**
         * True means the revoke is ignored, and NimMessageRevokeObserver then posts nothing for
         * it.
         */
        boolean shouldIgnore(IMMessage message);
    }

    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    /**
     * The outcome reaches the caller through callback, not through a return value.
     */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NimUIKitImpl.login(loginInfo, callback);
    }

    public static void logout() {
        NimUIKitImpl.logout();
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    /** The signed-in IM account, or null. */
    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static UIKitOptions getOptions() {
        return NimUIKitImpl.getOptions();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static TeamProvider getTeamProvider() {
        return NimUIKitImpl.getTeamProvider();
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return NimUIKitImpl.getRobotInfoProvider();
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        NimUIKitImpl.startP2PSession(context, account, anchor);
    }

    public static void startTeamSession(Context context, String tid, SessionCustomization customization,
                                        IMMessage anchor) {
        NimUIKitImpl.startTeamSession(context, tid, customization, anchor);
    }

    /**
     * Same as the six-argument startChatting, with backToClass passed as null.
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor) {
        NimUIKitImpl.startChatting(context, id, sessionType, customization, null, anchor);
    }

    public static void startChatting(Context context, String id, SessionTypeEnum sessionType,
                                     SessionCustomization customization,
                                     Class<? extends Activity> backToClass, IMMessage anchor) {
        NimUIKitImpl.startChatting(context, id, sessionType, customization, backToClass, anchor);
    }

    /**
     * Sets one customization shared by all one-to-one chats.
     */
    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonP2PSessionCustomization(customization);
    }

    /**
     * Sets one customization shared by all team chats.
     */
    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonTeamSessionCustomization(customization);
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        NimUIKitImpl.setRecentCustomization(customization);
    }

    /** The row layout and holder of a kind of recent contact row. */
    public static void addRecentItemType(int type, int layoutId, Class<? extends RecyclerViewHolder> holderClass) {
        // type must match the view types RecentContactAdapter returns (1, 2 or 3). holderClass
        // needs a public constructor taking a single BaseQuickAdapter, because the adapter builds
        // it by reflection.
        NimUIKitImpl.addRecentItemType(type, layoutId, holderClass);
    }

    /**
     * The provider goes to MsgViewHolderFactory rather than through NimUIKitImpl.
     */
    public static void registerCustomViewHolderProvider(MsgViewHolderFactory.CustomViewHolderProvider provider) {
        MsgViewHolderFactory.registerCustomViewHolderProvider(provider);
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        NimUIKitImpl.setMsgForwardFilter(filter);
    }

    /**
     * NimMessageRevokeObserver reads this filter back through NimUIKitImpl.getMsgRevokeFilter and
     * treats an unset filter as ignoring nothing.
     */
    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        NimUIKitImpl.setMsgRevokeFilter(filter);
    }
}
