/*
 * Receives home-screen widget callbacks for the ShB widget and redraws each widget id from its
 * stored configuration. System updates, resizes and a custom refresh broadcast all end in
 * updateShBWidget. That method looks the id up in the WidgetStore singleton and passes its
 * ShBConfig to a new ShBRenderer. Each refresh also pushes the sh_bwidget layout for that id,
 * showing a loading text, or an error text when no record is found. Deleting a widget removes its
 * record from the same store.
 */
package xyz.zenvidex.shbwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.updater.ShBRenderer;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;

/**
 * ShB 桌面插件
 */

public final class ShBWidget extends AppWidgetProvider {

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
        for (int appWidgetId : appWidgetIds) {
            updateShBWidget(context, appWidgetManager, appWidgetId, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onReceive(context, intent);
        // Only the action_UPDATE_REFRESH_SHB string is handled after the base class has dispatched
        // the standard widget broadcasts; a null intent compares as null and is skipped.
        if (Intrinsics.areEqual("action_UPDATE_REFRESH_SHB", intent == null ? null : intent.getAction())) {
            Log.d("ShBWidget", "ShBWidget ---> " + intent.getAction());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Lists every id bound to this provider, looked up by the runtime class name within
            // this package.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
            Bundle extras = intent.getExtras();
            // Missing extras and a missing key both give 0, which means refresh all.
            int appWidgetId = extras == null ? 0 : extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d("ShBWidget", "ShBWidget onReceive == " + appWidgetId);
            // An extra of 12 redraws only widget 12, while 0 or a negative value re-runs onUpdate
            // over every id from the lookup above.
            if (appWidgetId > 0) {
                Intrinsics.checkExpressionValueIsNotNull(appWidgetManager, "appWidgetManager");
                updateShBWidget(context, appWidgetManager, appWidgetId, null);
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
        // A null array leaves the store untouched.
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            // Removes the stored record of each deleted id.
            WidgetStore.INSTANCE.deleteWidget(appWidgetId);
        }
    }

    private void updateShBWidget(Context context,
                                 AppWidgetManager appWidgetManager,
                                 int appWidgetId,
                                 Bundle newOptions) {

        String packageName = context.getPackageName();
        // A fresh RemoteViews is built from the layout on every call, so each visibility is set
        // explicitly instead of relying on an earlier state.
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.sh_bwidget);
        // Starting state: image hidden, loading text shown, error frame hidden.
        remoteViews.setViewVisibility(R.id.ivShBWidget, View.GONE);
        remoteViews.setViewVisibility(R.id.tvLoading, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.flError, View.GONE);
        // Null means no record is stored for this id, which leads to the error branch.
        Widget widget = WidgetStore.INSTANCE.getWidget(appWidgetId);
        if(widget != null) {
            ShBConfig shBConf = widget.getConfig();
            // Throws if the stored record has a null config, so the renderer is never built from
            // one.
            Intrinsics.checkExpressionValueIsNotNull(shBConf, "widget.shBConf");
            // Drawing is handed to a new renderer built from the config, and the loading layout
            // below is pushed after this call returns.
            new ShBRenderer(shBConf, null).update(context, appWidgetId);
        } else {
            // Swaps the loading text for the error frame, whose text says that the configuration
            // file failed to load.
            remoteViews.setViewVisibility(R.id.tvLoading, View.GONE);
            remoteViews.setViewVisibility(R.id.flError, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tvError, "配置文件加载失败");
        }
        // Runs in both branches, so this id always receives this layout, either the loading state
        // or the error state.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetManager, "appWidgetManager");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ShBWidget", "onAppWidgetOptionsChanged");
        // Each size is read as a nullable object, so a null options bundle logs null instead of
        // failing.
        Log.d("ShBWidget", "minWidth = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) + " minHeight = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) + " maxWidth = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) + " maxHeight = " + (newOptions == null ? null : newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)));
        // A resize triggers a full redraw of that one widget.
        updateShBWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        // Apart from the null check, nothing happens when the last instance is removed.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public void onEnabled(Context context) {
        // Apart from the null check, nothing happens when the first instance is added.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

}
