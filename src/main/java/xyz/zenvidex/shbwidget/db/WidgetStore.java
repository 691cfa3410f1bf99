/*
 * Serves as the single access point to the widget, config, check-in and quota tables, taking all
 * four DAOs once from the App's DaoSession. Each method checks its DAO first, and if the session
 * was null it returns null, false or -1, or does nothing, instead of throwing. The latest check-in
 * and quota are the rows with the highest id.
 */
package xyz.zenvidex.shbwidget.db;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import xyz.zenvidex.shbwidget.App;

public final class WidgetStore {

    public static final WidgetStore INSTANCE = new WidgetStore();
    private static final WidgetDao widgetDao;
    private static final ShBConfDao shBConfDao;
    private static final CheckInLogDao checkInLogDao;
    private static final QuotaInfoDao quotaInfoDao;


    static {
        // Runs once, when the class is first used, so App.app and its DAO manager must exist by
        // then; a null session leaves all four DAOs null for good.
        DaoSession daoSession = App.app.getDaoManager().getDaoSession();
        widgetDao = daoSession != null?daoSession.getWidgetDao():null;
        shBConfDao = daoSession != null?daoSession.getShBConfDao():null;
        checkInLogDao = daoSession != null?daoSession.getCheckInLogDao():null;
        quotaInfoDao = daoSession != null?daoSession.getQuotaInfoDao():null;
    }

    public final List<Widget> getWidgets() {
        QueryBuilder<Widget> qb = widgetDao != null?widgetDao.queryBuilder():null;
        Query<Widget> query = qb != null?qb.build():null;
        // Returns null, not an empty list, when there is no DAO.
        return query != null?query.list():null;
    }

    public final Widget getWidget(int appWidgetId) {
        QueryBuilder<Widget> qb = widgetDao != null?widgetDao.queryBuilder():null;
        qb = qb != null?qb.where(WidgetDao.Properties.appWidgetId.eq(appWidgetId)):null;
        List<Widget> widgets = qb != null?qb.list():null;
        // Returns the first match when several rows share the app widget id, and null when none
        // does.
        return widgets != null && !widgets.isEmpty()?widgets.get(0):null;
    }

    public final boolean addWidget(Widget widget) {
        Intrinsics.checkParameterIsNotNull(widget, "widget");
        // insert returns the new row id, so true means a row was written; with no DAO ret stays 0
        // and this gives false.
        long ret = widgetDao != null?widgetDao.insert(widget):0L;
        return ret > 0L;
    }

    /**
     * Deletes the widget stored for the given app widget id, if any.
     * @param appWidgetId id of the app widget
     */
    public final void deleteWidget(int appWidgetId) {
        // Looks the row up first because deleteByKey needs the row key, not the app widget id;
        // only the first matching row is deleted.
        Widget widget = getWidget(appWidgetId);
        if (widget != null) {
            if (widgetDao != null) {
                widgetDao.deleteByKey(widget.getRowId());
            }
        }
    }

    public final void updateWidget(Widget widget) {
        Intrinsics.checkParameterIsNotNull(widget, "widget");
        if (widgetDao != null) {
            widgetDao.update(widget);
        }
    }

    public final long addConfig(ShBConfig config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        // Returns the new row id, or -1 when there is no DAO.
        return shBConfDao != null?shBConfDao.insert(config):-1L;
    }

    public final void updateConfig(ShBConfig config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        if (shBConfDao != null) {
            shBConfDao.update(config);
        }
    }

    public final Date getLastCheckInDate() {
        QueryBuilder<CheckInLog> qb = checkInLogDao != null?checkInLogDao.queryBuilder():null;
        // Descending id with limit 1 picks the single row with the highest id; with no rows the
        // method returns null.
        qb = qb != null?qb.orderDesc(CheckInLogDao.Properties.id):null;
        qb = qb != null?qb.limit(1):null;
        List<CheckInLog> logs = qb != null?qb.list():null;
        CheckInLog checkInLog = logs != null && !logs.isEmpty()?logs.get(0):null;
        return checkInLog != null ? checkInLog.getDate() : null;
    }

    public final List<CheckInLog> getCheckInLogsByDate(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        QueryBuilder<CheckInLog> qb = checkInLogDao != null?checkInLogDao.queryBuilder():null;
        // Matches every log whose date is on or after the given one, with no ordering applied.
        qb = qb != null?qb.where(CheckInLogDao.Properties.date.ge(date)):null;
        return qb != null?qb.list():null;
    }

    public final Long addCheckInLog(CheckInLog checkInLog) {
        // Returns the new row id, or null when there is no DAO.
        return checkInLogDao != null?checkInLogDao.insert(checkInLog):null;
    }

    public final QuotaEntry getQuota() {
        QueryBuilder<QuotaEntry> qb = quotaInfoDao != null?quotaInfoDao.queryBuilder():null;
        // Same highest-id pick as getLastCheckInDate, returning the whole entry.
        qb = qb != null?qb.orderDesc(QuotaInfoDao.Properties.id):null;
        qb = qb != null?qb.limit(1):null;
        List<QuotaEntry> quotas = qb != null?qb.list():null;
        return quotas != null && !quotas.isEmpty()?quotas.get(0):null;
    }

    public final Long addQuota(QuotaEntry quota) {
        Intrinsics.checkParameterIsNotNull(quota, "quota");
        return quotaInfoDao != null?quotaInfoDao.insert(quota):null;
    }

    private WidgetStore() {
    }
}
