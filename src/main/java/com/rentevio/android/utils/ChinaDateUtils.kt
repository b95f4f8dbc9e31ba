/*
 * Counts the days from the first date in the table to the given solar date, then walks the lunar
 * years and months of LUNAR_YEARS, taking away each month's length until the day falls inside one
 * month. That month and day are named in Chinese, with the lunar year's stem and branch as an
 * option. Day counting uses noon UTC on both dates, so time zones and daylight saving never shift
 * the count.
 */
package com.rentevio.android.utils

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The Chinese lunar calendar (农历) for solar dates from 1900-01-31 (lunar new year 1900) until
 * lunar new year 2100.
 */
object ChinaDateUtils {

    /**
     * Lunar year of table entry 0; 1900-01-31 is day 0 of the walk.
     */
    private const val FIRST_YEAR = 1900

    /**
     * One entry per lunar year from 1900: the low 4 bits are the leap month (闰月, 0 for none,
     * e.g. 4 means a leap month follows the fourth); bit 4 + i says the i-th month of the year,
     * counting the leap month in its place, has 30 days instead of 29.
     */
    private val LUNAR_YEARS = intArrayOf(
        0x16d28, 0x07520, 0x0ea50, 0x164a5, 0x064b0, 0x0a9b0, 0x15564, 0x056a0, 0x0b590, 0x17522, 0x07520,
        0x1b256, 0x0b250, 0x0a4b0, 0x14ab5, 0x02ad0, 0x056b0, 0x0b693, 0x0da90, 0x1d927, 0x0e920, 0x0d250,
        0x1a4d6, 0x0a560, 0x02b60, 0x15b54, 0x06d40, 0x0ea90, 0x1e922, 0x0e920, 0x0d266, 0x052b0, 0x0a570,
        0x12b65, 0x0b5a0, 0x06d40, 0x0ec93, 0x07490, 0x16937, 0x0a930, 0x052b0, 0x0a5b6, 0x0aad0, 0x056a0,
        0x1b554, 0x0ba40, 0x0b490, 0x1a932, 0x0a950, 0x152d7, 0x05360, 0x0aad0, 0x15aa5, 0x0db20, 0x0da40,
        0x1d493, 0x0d4a0, 0x0a958, 0x0a970, 0x05560, 0x0ab56, 0x0ad50, 0x06d20, 0x0ea54, 0x0ea50, 0x064a0,
        0x0c973, 0x0a9b0, 0x155a7, 0x056a0, 0x0b690, 0x17525, 0x0b520, 0x0b250, 0x164b4, 0x0a4b0, 0x14ab8,
        0x02ad0, 0x056d0, 0x0b696, 0x0da90, 0x0d920, 0x1d254, 0x0d250, 0x1a4da, 0x0a560, 0x02b60, 0x05b57,
        0x06d50, 0x0ea90, 0x1e925, 0x0e920, 0x0d260, 0x0a563, 0x0a570, 0x14d68, 0x035a0, 0x06d50, 0x0ec95,
        0x07490, 0x06930, 0x152b4, 0x052b0, 0x0a5b0, 0x155a2, 0x056a0, 0x1b557, 0x0ba40, 0x0b490, 0x1a935,
        0x0a950, 0x052d0, 0x0a6d4, 0x0ab50, 0x15aa9, 0x05d20, 0x0da50, 0x1d4a6, 0x0e4a0, 0x0c950, 0x152e4,
        0x05560, 0x0ab50, 0x15b22, 0x06d20, 0x0ea56, 0x0f250, 0x064a0, 0x0c975, 0x04ab0, 0x055b0, 0x0ad63,
        0x0b690, 0x1752b, 0x0b520, 0x0b250, 0x1a4b6, 0x0a4b0, 0x04ab0, 0x055b5, 0x05ad0, 0x0b6a0, 0x1b522,
        0x0d920, 0x1d257, 0x0d250, 0x0a550, 0x14ad5, 0x04b60, 0x05b50, 0x0daa3, 0x0ec90, 0x1e928, 0x0e920,
        0x0d260, 0x0a566, 0x0a570, 0x04d60, 0x06d54, 0x07550, 0x07490, 0x0e933, 0x06930, 0x152b7, 0x052b0,
        0x0a5b0, 0x155a5, 0x056a0, 0x0b650, 0x174a4, 0x0b490, 0x1a958, 0x0a950, 0x052d0, 0x0aad6, 0x0ab50,
        0x05aa0, 0x0ba54, 0x0da50, 0x0d4a0, 0x1c953, 0x0c960, 0x194e7, 0x05560, 0x0ab50, 0x15b25, 0x06d20,
        0x0ea50, 0x0e4a4, 0x068b0, 0x0c978, 0x04ab0, 0x055b0, 0x0ad66, 0x0b6a0, 0x07520, 0x17254, 0x0b450,
        0x0a8b0, 0x149b2
    )

