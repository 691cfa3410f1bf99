/*
 * Persists whether the guide is hidden in the default shared preferences and keeps an in-memory
 * copy read once at construction.
 */
package xyz.zenvidex.shbwidget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class GuidePreferences {

  public static final Companion companion = new Companion();

  private final SharedPreferences preferences;

  private boolean guideHidden;

  public GuidePreferences(Context context) {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.guideHidden = this.preferences.getBoolean("ShBWidget.guide_hide", false);
  }

  public boolean isGuideHidden() {
    return this.guideHidden;
  }

  /**
   * Updates the cached flag at once; apply writes to disk in the background, and a later
   * GuidePreferences instance still sees the value through the shared preferences.
   */
  public void setGuideHidden(boolean guideHidden) {
    this.guideHidden = guideHidden;
    this.preferences.edit().putBoolean("ShBWidget.guide_hide", guideHidden).apply();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
