package xyz.zenvidex.shbwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.zenvidex.shbwidget.TestSupport.broadcast;
import static xyz.zenvidex.shbwidget.TestSupport.waitUntil;
import static xyz.zenvidex.shbwidget.TestSupport.widgetView;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import checkinapi.CheckInApiServer;
import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.CheckInLog;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.ui.shb.ShBConfigActivity;

@RunWith(RobolectricTestRunner.class)
public class ShBWidgetTest {

    static final String SHB_REFRESH = "action_UPDATE_REFRESH_SHB";

    private CheckInApiServer api;

    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** demo01 checked in 120 and 50 days ago, yesterday and today. */
    public static CheckInApiServer startApi() throws Exception {
        return TestSupport.startApi("[{\"id\": \"demo01\", \"username\": \"demo01\", \"nickname\": \"示例用户\","
                + " \"id_int\": 7, \"avatar\": \"avatar.png\", \"checkins\": [\"" + daysAgo(120) + "\", \""
                + daysAgo(50) + "\", \"" + daysAgo(1) + "\", \"" + daysAgo(0) + "\"]}]");
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.clearStore();
        api = startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    static int placeConfigured(String userId) {
        int id = TestSupport.placeWidget(ShBWidget.class, 250, 110);
        long configId = WidgetStore.INSTANCE.addConfig(new ShBConfig(null, id, userId, "扇贝打卡", 0xFF1F896E, 0));
        WidgetStore.INSTANCE.addWidget(new Widget(null, id, 0, configId, 0));
        return id;
    }

    private static void mark(int appWidgetId) {
        RemoteViews marker = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.sh_bwidget);
        marker.setViewVisibility(R.id.ivShBWidget, View.GONE);
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidget(appWidgetId, marker);
    }

    private static boolean drawn(int appWidgetId) {
        ImageView image = widgetView(appWidgetId).findViewById(R.id.ivShBWidget);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    private static List<CheckInLog> storedLogs() {
        return WidgetStore.INSTANCE.getCheckInLogsByDate(new Date(0));
    }

    @Test
    public void updateDrawsTheCheckInsFetchedSinceTheLatestStoredDate() throws Exception {
        int id = placeConfigured("demo01");
        broadcast(ShBWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);
        waitUntil(() -> drawn(id));

        // none stored: the last 100 days, so not the check-in of 120 days ago
        assertEquals(3, storedLogs().size());
        assertEquals(4, WidgetStore.INSTANCE.getWidget(id).getConfig().getCheckInDays());
        View view = widgetView(id);
        assertEquals("扇贝打卡", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tvLoading).getVisibility());

        // from the latest stored date (today) on: only today again, not the 100 days back
        mark(id);
        broadcast(ShBWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);
        waitUntil(() -> drawn(id));
        assertEquals(4, storedLogs().size());

        // taps last: the refresh they send would start another fetch
        view = widgetView(id);
        view.findViewById(R.id.ivEdit).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShBConfigActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        view.findViewById(R.id.ivShBWidget).performClick();
        TestSupport.assertLastBroadcast(SHB_REFRESH, id);
    }

    @Test
    public void apiFailureShowsRetryThatSendsTheRefresh() throws Exception {
        int id = placeConfigured("nobody");
        broadcast(ShBWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);
        waitUntil(() -> widgetView(id).findViewById(R.id.flError).getVisibility() == View.VISIBLE);

        View view = widgetView(id);
        assertEquals("加载失败,点击重试", ((TextView) view.findViewById(R.id.tvError)).getText().toString());
        view.findViewById(R.id.flError).performClick();
        TestSupport.assertLastBroadcast(SHB_REFRESH, id);
    }

    @Test
    public void widgetWithoutStoredRecordShowsConfigError() throws Exception {
        int id = TestSupport.placeWidget(ShBWidget.class, 250, 110);
        broadcast(ShBWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);
        View view = widgetView(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.flError).getVisibility());
        assertEquals("配置文件加载失败", ((TextView) view.findViewById(R.id.tvError)).getText().toString());
    }

    @Test
    public void refreshRedrawsTheWidgetInItsExtraOrAllAndSizeChangeRedraws() throws Exception {
        int first = placeConfigured("demo01");
        int second = placeConfigured("demo01");
        mark(first);
        mark(second);

        broadcast(ShBWidget.class, SHB_REFRESH, first);
        waitUntil(() -> drawn(first));
        Thread.sleep(300);
        TestSupport.idle();
        assertTrue(!drawn(second));

        mark(first);
        broadcast(ShBWidget.class, SHB_REFRESH, null);
        waitUntil(() -> drawn(first) && drawn(second));

        mark(second);
        Intent resized = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(RuntimeEnvironment.getApplication(), ShBWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new android.os.Bundle());
        broadcast(ShBWidget.class, resized);
        waitUntil(() -> drawn(second));
    }

    @Test
    public void deletingAWidgetRemovesItsRecord() throws Exception {
        int first = placeConfigured("demo01");
        int second = placeConfigured("demo01");
        broadcast(ShBWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, first);
        assertNull(WidgetStore.INSTANCE.getWidget(first));
        assertNotNull(WidgetStore.INSTANCE.getWidget(second));
    }
}
