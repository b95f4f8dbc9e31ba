package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.team.model.TeamMember;

/** Part of the NIM IM SDK stand-in: one account's membership of a team. */
final class TeamMemberImpl implements TeamMember {

    private final String tid;
    private final String account;

    TeamMemberImpl(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }
}
