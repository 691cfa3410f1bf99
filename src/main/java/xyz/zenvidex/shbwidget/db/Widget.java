/*
 * Holds one placed widget and links it to its ShBConfig through configId. getConfig loads the
 * config lazily using the DaoSession bound in attachDaoSession, so that call must come first, and
 * the loaded object is cached until configId changes.
 */
package xyz.zenvidex.shbwidget.db;

import org.greenrobot.greendao.DaoException;

public class Widget {
    private Long rowId;
    private int appWidgetId;
    private int type;

    /**
     * Key of the ShBConfig row; changing it makes the next getConfig load again.
     */
    private long configId;
    private int calendarType;
    private ShBConfig config;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient WidgetDao myDao;

    /**
     * configId at the time config was last loaded, or null if it never was.
     */
    private transient Long config__resolvedKey;


    public Widget(Long rowId, int appWidgetId, int type, long configId, int calendarType) {
        this.rowId = rowId;
        this.appWidgetId = appWidgetId;
        this.type = type;
        this.configId = configId;
        this.calendarType = calendarType;
    }

    public Widget() {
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

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public ShBConfig getConfig() {
        // Example: after a load for configId 3, setConfigId(5) makes the stored key 3 differ from
        // 5, so this reloads; a second call with 5 reuses the cached object.
        long __key = this.configId;
        if (config__resolvedKey == null
                || !config__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            ShBConfDao targetDao = daoSession.getShBConfDao();
            // load returns null when no row has this key, and that null is cached like any other
            // result.
            ShBConfig configNew = targetDao.load(__key);
            // Only the two assignments are locked, so config and its key change together; the load
            // above runs unlocked.
            synchronized (this) {
                config = configNew;
                config__resolvedKey = __key;
            }
        }
        return config;
    }

    /**
     * Binds this entity to a session so that its config can be loaded.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWidgetDao() : null;
    }


}
