/*
 * Declares a separate AnimationOffsetType subtype that adds no members.
 */
package com.rentevio.android.utils

class IslandTvLandOffset : AnimationOffsetType()
