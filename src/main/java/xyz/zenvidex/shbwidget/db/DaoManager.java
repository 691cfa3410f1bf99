package xyz.zenvidex.shbwidget.db;

import android.content.Context;

/**
 * Opens the app's database through DaoMaster.DevOpenHelper and holds its one session.
 */
public class DaoManager {

    private static final String DB_NAME = "shb_widget.db";

    private final DaoSession daoSession;

    public DaoManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        // The database is opened writable once, here, and every caller of getDaoSession shares
        // this one session.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
