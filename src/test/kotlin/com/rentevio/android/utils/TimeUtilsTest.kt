/*
 * Robolectric test of the relative times TimeUtils and Notification show in lists, worked from the
 * current clock. Recent times count back in seconds, minutes and hours. An older moment shows as a
 * full date. Notices get a day heading and a time of day.
 */
package com.rentevio.android.utils

import com.rentevio.android.http.response.model.Notification
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The times the feed, comment and notice lists show, relative to now. */
@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {

    @Test
    fun listTimesCountBackFromNow() {
        // Now is read once, and each offset adds 10 seconds so it falls inside its unit, not on a
        // boundary. For example, 5 minutes and 10 seconds back gives 5分钟前.
        val now = System.currentTimeMillis()
        val minute = 60 * 1000L
        // Set in the local time zone; seconds and milliseconds keep the current clock's values,
        // which the minute-level output ignores.
        val june1st2023 = Calendar.getInstance().apply { set(2023, Calendar.JUNE, 1, 9, 5) }.timeInMillis

        // Feed and comment cells: tv_time / tv_create_time = TimeUtils.toFeedTime(create_time).
        assertEquals("刚刚", TimeUtils.toFeedTime(now - 10 * 1000))
        assertEquals("5分钟前", TimeUtils.toFeedTime(now - 5 * minute - 10 * 1000))
        assertEquals("3小时前", TimeUtils.toFeedTime(now - 3 * 60 * minute - 10 * 1000))
        assertEquals("2023年6月1日", TimeUtils.toFeedTime(june1st2023))

        // Notices: a day heading over rows with the time of day.
        fun notice(time: Long) = Notification().apply { create_time = time }
        assertEquals("今天", notice(now).time4List)
        // Exactly 24 hours back lands on the previous calendar day, shown as 昨天.
        assertEquals("昨天", notice(now - 24 * 60 * minute).time4List)
        assertEquals("2023年6月1日", notice(june1st2023).time4List)
        // The time of day is zero-padded hours and minutes, so 9:05 gives 09:05.
        assertEquals("09:05", notice(june1st2023).time4Item)
    }
}
