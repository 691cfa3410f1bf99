/*
 * Converts dp and sp to pixels using the system display metrics, not an app context.
 */
package xyz.zenvidex.shbwidget.util.dimen;

import android.content.res.Resources;

public final class DimensionsKt {

  /**
   * The cast truncates: 3 dp at density 1.5 is 4.5, returned as 4.
   */
  public static final int dpToPx(int value) {
    Resources resources = Resources.getSystem();
    return (int) (value * resources.getDisplayMetrics().density);
  }

  public static final float dpToPxF(float value) {
    Resources resources = Resources.getSystem();
    return value * resources.getDisplayMetrics().density;
  }

  public static final float spToPx(float value) {
    Resources resources = Resources.getSystem();
    return value * resources.getDisplayMetrics().scaledDensity;
  }
}
