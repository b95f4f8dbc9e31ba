package com.rentevio.android.utils

/**
 * 单条动态的一段评论预览cell
 */
class FeedCommentOffset : AnimationOffsetType()
