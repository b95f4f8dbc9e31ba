/*
 * Tracks where one mentioned user's "@" text sits in an editable string, as a list of start/end
 * segments. Setting userProfile derives the text, and addSegment records an occurrence sized by
 * that text. moveRight and moveLeft shift the offsets to follow edits. An edit inside an
 * occurrence marks its segment broken, and the query methods skip broken segments.
 */
package com.rentevio.android.ui.module.user.utils.ait

import com.rentevio.android.http.response.model.UserProfile
import java.io.Serializable

class AtBlock : Serializable {
    var text: String = ""
    var userProfile: UserProfile = UserProfile()
        set(value) {
            field = value
            // Example: the nickname Ann gives the text @Ann, so a later addSegment(5) covers
            // offsets 5 to 9.
            text = "@" + value.info.nickname
        }
    var segments: MutableList<AitSegment> = ArrayList()

    fun addSegment(start: Int): AitSegment {
        val end = start + text.length
        val segment = AitSegment(start, end)
        segments.add(segment)
        return segment
    }

    /**
     * 插入后移动@块的位置。
     *
     * @param start
     * @param changeText
     */
    fun moveRight(start: Int, changeText: String?) {
        if (changeText == null) {
            return
        }
        val length = changeText.length
        for (segment in segments) {
            // An insert strictly inside a segment stretches it and breaks it, and an insert at or
            // after its end leaves it unchanged. Example: for segment 5..9, inserting two
            // characters at 7 gives 5..11 broken, and inserting them at 5 gives 7..11.
            if (start > segment.start && start < segment.end) {
                // 插入点在@块中间
                segment.end += length
                segment.broken = true
            } else if (start <= segment.start) {
                // 插入点在@块前部
                segment.start += length
                segment.end += length
            }
        }
    }

    /**
     * 删除后移动@块的位置。
     *
     * @param start
     * @param length
     */
    fun moveLeft(start: Int, length: Int) {
        // The deleted range runs from end up to start. Example: for segment 5..9, deleting 6
        // characters at 10 removes it, deleting 1 at 9 breaks it to 5..8, and deleting 2 at 5
        // shifts it to 3..7.
        val end = start - length
        val iterator = segments.iterator()
        while (iterator.hasNext()) {
            val segment = iterator.next()
            if (start > segment.start) {              // 删除点在@块中间
                if (end <= segment.start) {
                    // 删除的首尾包含整个@块，将@块移除。
                    iterator.remove()
                } else if (end < segment.end) {
                    // 删除的头部在@块中间尾部超出，移除block的尾部。
                    segment.broken = true
                    segment.end -= length
                }
            } else if (start <= segment.start) {    // 删除点在@块前部
                segment.start = segment.start - length
                segment.end = segment.end - length
            }
        }
    }

    fun getFirstSegmentStart(): Int {
        var start = -1
        for (segment in segments) {
            if (segment.broken) {
                continue
            }
            if (start == -1 || segment.start < start) {
                start = segment.start
            }
        }
        return start
    }

    fun findLastSegmentByEnd(end: Int): AitSegment? {
        // Matches an unbroken segment whose end is one less than the argument, so 10 finds a
        // segment ending at 9. The first match in list order wins.
        var start = end - 1
        for (segment in segments) {
            if (!segment.broken && segment.end == start) {
                return segment
            }
        }
        return null
    }

    /**
     * 查找segment是否是有效的@。
     *
     * @return
     */
    fun valid(): Boolean {
        if (segments.size != 0) {
            for (segment in segments) {
                if (!segment.broken) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * AIT func
     */
    class AitSegment constructor(var start: Int, var end: Int) {
        var broken: Boolean = false

    }
}
