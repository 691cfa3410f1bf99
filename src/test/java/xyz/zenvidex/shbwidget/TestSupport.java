package xyz.zenvidex.shbwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.robolectric.RuntimeEnvironment;

import checkinapi.CheckInApiServer;
import xyz.zenvidex.shbwidget.db.DaoMaster;
import xyz.zenvidex.shbwidget.db.WidgetStore;

/** What the tests share: a clean store, the stand-ins' data, placed widgets, and view lookups. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * WidgetStore keeps the DAOs of the first App of this JVM; each test starts from empty tables.
     */
    public static void clearStore() throws Exception {
        // Read by reflection. The store keeps the DAOs of the first App, so the tables have to be
        // cleared through that same database even when a later test has a new App.
        Field field = WidgetStore.class.getDeclaredField("widgetDao");
        field.setAccessible(true);
        AbstractDao<?, ?> dao = (AbstractDao<?, ?>) field.get(null);
        Database db = dao.getDatabase();
        // true lets the drop skip tables that don't exist. false on create cannot fail here
        // because every table was just dropped.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        // Empties each DAO's identity scope; otherwise lookups could return entities cached by the
        // previous test.
        for (AbstractDao<?, ?> each : dao.getSession().getAllDaos()) {
            each.detachAll();
        }
    }

    public static File tempDir() throws Exception {
        return Files.createTempDirectory("shbwidget").toFile();
    }

    /** Points the Bmob stand-in at a new folder holding the given tables (name, JSON rows). */
    public static File bmobTables(String... tables) throws Exception {
        File dir = tempDir();
        // Arguments come in pairs, a name and then its JSON. An odd count fails with
        // ArrayIndexOutOfBoundsException. With no arguments the folder is empty, so no table
        // exists.
        for (int i = 0; i < tables.length; i += 2) {
            write(new File(dir, tables[i] + ".json"), tables[i + 1]);
        }
        // Each call replaces the folder that earlier calls set.
        System.setProperty("bmob.tables", dir.getPath());
        return dir;
    }

    /** Starts the check-in API stand-in over the given users and points ShBService at it. */
    public static CheckInApiServer startApi(String usersJson) throws Exception {
        File dir = tempDir();
        write(new File(dir, "users.json"), usersJson);
        // Copied beside users.json, because the server is given only that file's folder.
        Files.copy(new File("stubs/checkinapi/avatar.png").toPath(), new File(dir, "avatar.png").toPath());
        CheckInApiServer server = new CheckInApiServer(new File(dir, "users.json"));
        System.setProperty("shb.api.baseUrl", server.baseUrl());
        return server;
    }

    public static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Shared by every test in the JVM, so ids only rise and the first placed widget is 101.
     */
    private static int lastWidgetId = 100;

    /** Binds a new widget id to the provider, as the launcher does when a widget is placed. */
    public static int placeWidget(Class<?> provider, int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Pre-increment, so an id is never handed out twice in one run.
        int id = ++lastWidgetId;
        shadowOf(manager).addBoundWidget(id, info);
        return id;
    }

    /**
     * Hands a broadcast to the provider as the system does for a manifest receiver: a new instance
     * gets onReceive. (Robolectric's sendBroadcast hands an explicit intent to every receiver whose
     * filter matches.)
     */
    public static void broadcast(Class<? extends BroadcastReceiver> provider, Intent intent) throws Exception {
        // A new receiver for each broadcast. The main looper is then drained so that the work the
        // receiver posts has run before the caller asserts.
        provider.getDeclaredConstructor().newInstance().onReceive(RuntimeEnvironment.getApplication(), intent);
        idle();
    }

    public static void broadcast(Class<? extends BroadcastReceiver> provider, String action, Integer appWidgetId,
            int... appWidgetIds) throws Exception {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), provider);
        // An extra is put only when given, so a null id or an empty id list leaves that key
        // absent.
        if (appWidgetId != null) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId.intValue());
        }
        if (appWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        }
        broadcast(provider, intent);
    }

    /** Asserts that the latest broadcast sent is this action for this widget. */
    public static void assertLastBroadcast(String action, int appWidgetId) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws if nothing has been broadcast yet. A missing id extra reads as 0.
        Intent last = sent.get(sent.size() - 1);
        if (!action.equals(last.getAction()) || last.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) != appWidgetId) {
            throw new AssertionError("last broadcast was " + last + " " + last.getExtras());
        }
    }

    public static View widgetView(int appWidgetId) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(appWidgetId);
    }

    public static void idle() {
        // Runs only the tasks already queued on the main looper; work on other threads is not
        // waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s, sleeping 20 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden, gone or fully transparent view is skipped together with all its children. A
        // TextView with empty text adds nothing.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the shown text under root, as a tap there does: the nearest view that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        // Climbs to the nearest ancestor that has a click listener. If none has one, the topmost
        // view reached is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findText(View root, String text) {
        // contentEquals also compares the characters of spanned or styled text.
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The first shown view under root, in layout order, that matches. */
    public static View find(View view, Predicate<View> match) {
        // Unlike texts, this counts a view at alpha 0; only its visibility is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
