package xyz.zenvidex.shbwidget;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import xyz.zenvidex.shbwidget.db.DaoManager;

/**
 * The application: keeps itself in app for classes without a context, and opens the database on
 * first use.
 */
public class App extends Application {

    public static App app;

    private DaoManager daoManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other code runs, so getAppVersion and callers without a context can use
        // app; it is null until onCreate.
        app = this;
    }

    public DaoManager getDaoManager() {
        // Opened on the first call rather than in onCreate, so starting the app never opens the
        // database.
        if (daoManager == null) {
            daoManager = new DaoManager(this);
        }
        return daoManager;
    }

    /**
     * The installed package's versionCode and versionName.
     */
    public static PackageInfo getAppVersion() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is not expected to fail; if it does, the failure
            // becomes an unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
