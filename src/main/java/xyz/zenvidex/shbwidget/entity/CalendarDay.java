/*
 * A value object for one calendar cell. It holds a Date with its year, month, day and week index,
 * all set once in the constructor. No method changes them afterwards, and the week index has no
 * getter.
 */
package xyz.zenvidex.shbwidget.entity;

import java.util.Date;

public final class CalendarDay {

    private Date date;
    private int year;
    private int month;
    private int day;
    private int weekIndex;

    public CalendarDay(Date date, int year, int month, int day, int weekIndex) {
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
        this.weekIndex = weekIndex;
    }

    public final Date getDate() {
        return date;
    }

    public final int getDay() {
        return day;
    }

    public final int getMonth() {
        return this.month;
    }

    public final int getYear() {
        return this.year;
    }


}
