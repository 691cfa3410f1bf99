package xyz.zenvidex.shbwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.zenvidex.shbwidget.TestSupport.broadcast;
import static xyz.zenvidex.shbwidget.TestSupport.texts;
import static xyz.zenvidex.shbwidget.TestSupport.widgetView;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.QuotaEntry;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalendarWidgetTest.TextCanvas.class)
public class CalendarWidgetTest {

    static final String REFRESH = "action_UPDATE_REFRESH_CALENDAR";

    /** Older row first in the file: the newest by createdAt is the quote of the day. */
    public static final String QUOTES = "[{\"recommendThing\": \"散步\", \"quotaContent\": \"新语\", \"quotaAuthor\": \"乙\","
            + " \"keyWord\": \"周末\", \"createdAt\": \"2099-01-02 08:00:00\"},"
            + " {\"recommendThing\": \"旧推荐\", \"quotaContent\": \"旧语\", \"quotaAuthor\": \"甲\","
            + " \"createdAt\": \"2020-01-01 08:00:00\"}]";

    @Before
    public void setUp() throws Exception {
        TestSupport.clearStore();
        TestSupport.bmobTables("Quota", QUOTES);
        TextCanvas.DRAWN.clear();
    }

    public static int place(int card) {
        int id = TestSupport.placeWidget(CalendarWidget.class, 180, 250);
        if (card > 0) {
            WidgetStore.INSTANCE.addWidget(new Widget(null, id, 1, 0L, card));
        }
        return id;
    }

    private static void mark(int appWidgetId) {
        RemoteViews marker = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(),
                R.layout.widget_jike_canlendar_small);
        marker.setViewVisibility(R.id.llNormal, View.GONE);
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidget(appWidgetId, marker);
    }

    private static boolean drawn(int appWidgetId) {
        View view = widgetView(appWidgetId);
        return view.findViewById(R.id.llNormal).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.llIsFriday).getVisibility() == View.VISIBLE;
    }

    /** Keeps the texts drawn on canvases, as the widget's day and big text are drawn into bitmaps. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        static final List<String> DRAWN = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            DRAWN.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void normalCardShowsTodayWithTheNewestQuoteWhichIsThenStored() throws Exception {
        WidgetStore.INSTANCE.addQuota(new QuotaEntry(null, "昨日推荐", "昨日", "丙", null, new Date(0)));
        int id = place(10);
        broadcast(CalendarWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);

        View view = widgetView(id);
        assertEquals(View.GONE, view.findViewById(R.id.llIsFriday).getVisibility());
        assertEquals(Arrays.asList(DateUtils.INSTANCE.formatDateHeader(new Date()), "散步", "新语", "乙"), texts(view));
        assertTrue(((ImageView) view.findViewById(R.id.ivNormalDay)).getDrawable() instanceof BitmapDrawable);
        assertEquals(Arrays.asList(String.valueOf(DateUtils.INSTANCE.getDayOfMonth(new Date()))), TextCanvas.DRAWN);
        assertEquals("新语", WidgetStore.INSTANCE.getQuota().getQuotaContent());

        view.findViewById(R.id.rlRoot).performClick();
        TestSupport.assertLastBroadcast(REFRESH, id);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 600000, next.getTriggerAtMs(), 5000);
    }

    @Test
    public void fridayCardShowsTheRuleOfTodayWithTodaysStoredQuote() throws Exception {
        TestSupport.bmobTables();
        WidgetStore.INSTANCE.addQuota(new QuotaEntry(null, "推荐", "今日语", "丁", "放假", new Date()));
        int id = place(11);
        broadcast(CalendarWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, id);

        View view = widgetView(id);
        assertEquals(View.GONE, view.findViewById(R.id.llNormal).getVisibility());
        assertEquals(Arrays.asList(DateUtils.INSTANCE.formatDateWithWeekday(new Date()), "今日语", "丁"), texts(view));
        String big = DateUtils.INSTANCE.isFriday() ? "是" : DateUtils.INSTANCE.isWeekend() ? "放假" : "不是";
        assertTrue(((ImageView) view.findViewById(R.id.ivBigText)).getDrawable() instanceof BitmapDrawable);
        assertEquals(Arrays.asList(big), TextCanvas.DRAWN);
    }

    @Test
    public void failedQuoteQueryWithNoStoredQuoteKeepsTheWidgetAsItWas() throws Exception {
        TestSupport.bmobTables();
        int id = place(10);
        mark(id);
        broadcast(CalendarWidget.class, REFRESH, id);
        assertTrue(!drawn(id));
    }

    @Test
    public void refreshRedrawsTheWidgetInItsExtraOrAllAndSizeChangeRedraws() throws Exception {
        int first = place(10);
        int second = place(11);
        mark(first);
        mark(second);
        broadcast(CalendarWidget.class, REFRESH, first);
        assertTrue(drawn(first));
        assertTrue(!drawn(second));

        mark(first);
        broadcast(CalendarWidget.class, REFRESH, null);
        assertTrue(drawn(first) && drawn(second));

        mark(second);
        broadcast(CalendarWidget.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new android.os.Bundle()));
        assertTrue(drawn(second));

        broadcast(CalendarWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, first);
        assertNull(WidgetStore.INSTANCE.getWidget(first));
        assertEquals(11, WidgetStore.INSTANCE.getWidget(second).getCalendarType());
    }
}
