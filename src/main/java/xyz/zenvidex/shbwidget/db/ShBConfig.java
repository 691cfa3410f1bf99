/*
 * Holds a per-widget configuration row: the app widget it belongs to, a user id, a title, a colour
 * value and a check-in day count, set field by field or all at once.
 */
package xyz.zenvidex.shbwidget.db;

public class ShBConfig {
    /**
     * Widget.getConfig loads a config by this key through its configId.
     */
    private Long rowId;
    private int appWidgetId;
    private String userId;
    private String title;
    private int color;
    private int checkInDays;

    public ShBConfig(Long rowId, int appWidgetId, String userId, String title,
            int color, int checkInDays) {
        this.rowId = rowId;
        this.appWidgetId = appWidgetId;
        this.userId = userId;
        this.title = title;
        this.color = color;
        this.checkInDays = checkInDays;
    }

    /**
     * The int fields start at 0 and the strings at null until set.
     */
    public ShBConfig() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCheckInDays() {
        return checkInDays;
    }

    public void setCheckInDays(int checkInDays) {
        this.checkInDays = checkInDays;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }
}
