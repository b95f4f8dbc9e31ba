package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * Stand-in for the NIM IM SDK's TeamService. Teams live only in this in-memory service: a team is
 * known from its first joined member on, and its members receive the team's messages.
 */
public interface TeamService {
    /** Adds the logged-in account to the team (no approval step) and answers the team. */
    InvocationFuture<Team> applyJoinTeam(String tid, String postscript);

    /** The team as the logged-in account sees it, or null while it has no member. */
    Team queryTeamBlock(String tid);

    /** The team's members in joining order (empty for an unknown team). */
    InvocationFuture<List<TeamMember>> queryMemberList(String tid);
}
