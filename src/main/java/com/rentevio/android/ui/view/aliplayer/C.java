package com.rentevio.android.ui.view.aliplayer;

/**
 * Holds player constants.
 */
public class C {

    /**
     * A value for a time or duration that is either unknown, or not applicable.
     */
    public static final long TIME_UNSET = -9223372036854775807L;
    /**
     * A value for an index that is either unset, unknown, or not applicable.
     */
    public static final int INDEX_UNSET = -1;
}
