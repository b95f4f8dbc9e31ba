/*
 * Declares a subclass of AnimationOffsetType that adds no members.
 */
package com.rentevio.android.utils

class OtherOffset : AnimationOffsetType()
