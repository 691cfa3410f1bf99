/*
 * Checks the calendar widget's configuration activity: a two-page ViewPager previews the plain
 * card and the Friday card, and confirming stores the widget with calendar type 10 for page 0 or
 * 11 for page 1. The placed widget's view is updated at once, and the activity finishes with
 * RESULT_OK and the widget id. The same screen is opened for a newly placed widget and for one
 * already stored, and a stored choice decides the starting page.
 */
package xyz.zenvidex.shbwidget.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static xyz.zenvidex.shbwidget.TestSupport.idle;
import static xyz.zenvidex.shbwidget.TestSupport.texts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.util.DateUtils;
import xyz.zenvidex.shbwidget.widget.CalendarWidgetTest;

@RunWith(RobolectricTestRunner.class)
public class CalendarConfigActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.clearStore();
        // Supplies Quota rows so quote loading has data to read.
        TestSupport.bmobTables("Quota", CalendarWidgetTest.QUOTES);
    }

    /**
     * The key differs by caller: EXTRA_APPWIDGET_ID when a widget is being placed, "app_id" when
     * the widget is opened from the main grid.
     */
    private static CalendarConfigActivity open(String extra, int appWidgetId) {
        Intent intent = new Intent().putExtra(extra, appWidgetId);
        CalendarConfigActivity activity = Robolectric.buildActivity(CalendarConfigActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void confirm(CalendarConfigActivity activity) {
        activity.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    @Test
    public void newWidgetPreviewsBothCardsAndStoresTheChosenOne() {
        int id = CalendarWidgetTest.place(0);
        CalendarConfigActivity activity = open(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        Date now = new Date();
        // The four texts come from both preview pages at once, since the pager keeps the
        // neighbouring page laid out.
        assertEquals(Arrays.asList(DateUtils.INSTANCE.formatDateHeader(now), String.valueOf(DateUtils.INSTANCE.getDayOfMonth(now)),
                DateUtils.INSTANCE.isFriday() ? "是" : "不是", DateUtils.INSTANCE.formatDateWithWeekday(now)), texts(pager));
        assertEquals(Arrays.asList("广告"), texts(activity.findViewById(R.id.adView)));

        // Page 1 maps to calendar type 11; the stored widget type is 1, the calendar kind.
        pager.setCurrentItem(1);
        confirm(activity);
        Widget stored = WidgetStore.INSTANCE.getWidget(id);
        assertEquals(1, stored.getType());
        assertEquals(11, stored.getCalendarType());
        // Calendar type 11 shows the Friday layout on the placed widget.
        assertEquals(View.VISIBLE, TestSupport.widgetView(id).findViewById(R.id.llIsFriday).getVisibility());
        assertEquals(true, activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the widget id back to the caller.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void storedFridayCardOpensOnItsPageAndPagingBackUpdatesIt() {
        int id = CalendarWidgetTest.place(11);
        CalendarConfigActivity activity = open("app_id", id);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // A stored type of 11 opens on page 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        confirm(activity);
        // Confirming an existing widget updates its row rather than adding a second one.
        assertEquals(1, WidgetStore.INSTANCE.getWidgets().size());
        assertEquals(10, WidgetStore.INSTANCE.getWidget(id).getCalendarType());
        assertEquals(View.VISIBLE, TestSupport.widgetView(id).findViewById(R.id.llNormal).getVisibility());
    }
}
