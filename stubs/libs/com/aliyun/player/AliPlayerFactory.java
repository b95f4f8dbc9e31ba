package com.aliyun.player;

import android.content.Context;

/**
 * Stand-in for the Aliyun player SDK's AliPlayerFactory (library not served): makes a
 * ClockPlayer, which plays no media but keeps a player's states, clock and events.
 */
public final class AliPlayerFactory {

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        // The context is ignored here, and every call makes a new ClockPlayer.
        return new ClockPlayer();
    }
}
