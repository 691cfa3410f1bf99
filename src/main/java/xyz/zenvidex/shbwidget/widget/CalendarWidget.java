/*
 * Receives home-screen widget callbacks for the calendar widget and hands every refresh to a new
 * CalendarWidgetUpdater for each widget id. Refreshes come from system updates, from resizes and
 * from a custom broadcast that can target one id or every id of this provider. Deleting a widget
 * removes its record from the WidgetStore singleton, which ShBWidget also uses.
 */
package xyz.zenvidex.shbwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import xyz.zenvidex.shbwidget.updater.CalendarWidgetUpdater;
import xyz.zenvidex.shbwidget.db.WidgetStore;

/**
 * 日历桌面插件
 */

public final class CalendarWidget extends AppWidgetProvider {

    /**
     * Empty holder with a private constructor; the static field below is its only instance and
     * carries no state.
     */
    public static final class Companion {

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each check throws if its argument is null, so the loop can rely on a non-null array.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetManager, "appWidgetManager");
        Intrinsics.checkParameterIsNotNull(appWidgetIds, "appWidgetIds");
        // One refresh per id; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateCalendar(context, appWidgetManager, appWidgetId, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks, so only the custom action needs handling here.
        super.onReceive(context, intent);
        // A null intent compares as null and is skipped, so getAction is read again only on a
        // non-null intent.
        if (Intrinsics.areEqual("action_UPDATE_REFRESH_CALENDAR", intent == null ? null : intent.getAction())) {
            Log.d("CalendarWidget", "CalendarWidget ---> " + intent.getAction());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Lists every id bound to this provider, looked up by the runtime class name within
            // this package.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
            Bundle extras = intent.getExtras();
            // Missing extras and a missing key both give 0, which the branch below treats as
            // refresh all.
            int appWidgetId = extras == null ? 0 : extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d("CalendarWidget", "CalendarWidget onReceive == " + appWidgetId);
            // An extra of 7 refreshes only widget 7, while 0 or a negative value re-runs onUpdate
            // over every id from the lookup above.
            if (appWidgetId > 0) {
                Intrinsics.checkExpressionValueIsNotNull(appWidgetManager, "appWidgetManager");
                updateCalendar(context, appWidgetManager, appWidgetId, null);
            } else {
                Intrinsics.checkExpressionValueIsNotNull(appWidgetManager, "appWidgetManager");
                Intrinsics.checkExpressionValueIsNotNull(appWidgetIds, "appWidgetIds");
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (appWidgetIds == null) {
            return;
        }
        // Removes the stored record of each deleted id.
        for (int appWidgetId : appWidgetIds) {
            WidgetStore.INSTANCE.deleteWidget(appWidgetId);
        }
    }

    private void updateCalendar(Context context,
                                AppWidgetManager appWidgetManager,
                                int appWidgetId,
                                Bundle newOptions) {

        Log.d("CalendarWidget", "updateAppWidget === " + appWidgetId);
        // A new updater is built on every call, so no updater state carries over between
        // refreshes.
        new CalendarWidgetUpdater(null).update(context, appWidgetId);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetManager, "appWidgetManager");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("CalendarWidget", "onAppWidgetOptionsChanged");
        // Each size is read as a nullable object, so a null options bundle logs null instead of
        // failing.
        Log.d("CalendarWidget", "minWidth = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) + " minHeight = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) + " maxWidth = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) + " maxHeight = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)));
        // A resize triggers a full refresh of that one widget.
        updateCalendar(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public void onEnabled(Context context) {
        // Apart from the null check, nothing happens when the first instance is added.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

}
