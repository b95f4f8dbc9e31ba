package com.aliyun.player.bean;

/**
 * Stand-in for the Aliyun player SDK's InfoCode (library not served): what an InfoBean reports.
 */
public enum InfoCode {
    /** extraValue is the play position in milliseconds. */
    CurrentPosition,
    /** extraValue is how far the media is buffered, in milliseconds. */
    BufferedPosition,
    /** Playback reached the end and began again from 0. */
    LoopingStart,
    /** Playback started by itself after prepare because auto-play is on. */
    AutoPlayStart
}
