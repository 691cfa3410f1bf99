/*
 * Exercises WidgetStore's widget, config, check-in log and quote records through the shared
 * singleton under Robolectric. Before each test the tables are dropped, recreated and detached, so
 * every test starts with empty tables and no cached entities. The tests cover adding, looking up,
 * updating and deleting widgets, and resolving a widget's config through its stored config id.
 * They also check the date-bounded check-in log queries and that the newest stored quote is
 * returned.
 */
package xyz.zenvidex.shbwidget.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.zenvidex.shbwidget.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WidgetStoreTest {

    /**
     * The singleton outlives each test, so its rows carry over unless setUp clears them.
     */
    private final WidgetStore store = WidgetStore.INSTANCE;

    @Before
    public void setUp() throws Exception {
        // Dropping the tables alone would leave entities cached in the DAO sessions; clearStore
        // also detaches them, so lookups cannot return rows from an earlier test.
        TestSupport.clearStore();
    }

    private static Date daysAgo(int days) {
        // The long constant makes the product long, so 70 days gives 6,048,000,000 ms instead of
        // overflowing an int.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    @Test
    public void widgetsAreAddedFoundUpdatedAndDeleted() {
        // The arguments are the row id (null, so the store assigns one), appWidgetId, type,
        // configId and calendarType, as the later getters confirm.
        assertTrue(store.addWidget(new Widget(null, 11, 0, 1L, 0)));
        assertTrue(store.addWidget(new Widget(null, 12, 1, 0L, 10)));
        assertEquals(2, store.getWidgets().size());
        // An id with no row yields null rather than an exception.
        assertNull(store.getWidget(13));

        Widget calendar = store.getWidget(12);
        assertEquals(10, calendar.getCalendarType());
        calendar.setCalendarType(11);
        store.updateWidget(calendar);
        store.deleteWidget(11);
        // Deleting an id that was never stored is tolerated and leaves the other rows alone.
        store.deleteWidget(13);

        List<Widget> left = store.getWidgets();
        assertEquals(1, left.size());
        assertEquals(12, left.get(0).getAppWidgetId());
        assertEquals(11, left.get(0).getCalendarType());
        assertEquals(1, left.get(0).getType());
    }

    @Test
    public void widgetResolvesItsConfigThroughConfigId() {
        // A decoy config with another appWidgetId, so the widget must reach its own config through
        // configId and not by taking the first row.
        store.addConfig(new ShBConfig(null, 20, "other", "别的", 1, 0));
        ShBConfig config = new ShBConfig(null, 21, "demo01", "扇贝打卡", 0xFF1F896E, 0);
        long configId = store.addConfig(config);
        store.addWidget(new Widget(null, 21, 0, configId, 0));

        config.setTitle("改过的标题");
        config.setCheckInDays(42);
        // The config changes after the widget was stored, so resolving it must read the current
        // row.
        store.updateConfig(config);

        ShBConfig resolved = store.getWidget(21).getConfig();
        assertEquals("demo01", resolved.getUserId());
        assertEquals("改过的标题", resolved.getTitle());
        assertEquals(0xFF1F896E, resolved.getColor());
        assertEquals(42, resolved.getCheckInDays());
    }

    @Test
    public void checkInLogsGiveTheLatestStoredDateAndTheLogsFromADate() {
        assertNull(store.getLastCheckInDate());
        store.addCheckInLog(new CheckInLog(null, daysAgo(70), 1));
        store.addCheckInLog(new CheckInLog(null, daysAgo(30), 2));
        store.addCheckInLog(new CheckInLog(null, daysAgo(2), 3));

        // daysAgo(2) is computed again here from a later clock, so one second of tolerance absorbs
        // the gap.
        assertEquals(daysAgo(2).getTime(), store.getLastCheckInDate().getTime(), 1000);
        List<Integer> days = new ArrayList<>();
        // With a cutoff 63 days back, the 70-day log is left out while the 30-day and 2-day logs
        // come back in the order they were added.
        for (CheckInLog log : store.getCheckInLogsByDate(daysAgo(63))) {
            days.add(log.getDays());
        }
        assertEquals(List.of(2, 3), days);
    }

    @Test
    public void theLatestStoredQuoteIsReturned() {
        // An empty table gives null.
        assertNull(store.getQuota());
        store.addQuota(new QuotaEntry(null, "旧推荐", "旧", "甲", null, daysAgo(1)));
        store.addQuota(new QuotaEntry(null, "新推荐", "新", "乙", "周末", new Date()));

        // The entry dated now was also added last, and it wins over the one dated a day earlier.
        QuotaEntry quota = store.getQuota();
        assertEquals("新推荐", quota.getRecommendThing());
        assertEquals("新", quota.getQuotaContent());
        assertEquals("乙", quota.getQuotaAuthor());
        assertEquals("周末", quota.getKeyWord());
    }
}
