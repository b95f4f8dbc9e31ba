/*
 * Declares a distinct AnimationOffsetType subclass that adds no members of its own.
 */
package com.rentevio.android.utils

class VideoProfileOffset : AnimationOffsetType()
