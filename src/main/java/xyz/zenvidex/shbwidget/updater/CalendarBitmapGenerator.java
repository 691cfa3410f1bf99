/*
 * Renders a check-in calendar as a bitmap sized to the widget's image area. It draws one column
 * per week ending with the current week, seven weekday rows, a month/year label row on top and
 * weekday names on the right. generateBitmap inflates and measures the widget layout to get the
 * pixel size, asks countDays how many days fit, loads check-in logs from WidgetStore starting that
 * many days back and reduces them to a set of yyyy-MM-dd keys. drawCalendar lays out cells from
 * buildCalendarGrid and fills each cell with the config colour when its date key is in the set,
 * gray otherwise. The callback runs before generateBitmap returns.
 */
package xyz.zenvidex.shbwidget.updater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.db.CheckInLog;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.entity.CalendarDay;
import xyz.zenvidex.shbwidget.util.dimen.DimensionsKt;

public final class CalendarBitmapGenerator implements BitmapGenerator {
    @Override
    public void generateBitmap(AppWidgetProviderInfo appWidgetProviderInfo, Bundle bundle,final BitmapCallback callback) {
        int width;
        int height;
        // Option sizes are in dp and go through dpToPx, while the provider-info fallbacks are used
        // without conversion; width comes from the minimum-width option and height from the
        // maximum-height option.
        if (bundle != null) {
            // Values are read as Object and parsed through toString, so any boxed number is
            // accepted; a non-numeric value would throw NumberFormatException.
            Object o = bundle.get(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            String minWidthValue = o != null ? o.toString() : null;
            Integer minWidth = minWidthValue != null ? Integer.valueOf(minWidthValue) : null;
            Object maxHeightObject = bundle.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            String maxHeightValue = maxHeightObject != null ? maxHeightObject.toString() : null;
            Integer maxHeight = maxHeightValue != null ? Integer.valueOf(maxHeightValue) : null;
            if (minWidth != null) {
                width = DimensionsKt.dpToPx(minWidth);
            } else {
                width = appWidgetProviderInfo.minWidth;
            }
            if (maxHeight != null) {
                height = DimensionsKt.dpToPx(maxHeight);
            } else {
                height = appWidgetProviderInfo.minHeight;
            }
        } else {
            width = appWidgetProviderInfo.minWidth;
            height = appWidgetProviderInfo.minHeight;
        }

        Log.d("sam", "[ShBGenerateBitmap] entire width = " + width + " height=" + height);
        View view = LayoutInflater.from(context).inflate(R.layout.sh_bwidget, null);
        // Measuring and laying out with EXACTLY specs at the widget size makes the layout assign
        // the ImageView its share of that area; iw and ih below are that share, not the whole
        // widget.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        ImageView im = view.findViewById(R.id.ivShBWidget);
        im.measure(View.MeasureSpec.makeMeasureSpec(im.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(im.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

        final int iw = im.getMeasuredWidth();
        final int ih = im.getMeasuredHeight();

        Log.d("ShBGenerateBitmap", "[ShBGenerateBitmap] measure width = " + iw + " height = " + ih);
        // countDays and drawCalendar apply the same formula to iw and ih, so the range queried
        // here matches the weeks drawn.
        final int countDays = countDays(iw, ih);
        Log.d("ShBGenerateBitmap", "data count = " + countDays);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Going back countDays days reaches at least the grid's first cell, which lies at most
        // countDays - 1 days before today.
        calendar.add(Calendar.DATE, -countDays);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Date queryDate = calendar.getTime();
        // Keys must use the same yyyy-MM-dd pattern that drawCalendar formats each cell with; logs
        // on the same date collapse into one key.
        Set<String> dateSet = new HashSet<>();
        Log.d("ShBGenerateBitmap", "query date = " + queryDate);
        List<CheckInLog> checkInLogs = WidgetStore.INSTANCE.getCheckInLogsByDate(queryDate);
        if (checkInLogs != null) {
            for (CheckInLog checkInLog : checkInLogs) {
                dateSet.add(sdf.format(checkInLog.getDate()));
            }
        }
        final Bitmap bitmap = drawCalendar(iw, ih, dateSet);
        callback.onBitmapReady(bitmap);
    }

    /**
     * The cell side is the height left after seven gaps and one label-row font height, divided by
     * seven; the week count is the width left after the weekday label and its margin, divided by
     * cell plus gap and truncated. Example: height 200, gap 2, font height 18 give rectSize
     * (200-14-18)/7 = 24; width 300, label 20, margin 6 give (300-26)/26 = 10.5, so 10 weeks and
     * 70 days. The method also stores rectSize in the field.
     */
    private int countDays(int entireWidth, int entireHeight) {

        TextPaint weekLabelPaint = new TextPaint();
        weekLabelPaint.setColor(ContextCompat.getColor(context, R.color.text_color_light));
        weekLabelPaint.setTextSize(DimensionsKt.spToPx(10));

        float fontHeight = textHeight(weekLabelPaint);
        rectSize = (entireHeight - gap * 7 - fontHeight) / 7;
        Log.d("ShBGenerateBitmap", "rectSize = " + rectSize);
        // The right-hand label column is sized from the width of the Sunday label alone.
        float weekLabelWidth = weekLabelPaint.measureText("周日");
        Log.d("ShBGenerateBitmap", "w ---> " + weekLabelWidth);

        int count = (int) ((entireWidth - weekLabelWidth - this.weekLabelMargin) / (rectSize + gap));
        return count * 7;
    }

    public static final Companion COMPANION = new Companion();
    private final Context context;
    private final ShBConfig config;
    /**
     * Spacing between cells and rows, 1 dp in pixels.
     */
    private final int gap;
    /**
     * Cell side in pixels; both countDays and drawCalendar overwrite it, so it holds whichever
     * value was computed last.
     */
    private float rectSize;
    /**
     * Space between the last week column and the weekday labels, 3 dp in pixels.
     */
    private float weekLabelMargin;

    /**
     * Draws on a new ARGB_8888 bitmap of the given size. Cells whose key is in dates use the
     * config colour, and a null dates set leaves every cell gray.
     */
    private final Bitmap drawCalendar(int entireWidth, int entireHeight, Set<String> dates) {
        Bitmap bg = Bitmap.createBitmap(entireWidth, entireHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        TextPaint weekLabelPaint = new TextPaint();
        weekLabelPaint.setColor(ContextCompat.getColor(context, R.color.text_color_light));
        weekLabelPaint.setTextSize(DimensionsKt.spToPx(10));
        float fontHeight = textHeight(weekLabelPaint);
        // textCenterBaseline works out to -ascent, so a baseline at this y puts the top of the
        // label text at y = 0.
        float fontOffset = textCenterBaseline(weekLabelPaint);
        rectSize = (entireHeight - gap * 7 - fontHeight) / 7;
        Log.d("sam", "rectSize = " + rectSize);
        float weekLabelWidth = weekLabelPaint.measureText("周日");
        Log.d("sam", "w ---> " + weekLabelWidth);
        int count = (int) ((entireWidth - weekLabelWidth - this.weekLabelMargin) / (rectSize + gap));
        Log.d("sam", "count --> " + count);
        final float total = entireWidth - weekLabelWidth - this.weekLabelMargin;
        // This is the width left over after truncating to whole weeks, and half of it becomes the
        // left margin so the grid is centred; in the countDays example, 274 - 10 × 26 = 14, so the
        // grid starts at x = 7.
        final float offset = total - count * (this.rectSize + this.gap);
        final Paint emptyPaint = new Paint();
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.gray));
        final Paint checkedPaint = new Paint();
        checkedPaint.setColor(config.getColor());
        // calendar[x][y] is week column x and weekday row y, where 0 is Sunday.
        CalendarDay[][] calendar = buildCalendarGrid(count);
        int year = 0;
        int month = 0;
        float x_start = offset / 2;
        float x_start1 = x_start;
        // Each column is labelled by the month of its Sunday cell. A month label is drawn where
        // that month differs from the last month written. A year label goes in a later column of
        // the same month, only while the year differs from the last year written and the next
        // column is still that month, so it stays clear of the next month label.
        for (int x = 0; x < count; x++) {
            if (x == 0) {
                CalendarDay temp = calendar[x][0];
                int tempMonth = (temp != null ? temp.getMonth() : 0);
                if (tempMonth > 0) {
                    canvas.drawText(tempMonth + "月", x_start, fontOffset, weekLabelPaint);
                    month = tempMonth;
                }

            } else {
                CalendarDay temp = calendar[x][0];
                int tempMonth = (temp != null ? temp.getMonth() : 0);
                if (tempMonth != month) {
                    canvas.drawText(tempMonth + "月", x_start1, fontOffset, weekLabelPaint);
                    month = tempMonth;
                } else {
                    int tempYear = (temp != null ? temp.getYear() : 0);
                    if (tempYear != year && x != count - 1) {
                        CalendarDay next = calendar[x + 1][0];
                        int nextMonth = (next != null ? next.getMonth() : 0);
                        if (nextMonth == month) {
                            canvas.drawText(tempYear + "年", x_start1, fontOffset, weekLabelPaint);
                            year = tempYear;
                        }
                    }
                }
            }
            // Columns advance by cell plus gap, the same spacing as the cell loop below.
            x_start1 = x_start1 + rectSize + gap;
        }

        float scrollY = fontHeight + gap;

        // y + 1 converts the row to Calendar.DAY_OF_WEEK numbering for weekdayName.
        for (int y = 0; y <= 6; y++) {

            if (y != 0) {
                scrollY = scrollY + gap;
            }
            if (count >= 0) {
                float scrollX = x_start;
                int x = 0;
                // Walks columns 0 to count; the extra step at x == count draws the weekday label
                // past the last cell instead of a cell.
                while (true) {
                    if (x != 0) {
                        scrollX = scrollX + gap;
                    }
                    if (x == count) {
                        scrollX += this.weekLabelMargin;
                        canvas.drawText(weekdayName(y + 1), scrollX, scrollY + (fontOffset + rectSize) / 2, weekLabelPaint);
                        break;
                    } else {
                        // Null cells are the days after today in the current week; they draw
                        // nothing but still advance scrollX, so the weekday label lands after the
                        // last column.
                        CalendarDay temp = calendar[x][y];
                        Date date;
                        boolean contain = false;
                        if (temp != null && (date = temp.getDate()) != null) {
                            // The pattern must match the keys built in generateBitmap, or no cell
                            // is drawn as checked.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String key = sdf.format(date);
                            contain = dates != null && dates.contains(key);
                        }
                        int day = (temp != null ? temp.getDay() : 0);
                        if (day > 0) {
                            canvas.drawRect(new RectF(scrollX, scrollY, scrollX + rectSize, scrollY + rectSize), contain ? checkedPaint : emptyPaint);
                            // The day number is centred horizontally by its measured width.
                            float w = weekLabelPaint.measureText(String.valueOf((temp != null ? temp.getDay() : null)));
                            canvas.drawText(String.valueOf((temp != null ? temp.getDay() : null)), scrollX + ((rectSize - w) / 2), scrollY + (fontOffset + rectSize) / 2, weekLabelPaint);
                        }
                        scrollX += this.rectSize;
                    }
                    if (x == count) {
                        break;
                    }
                    x++;
                }

            }
            scrollY += this.rectSize;

        }
        return bg;
    }

    /**
     * The sum simplifies to -ascent: ((descent - ascent)/2 - descent) + (descent - ascent)/2.
     */
    private final float textCenterBaseline(Paint paint) {
        return textBaselineOffset(paint) + (textHeight(paint) / 2);
    }

    private final float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Equals (-ascent - descent)/2, the distance from the middle of the text box down to its
     * baseline.
     */
    private final float textBaselineOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.descent - fm.ascent) / 2 - fm.descent;
    }

    /**
     * Builds week × 7 cells by walking backwards one day at a time from today. Today goes into the
     * last week at its weekday index, and each step moves one cell left, wrapping to index 6 of
     * the previous week, until cell [0][0] is written. Example: week 2 with today a Wednesday
     * (index 3) fills [1][3] down to [1][0], then [0][6] down to [0][0], 11 days in all; [1][4..6]
     * stay null.
     */
    private final CalendarDay[][] buildCalendarGrid(int week) {
        CalendarDay[][] grid = new CalendarDay[week][];
        int length = grid.length;
        for (int i = 0; i < length; i++) {
            grid[i] = new CalendarDay[7];
        }
        CalendarDay[][] result = grid;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int colIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int rowIndex = week - 1;
        boolean condition = true;
        // fill the grid backwards from today, one day per cell
        while (condition) {

            Date date = calendar.getTime();
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int row = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            CalendarDay cd = new CalendarDay(date, year, month, day, row);
            result[rowIndex][colIndex] = cd;
            if (colIndex == 0 && rowIndex == 0) {
                condition = false;
            } else if (colIndex == 0) {
                rowIndex--;
                colIndex = 6;
            } else {
                colIndex--;
            }
            calendar.add(Calendar.DATE, -1);
        }
        return result;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday, to its label; any
     * other value yields an empty string.
     */
    private final String weekdayName(int weekday) {
        String name;
        switch (weekday) {
            case 1:
                name = "周日";
                break;
            case 2:
                name = "周一";
                break;
            case 3:
                name = "周二";
                break;
            case 4:
                name = "周三";
                break;
            case 5:
                name = "周四";
                break;
            case 6:
                name = "周五";
                break;
            case 7:
                name = "周六";
                break;
            default:
                name = "";
        }

        return name;
    }

    /**
     * Dimensions are converted to pixels once here; context supplies colours and layout inflation,
     * and config supplies the checked-cell colour.
     */
    public CalendarBitmapGenerator(Context context, ShBConfig config) {
        this.context = context;
        this.config = config;
        this.gap = DimensionsKt.dpToPx(1);
        this.weekLabelMargin = DimensionsKt.dpToPxF(3);
    }

    /**
     * Has no members; the private constructor leaves COMPANION as its only instance.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}
