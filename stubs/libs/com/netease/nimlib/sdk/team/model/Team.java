package com.netease.nimlib.sdk.team.model;

/** Stand-in for the NIM IM SDK's Team: a team as the logged-in account sees it. */
public interface Team {
    String getId();

    String getName();

    String getIcon();

    /** True when the logged-in account is a member. */
    boolean isMyTeam();
}
