package com.rentevio.android.utils

/**
 * 单条动态cell
 */
class FeedOffset : AnimationOffsetType()
