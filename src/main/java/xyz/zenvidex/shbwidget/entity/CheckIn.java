/*
 * A Gson-mapped check-in log entry whose fields are bound to JSON keys by @SerializedName. Only
 * the date and the day count have getters, but equality and hashing use all four fields.
 */
package xyz.zenvidex.shbwidget.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class CheckIn {

    @SerializedName("id")
    private String id;
    @SerializedName("id_int")
    private String id2Num;
    @SerializedName("date")
    private String date;
    @SerializedName("checkin_days")
    private int checkInDays;

    public final String getDate() {
        return date;
    }

    public final int getCheckInDays() {
        return checkInDays;
    }

    /**
     * Two entries are equal when id, id2Num and date match under Objects.equals, which treats two
     * nulls as equal, and the day counts are the same.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CheckIn) {
                CheckIn that = (CheckIn) other;
                if (Objects.equals(this.id, that.id) && Objects.equals(this.id2Num, that.id2Num) && Objects.equals(this.date, that.date) && this.checkInDays == that.checkInDays) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in order with multiplier 31, counting a null string as 0. With all three
     * strings null and checkInDays 5, each step stays 0 and the result is 5.
     */
    public int hashCode() {
        String text = this.id;
        int result = (text != null ? text.hashCode() : 0) * 31;
        String idText = this.id2Num;
        result = (result + (idText != null ? idText.hashCode() : 0)) * 31;
        text = this.date;
        return (result + (text != null ? text.hashCode() : 0)) * 31 + this.checkInDays;
    }

    public String toString() {
        return "CheckIn(id=" + this.id + ", id2Num=" + this.id2Num + ", date=" + this.date + ", checkInDays=" + this.checkInDays + ")";
    }
}
