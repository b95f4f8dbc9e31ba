/*
 * Declares the contract between a player and its seek bar. The player pushes the position,
 * buffered position and duration in milliseconds, and the bar reports drags back through
 * OnScrubListener.
 */
package com.rentevio.android.ui.view.aliplayer;

/**
 * A player's seek bar: shows how far playback and buffering have got and tells its listeners
 * when the user drags it. A view implementing it sits in the player layouts (id player_progress).
 * Java, so that listeners can take the TimeBar as nullable or not.
 */
public interface TimeBar {

    void addListener(OnScrubListener listener);

    /** Playback position, in milliseconds. */
    void setPosition(long position);

    /** How far the media is buffered, in milliseconds. */
    void setBufferedPosition(long bufferedPosition);

    /** Length of the media, in milliseconds; C.TIME_UNSET when unknown. */
    void setDuration(long duration);

    /** Hears the user dragging (scrubbing) the bar. Positions are in milliseconds. */
    interface OnScrubListener {

        /**
         * Each callback receives the bar that sent it, so one listener can serve several bars.
         */
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
