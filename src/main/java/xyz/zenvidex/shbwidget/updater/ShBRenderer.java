/*
 * Refreshes one check-in calendar widget. It marks a loading state, fetches the configured user's
 * check-in data on an IO thread and stores each record through WidgetStore. Back on the main
 * thread it renders the calendar bitmap into the widget's RemoteViews. One RemoteViews built in
 * update is shared by the success and error paths, which add their own visibility changes and push
 * it with updateAppWidget. On failure a retry panel sends a refresh broadcast; on success, tapping
 * the image refreshes and the edit icon opens the configuration activity, and an Activity context
 * also saves the widget and config and finishes with RESULT_OK.
 */
package xyz.zenvidex.shbwidget.updater;

import com.mingle.widget.ShapeLoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.data.network.api.ShBService;
import xyz.zenvidex.shbwidget.db.CheckInLog;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.entity.CheckIn;
import xyz.zenvidex.shbwidget.entity.CheckInData;
import xyz.zenvidex.shbwidget.ui.shb.ShBConfigActivity;
import xyz.zenvidex.shbwidget.widget.ShBWidget;

public final class ShBRenderer implements WidgetUpdater {

    public static final Companion COMPANION = new Companion();
    private final ShBConfig config;
    /**
     * May be null; every use checks for null, so rendering also works without a dialog.
     */
    private final ShapeLoadingDialog loadingDialog;


    public ShBRenderer(ShBConfig config, ShapeLoadingDialog loadingDialog) {
        this.config = config;
        this.loadingDialog = loadingDialog;
    }

    public final ShBConfig getConfig() {
        return this.config;
    }

    public final ShapeLoadingDialog getLoadingDialog() {
        return this.loadingDialog;
    }

