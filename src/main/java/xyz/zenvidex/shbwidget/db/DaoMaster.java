/*
 * Builds the greenDAO schema for four tables and hands out sessions over one database.
 * createAllTables and dropAllTables call each table's DAO in the same order, and the open helpers
 * call them when Android creates or upgrades the database file. The constructor registers the four
 * DAO classes so that their configs fill daoConfigMap, which each session from newSession then
 * copies.
 */
package xyz.zenvidex.shbwidget.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it sends existing databases through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;


    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CheckInLogDao.createTable(db, ifNotExists);
        QuotaInfoDao.createTable(db, ifNotExists);
        ShBConfDao.createTable(db, ifNotExists);
        WidgetDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        CheckInLogDao.dropTable(db, ifExists);
        QuotaInfoDao.dropTable(db, ifExists);
        ShBConfDao.dropTable(db, ifExists);
        WidgetDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a new database file, so tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a table absent from the old file does not fail, then
            // recreates the empty schema, so all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CheckInLogDao.class);
        registerDaoClass(QuotaInfoDao.class);
        registerDaoClass(ShBConfDao.class);
        registerDaoClass(WidgetDao.class);
    }

    /**
     * Uses the session identity scope, so entities loaded by key within one session are cached and
     * reused.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
