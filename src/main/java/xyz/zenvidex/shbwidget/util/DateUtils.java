/*
 * Date helpers that work in the device's default time zone; the today and weekday checks compare
 * against the current time.
 */
package xyz.zenvidex.shbwidget.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

  private DateUtils() {
  }

  public static final DateUtils INSTANCE = new DateUtils();

  /**
   * Null is never today; otherwise the date and now are both printed as year-month-day and
   * compared.
   */
  public boolean isToday(Date date) {
    if (date != null) {
      return INSTANCE.isSameFormattedDate(date, "yyyy-MM-dd");
    } else {
      return false;
    }
  }

  /**
   * Joins the year, the English short month and the weekday's short name in the China locale,
   * separated by two spaces.
   */
  public String formatDateHeader(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.YEAR) + "  "
        + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH) + "  "
        + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.CHINA);
  }

  /**
   * Gives the default-locale yyyy.MM.dd date, two spaces, the English short weekday and a full
   * stop.
   */
  public String formatDateWithWeekday(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date) + "  "
        + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH) + ".";
  }

  public int getDayOfMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  public boolean isFriday() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
  }
  
  public boolean isWeekend() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
        || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
  }

  private boolean isSameFormattedDate(Date date, String pattern) {
    // Two instants count as equal when the pattern prints them identically, so the pattern sets
    // the granularity.
    SimpleDateFormat fm = new SimpleDateFormat(pattern, Locale.getDefault());
    return fm.format(date).equals(fm.format(new Date()));
  }
}
