/*
 * Contract for refreshing a single app widget, given its id.
 */
package xyz.zenvidex.shbwidget.updater;

import android.content.Context;

public interface WidgetUpdater {
    void update(Context context, int widgetId);
}
