/*
 * Turns epoch milliseconds into calendar fields, ages, zodiac signs and the Chinese display
 * strings of the feed, notice and club-notice lists. Each call builds a fresh Calendar in the
 * default time zone and a fresh SimpleDateFormat in the China locale, so calls share no state.
 * Relative labels compare against System.currentTimeMillis() at call time, so the same timestamp
 * renders differently as the clock moves on.
 */
package com.rentevio.android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Times are milliseconds since the epoch, read in the device's time zone. The list formats:
 * - feeds and comments (toFeedTime): "刚刚", "5分钟前", "3小时前", then "6月1日", or "2023年6月1日"
 *   for another year;
 * - notices: a day heading ("今天", "昨天", "6月1日", "2023年6月1日") over rows showing "HH:mm";
 * - club notices (in the future, mostly): a day heading ("今天", "明天", "6月1日", "2025年6月1日"),
 *   a weekday ("周一" … "周日") and the start time "HH:mm".
 */
object TimeUtils {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, because that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    /**
     * Index m is the sign a date in month m+1 has before that month's start day, so index 0 is
     * January's first sign, Capricorn. From the start day on, the sign is at index (m + 1) % 12.
     */
    private val CONSTELLATIONS = arrayOf(
        "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
        "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"
    )
    // The day of each month (January first) on which the second sign of that month begins,
    // e.g. Aquarius from January 20th.
    private val CONSTELLATION_START_DAYS = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)

    fun getYear(time: Long): Int = calendar(time).get(Calendar.YEAR)

    /** 1 for January … 12 for December. */
    fun getMonth(time: Long): Int = calendar(time).get(Calendar.MONTH) + 1

    fun getDay(time: Long): Int = calendar(time).get(Calendar.DAY_OF_MONTH)

    fun getHour(time: Long): Int = calendar(time).get(Calendar.HOUR_OF_DAY)

    fun getMinute(time: Long): Int = calendar(time).get(Calendar.MINUTE)

    /** Full years from the birthday to now; a birthday later this year is not counted yet. */
    fun getAge(birthday: Long): Int {
        val birth = calendar(birthday)
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        // Example: born 2000-06-15 and now 2024-06-10 gives 24 years, a month difference of 0 and
        // day 10 < 15, so the result is 23. A February 29th birthday counts in common years only
        // from March 1st.
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--
        return age
    }

    /** The same moment of today, 18 years ago. */
    fun get18ageTime(): Long = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.timeInMillis

    /** The western zodiac sign of the birthday, e.g. April 1st gives "白羊座". */
    fun getConstellation(birthday: Long): String {
        val month = getMonth(birthday) - 1
        val day = getDay(birthday)
        // December 25th gives month index 11 and start day 22. Since 25 is not below 22, (11 + 1)
        // % 12 wraps to index 0, Capricorn. December 21st stays at index 11, Sagittarius.
        return if (day < CONSTELLATION_START_DAYS[month]) CONSTELLATIONS[month] else CONSTELLATIONS[(month + 1) % 12]
    }

    /** The calendar day as "yyyyMMdd", e.g. "20240601"; equal for all times of one day. */
    fun toYYYYMMDD(time: Long): String = format(time, "yyyyMMdd")

    /**
     * How long ago: under a minute "刚刚" (also for times ahead of the clock), under an hour
     * "N分钟前", under a day "N小时前", then the date.
     */
    fun toFeedTime(time: Long): String {
        // Integer division floors the result: 119 s passed gives "1分钟前", and 59 min 59 s gives
        // "59分钟前".
        val passed = System.currentTimeMillis() - time
        return when {
            passed < MINUTE -> "刚刚"
            passed < HOUR -> "${passed / MINUTE}分钟前"
            passed < DAY -> "${passed / HOUR}小时前"
            else -> toDate(time)
        }
    }

    /** The day heading of the notices list: "今天", "昨天" or the date. */
    fun toNoticesTime4List(time: Long): String = when (daysFromToday(time)) {
        0 -> "今天"
        -1 -> "昨天"
        else -> toDate(time)
    }

    /** The time of a notice row, "HH:mm". */
    fun toNoticesTime4Item(time: Long): String = format(time, "HH:mm")

    /** The day heading of the club notices list: "今天", "明天" or the date. */
    fun toClubNoticeTime4List(time: Long): String = when (daysFromToday(time)) {
        0 -> "今天"
        1 -> "明天"
        else -> toDate(time)
    }

    /** "周一" … "周日". */
    fun toClubNoticeTime4WeekDay(time: Long): String = WEEK_DAYS[calendar(time).get(Calendar.DAY_OF_WEEK) - 1]

    /** The start time of a club notice row, "HH:mm". */
    fun toClubNoticeTime4Item(time: Long): String = format(time, "HH:mm")

    /**
     * Day, weekday and time of a club notice, e.g. "明天（周二）20:00"; without the weekday
     * "明天 20:00".
     */
    fun toClubNoticeTime(time: Long, showWeekDay: Boolean = true): String =
        if (showWeekDay) {
            "${toClubNoticeTime4List(time)}（${toClubNoticeTime4WeekDay(time)}）${toClubNoticeTime4Item(time)}"
        } else {
            "${toClubNoticeTime4List(time)} ${toClubNoticeTime4Item(time)}"
        }

    /** "6月1日" in the current year, "2023年6月1日" otherwise. */
    private fun toDate(time: Long): String =
        if (getYear(time) == getYear(System.currentTimeMillis())) format(time, "M月d日") else format(time, "yyyy年M月d日")

    /** Calendar days from today to the time's day: 0 today, 1 tomorrow, -1 yesterday. */
    private fun daysFromToday(time: Long): Int {
        val today = startOfDay(System.currentTimeMillis())
        val day = startOfDay(time)
        // Rounding absorbs the hour a daylight-saving change adds or removes.
        return Math.round((day - today).toDouble() / DAY).toInt()
    }

    private fun startOfDay(time: Long): Long = calendar(time).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Calendar.getInstance() uses the default zone and locale, so every field read here follows
     * the device's current time zone.
     */
    private fun calendar(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }

    /**
     * A new formatter is made per call, so no SimpleDateFormat, which holds mutable parse state,
     * is shared between threads.
     */
    private fun format(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
}
