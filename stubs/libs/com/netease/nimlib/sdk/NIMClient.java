package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.impl.ImServer;

/**
 * Stand-in for the NetEase NIM IM SDK (library not served) and for its IM service, which cannot
 * be reached here. The services it hands out are one small in-memory IM service (impl.ImServer):
 * one process, one logged-in account at a time; each account keeps the messages it sent and
 * received, its recent contacts and the messages that came while it was logged out (handed to the
 * receive observers on its next login). Results reach callbacks and observers synchronously.
 *
 * Services: MsgService, MsgServiceObserve, AuthService, AuthServiceObserver, TeamService,
 * UserService. Test hook: setStatusForTest(StatusCode) raises an online status change such as
 * KICKOUT; nothing else changes the status except login and logout.
 */
public final class NIMClient {

    private NIMClient() {
    }

    /** The implementation of a service interface of this SDK. */
    public static <T> T getService(Class<T> service) {
        ImServer server = ImServer.get();
        // Any service interface that ImServer does not implement throws here, where the SDK hands
        // out every one of its services.
        if (!service.isInstance(server)) {
            throw new IllegalArgumentException("No such service in the IM stand-in: " + service.getName());
        }
        return service.cast(server);
    }

    /** UNLOGIN before login and after logout, LOGINED while an account is logged in. */
    public static StatusCode getStatus() {
        return ImServer.get().getStatus();
    }

    public static String getSDKVersion() {
        // A fixed text, not a version number such as the SDK returns.
        return "in-memory stand-in 1.0";
    }

    /**
     * For tests only: sets the online status and hands it to the online status observers, as the
     * IM service does when, for example, another client logs in with the same account (KICKOUT,
     * KICK_BY_OTHER_CLIENT; these and UNLOGIN also end the login).
     */
    public static void setStatusForTest(StatusCode status) {
        ImServer.get().changeStatus(status);
    }
}
