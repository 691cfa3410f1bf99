package xyz.zenvidex.shbwidget.updater;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Produces the widget image asynchronously-capable: the result is handed to the callback, not
 * returned.
 */
public interface BitmapGenerator {
    /**
     * 生成签到图并回调
     *
     * @param appWidgetProviderInfo widget info
     *@param bundle widget options
     * @param callback              生成bitmap后回调
     */
    void generateBitmap(AppWidgetProviderInfo appWidgetProviderInfo, Bundle bundle,BitmapCallback callback);

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
