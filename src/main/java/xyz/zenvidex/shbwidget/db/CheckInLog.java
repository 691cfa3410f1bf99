/*
 * Holds one check-in record: a nullable row key, a date and a day count, filled either through the
 * full constructor or the empty one plus setters.
 */
package xyz.zenvidex.shbwidget.db;

import java.util.Date;

public class CheckInLog {
    private Long rowId;
    private Date date;
    private int days;


    /**
     * Keeps the caller's Date object itself, not a copy.
     */
    public CheckInLog(Long rowId, Date date, int days) {
        this.rowId = rowId;
        this.date = date;
        this.days = days;
    }

    public CheckInLog() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Date getDate() {
        return date;
    }

    public int getDays() {
        return days;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