    @Override
    public void update(final Context context, final int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);// 获取应用窗口微件管理者
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sh_bwidget);

        // These calls only record into views; they reach the widget when a later updateAppWidget
        // sends this same object.
        views.setViewVisibility(R.id.ivShBWidget, View.GONE);
        views.setViewVisibility(R.id.tvLoading, View.VISIBLE);
        views.setViewVisibility(R.id.flError, View.GONE);
        views.setTextViewText(R.id.tvTitle, config.getTitle());
        ShBService api = ShBService.factory.createService();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String endDate = sdf.format(calendar.getTime());

        // With a stored last check-in date the request resumes from that date; without one it
        // covers the last 100 days up to today.
        Date date = WidgetStore.INSTANCE.getLastCheckInDate();
        Log.d("ShBGenerateBitmap", "newest date " + date);
        String startDate;
        if (date == null) {
            calendar.add(Calendar.DATE, -100);
            startDate = sdf.format(calendar.getTime());
        } else {
            startDate = sdf.format(date);
        }
        Log.d("ShBGenerateBitmap", "start date = " + startDate);
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // subscribeOn puts map, including the parsing and the WidgetStore writes, on the IO
        // scheduler, while observeOn delivers both consumers on the main thread.
        api.getCalendarDates(config.getUserId(), startDate, endDate)
                .map(new Function<CheckInData, Boolean>() {
                    @Override
                    public Boolean apply(CheckInData t) throws ParseException {
                        return saveCheckInData(t);
                    }

                    public final boolean saveCheckInData(CheckInData checkInData) throws ParseException {
                        // The day count is written to the config as checkInDays only when positive.
                        int count = checkInData != null ? checkInData.getDays() : 0;
                        if (count > 0) {
                            getConfig().setCheckInDays(count);
                        }

                        List<CheckIn> originList = checkInData != null ? checkInData.getData() : null;
                        if (originList != null) {
                            Iterator<CheckIn> iterator = originList.iterator();

                            while (iterator.hasNext()) {
                                CheckIn ci = iterator.next();
                                // A date that fails to parse as yyyy-MM-dd throws ParseException,
                                // which ends the stream and reaches the error consumer below.
                                CheckInLog cl = new CheckInLog(null, sdf.parse(ci.getDate()), ci.getCheckInDays());
                                WidgetStore.INSTANCE.addCheckInLog(cl);
                            }
                        }

                        // The success consumer ignores this value; reaching it is what matters.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean t) {
                        this.onSuccess(t);
                    }

                    public final void onSuccess(Boolean it) {
                        bindWidgetBitmap(context, appWidgetId, appWidgetManager, views);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        this.onError(t);
                    }

                    public final void onError(Throwable it) {
                        ShapeLoadingDialog dialog = getLoadingDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        views.setViewVisibility(R.id.flError, View.VISIBLE);
                        views.setViewVisibility(R.id.tvLoading, View.GONE);
                        views.setTextViewText(R.id.tvError, "加载失败,点击重试");
                        // Tapping the error panel sends the same refresh broadcast as tapping the
                        // calendar image.
                        views.setOnClickPendingIntent(R.id.flError, buildBroadcastIntent(context, "action_UPDATE_REFRESH_SHB", appWidgetId));
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                });
    }

    /**
     * CalendarBitmapGenerator runs the callback before generateBitmap returns, so all of the
     * callback's work finishes before the final updateAppWidget below.
     */
    private final void bindWidgetBitmap(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final RemoteViews views) {

         BitmapGenerator generator = new CalendarBitmapGenerator(context, this.config);
       Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
       generator.generateBitmap(appWidgetManager.getAppWidgetInfo(appWidgetId), options, new BitmapGenerator.BitmapCallback() {
           @Override
           public void onBitmapReady(Bitmap bitmap) {
               views.setViewVisibility(R.id.ivShBWidget, View.VISIBLE);
               views.setViewVisibility(R.id.flError, View.GONE);
               views.setViewVisibility(R.id.tvLoading, View.GONE);
               views.setImageViewBitmap(R.id.ivShBWidget, bitmap);
               views.setOnClickPendingIntent(R.id.ivEdit, buildConfigIntent(context, appWidgetId));
               views.setOnClickPendingIntent(R.id.ivShBWidget, buildBroadcastIntent(context, "action_UPDATE_REFRESH_SHB", appWidgetId));
               appWidgetManager.updateAppWidget(appWidgetId, views);
               ShapeLoadingDialog dialog = getLoadingDialog();
               if (dialog != null) {
                   dialog.dismiss();
               }

               // An Activity context takes the configuration path: a known widget id only updates
               // its config, otherwise the config is added and its returned id is linked to a new
               // Widget record. RESULT_OK carrying EXTRA_APPWIDGET_ID tells the widget host that
               // configuration succeeded before the activity finishes.
               if (context instanceof Activity) {
                   Widget widget = new Widget();
                   widget.setAppWidgetId(appWidgetId);
                   widget.setType(0);
                   if (WidgetStore.INSTANCE.getWidget(appWidgetId) != null) {
                       WidgetStore.INSTANCE.updateConfig(getConfig());
                   } else {
                       long configId = WidgetStore.INSTANCE.addConfig(getConfig());
                       widget.setConfigId(configId);
                       WidgetStore.INSTANCE.addWidget(widget);
                   }

                   Intent res = new Intent();
                   res.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                   ((Activity) context).setResult(Activity.RESULT_OK, res);
                   ((Activity) context).finish();
               }

           }
       });

        // Sends views again after generateBitmap returns; with the synchronous generator it
        // already holds the bitmap state.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Using appWidgetId as request code keeps each widget's PendingIntent separate, since extras
     * don't count when PendingIntents are matched; FLAG_UPDATE_CURRENT replaces an existing
     * match's extras with this widget id.
     */
    private final PendingIntent buildConfigIntent(Context context, int appWidgetId) {
        Log.d("ShBWidgetUpdate", "launch config activity");
        Intent intent = new Intent(context, ShBConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private final PendingIntent buildBroadcastIntent(Context context, String action, int appWidgetId) {
        Log.d("ShBWidgetUpdate", "send broadcast " + appWidgetId);
        // Explicit intent to the ShBWidget receiver; the widget id is again the request code, for
        // the same reason as in buildConfigIntent.
        Intent intent = new Intent(context, ShBWidget.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    /**
     * Has no members; the private constructor leaves COMPANION as its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