    private val MONTH_NAMES = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val DAY_TENS = arrayOf("初", "十", "廿", "三")
    private val DAY_UNITS = arrayOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val STEMS = arrayOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
    private val BRANCHES = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    /**
     * The lunar date of a solar date given as "yyyy-MM-dd", e.g. "2024-02-10" gives "正月初一".
     * Without monthDayOnly the lunar year's stem and branch come first: "甲辰年正月初一". A leap
     * month reads "闰四月"; "" when the date can't be read or is outside the table.
     */
    fun solarToLunar(date: String, monthDayOnly: Boolean): String {
        // mapNotNull drops parts that are not numbers, so "2024-02-x" leaves two parts and gives
        // "".
        val parts = date.trim().split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return ""
        // The month is 1-based in the text and 0-based in Calendar; a lenient GregorianCalendar
        // rolls values such as month 13 into the next year rather than failing.
        var days = daysBetween(GregorianCalendar(FIRST_YEAR, Calendar.JANUARY, 31), GregorianCalendar(parts[0], parts[1] - 1, parts[2]))
        // Dates before the table's first day give "".
        if (days < 0) return ""
        for ((index, info) in LUNAR_YEARS.withIndex()) {
            val leap = info and 0xF
            val monthCount = if (leap == 0) 12 else 13
            for (i in 0 until monthCount) {
                val length = if (info and (1 shl (4 + i)) != 0) 30 else 29
                if (days < length) {
                    // The leap month sits at index leap, right after the leap-th ordinary month;
                    // e.g. leap 4 puts the leap fourth month at i = 4.
                    val isLeap = leap != 0 && i == leap
                    // Months after the leap month shift down by one, so i = 5 with leap 4 is the
                    // fifth month.
                    val month = if (leap != 0 && i >= leap) i else i + 1
                    // days now counts from 0 inside the month, so days + 1 is the day of the
                    // month.
                    val text = (if (isLeap) "闰" else "") + MONTH_NAMES[month - 1] + "月" + dayName(days + 1)
                    // Example: 1900-01-31 gives days 0, so the first month, day 1, and the year
                    // 1900 gives "庚子年正月初一".
                    return if (monthDayOnly) text else yearName(FIRST_YEAR + index) + "年" + text
                }
                days -= length
            }
        }
        // Dates past the last year of the table give "".
        return ""
    }

    /** 1 gives "初一", 10 "初十", 20 "二十", 21 "廿一", 30 "三十". */
    private fun dayName(day: Int): String = when (day) {
        // 10, 20 and 30 are named whole; the rule below would join a tens word with the units word
        // for 0.
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> DAY_TENS[day / 10] + DAY_UNITS[day % 10]
    }

    /** The stem and branch of a lunar year, e.g. 1984 gives "甲子". */
    private fun yearName(year: Int): String = STEMS[(year - 4) % 10] + BRANCHES[(year - 4) % 12]

    private fun daysBetween(from: GregorianCalendar, to: GregorianCalendar): Int {
        // Both at noon UTC, so no daylight-saving hour can move a day.
        val utc = TimeZone.getTimeZone("UTC")
        // Only year, month and day are copied; clear() removes the current time that a new
        // calendar would otherwise hold.
        val a = GregorianCalendar(utc).apply { clear(); set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 12, 0) }
        val b = GregorianCalendar(utc).apply { clear(); set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 12, 0) }
        // Whole days between the two noons; e.g. 1900-01-31 to 1900-02-01 gives 1.
        return ((b.timeInMillis - a.timeInMillis) / (24 * 60 * 60 * 1000L)).toInt()
    }
}
