package xyz.zenvidex.shbwidget.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.CheckInLog;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.WidgetStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarBitmapGeneratorTest {

    private static final int RED = 0xFFFF0000;

    @Test
    public void weeksAreColumnsWithTodayLastAndCheckedDaysInTheConfigColour() throws Exception {
        TestSupport.clearStore();
        long day = 86400000L;
        WidgetStore.INSTANCE.addCheckInLog(new CheckInLog(null, new Date(System.currentTimeMillis() - 7 * day), 1));
        WidgetStore.INSTANCE.addCheckInLog(new CheckInLog(null, new Date(), 2));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.minWidth = 250;
        info.minHeight = 110;
        Bitmap[] drawn = new Bitmap[1];
        new CalendarBitmapGenerator(RuntimeEnvironment.getApplication(), new ShBConfig(null, 1, "demo01", "t", RED, 0))
                .generateBitmap(info, null, bitmap -> drawn[0] = bitmap);

        int gray = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.gray);
        int grayMaxX = -1;
        int redMinY = Integer.MAX_VALUE;
        int redMaxY = -1;
        List<int[]> redRuns = new ArrayList<>();
        for (int x = 0; x < drawn[0].getWidth(); x++) {
            boolean red = false;
            for (int y = 0; y < drawn[0].getHeight(); y++) {
                int pixel = drawn[0].getPixel(x, y);
                if (pixel == gray) {
                    grayMaxX = x;
                } else if (pixel == RED) {
                    red = true;
                    redMinY = Math.min(redMinY, y);
                    redMaxY = Math.max(redMaxY, y);
                }
            }
            if (red && !redRuns.isEmpty() && redRuns.get(redRuns.size() - 1)[1] == x - 1) {
                redRuns.get(redRuns.size() - 1)[1] = x;
            } else if (red) {
                redRuns.add(new int[] {x, x});
            }
        }
        // one square cell in each of the last two columns, on the same weekday row
        assertEquals(2, redRuns.size());
        int cell = redMaxY - redMinY;
        assertEquals(cell, redRuns.get(0)[1] - redRuns.get(0)[0], 1);
        assertEquals(cell, redRuns.get(1)[1] - redRuns.get(1)[0], 1);
        // the other days are grey, and no column lies right of today's
        assertTrue(grayMaxX > 0);
        assertTrue(redRuns.get(1)[1] >= grayMaxX);
    }
}
