/*
 * A Gson-mapped check-in response. It pairs the log list found under "logs" with the total found
 * under "checkin_days_num" and gives them value equality.
 */
package xyz.zenvidex.shbwidget.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public final class CheckInData {

    @SerializedName("logs")
    private List<CheckIn> data;
    @SerializedName("checkin_days_num")
    private int days;

    public final List<CheckIn> getData() {
        return this.data;
    }

    public final int getDays() {
        return this.days;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CheckInData) {
                CheckInData that = (CheckInData) other;
                // List equality compares the logs element by element through CheckIn.equals, so
                // two separately parsed responses with the same content are equal.
                if (Objects.equals(this.data, that.data) && this.days == that.days) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * A null list hashes as 0, so null logs with days 7 give 7.
     */
    public int hashCode() {
        List<CheckIn> logs = this.data;
        return (logs != null ? logs.hashCode() : 0) * 31 + this.days;
    }

    public String toString() {
        return "CheckInData(data=" + this.data + ", days=" + this.days + ")";
    }

}
