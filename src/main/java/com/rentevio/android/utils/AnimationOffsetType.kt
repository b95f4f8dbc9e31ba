/*
 * Closed set of dismissal styles, per their comments: push up, drop down, soft drop.
 */
package com.rentevio.android.utils

public sealed class AnimationOffsetType {

    /**
     * 向上推出消失
     * */
    object Up : AnimationOffsetType()

    /**
     * 向下掉落消失
     * */
    object Down : AnimationOffsetType()

    /**
     * 向下掉落柔性消失
     * */
    object DistantDrop : AnimationOffsetType()
}
