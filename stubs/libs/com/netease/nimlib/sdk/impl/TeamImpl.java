package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.team.model.Team;

/**
 * Part of the NIM IM SDK stand-in: a team as one account sees it. Teams get no name or icon here
 * (nothing in this service sets them), so those are null.
 */
final class TeamImpl implements Team {

    private final String id;
    private final boolean myTeam;

    TeamImpl(String id, boolean myTeam) {
        this.id = id;
        this.myTeam = myTeam;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public boolean isMyTeam() {
        return myTeam;
    }
}
