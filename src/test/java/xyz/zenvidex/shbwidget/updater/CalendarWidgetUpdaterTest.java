package xyz.zenvidex.shbwidget.updater;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.QuotaEntry;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.widget.CalendarWidget;

/** Real text bounds, as the text sizes are fitted to them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarWidgetUpdaterTest {

    /**
     * Widget heights that leave the date line a little more room than its margin (too little for
     * its smallest size), less room than its margin, and no room at all.
     */
    @Test
    public void lowWidgetIsDrawnWithTheRoomItHas() throws Exception {
        TestSupport.clearStore();
        WidgetStore.INSTANCE.addQuota(new QuotaEntry(null, "推荐", "今日语", "丁", null, new Date()));
        for (int height : new int[] {110, 80, 10}) {
            int id = TestSupport.placeWidget(CalendarWidget.class, 180, height);
            WidgetStore.INSTANCE.addWidget(new Widget(null, id, 1, 0L, 10));
            TestSupport.broadcast(CalendarWidget.class, "action_UPDATE_REFRESH_CALENDAR", id);
            assertEquals(View.VISIBLE, TestSupport.widgetView(id).findViewById(R.id.llNormal).getVisibility());
        }
    }
}
