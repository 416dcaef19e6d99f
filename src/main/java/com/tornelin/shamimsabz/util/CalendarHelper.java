package com.tornelin.shamimsabz.util;

import java.util.Calendar;

/**
 * Holds a Gregorian date, today's unless set, and gives it as text in the Persian (Jalali)
 * calendar: day, month name, year.
 */
public class CalendarHelper {
    private static final int[] GREGORIAN_MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int year, month, day;

    public CalendarHelper() {
        Calendar today = Calendar.getInstance();
        set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
    }

    /**
     * month counts from 0, as Calendar.MONTH gives it.
     */
    public void set(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getDateText() {
        // Days since 1600-01-01 (Gregorian), the first day of a 400-year cycle.
        int y = year - 1600;
        int days = 365 * y + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400;
        for (int i = 0; i < month; i++) {
            days += GREGORIAN_MONTH_DAYS[i];
        }
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        if (month > 1 && leap) {
            days++;
        }
        days += day - 1;

        // 1 Farvardin 979 fell on 1600-03-21; the Jalali years repeat in cycles of 33 (12053 days)
        // whose four-year groups have 1461 days.
        days -= 79;
        int jalaliYear = 979 + 33 * (days / 12053);
        days %= 12053;
        jalaliYear += 4 * (days / 1461);
        days %= 1461;
        if (days >= 366) {
            jalaliYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jalaliMonth = 0;
        while (jalaliMonth < 11 && days >= (jalaliMonth < 6 ? 31 : 30)) {
            days -= jalaliMonth < 6 ? 31 : 30;
            jalaliMonth++;
        }
        return (days + 1) + " " + MONTH_NAMES[jalaliMonth] + " " + jalaliYear;
    }
}
