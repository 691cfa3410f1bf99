/*
 * Fills a calendar home-screen widget with a daily quote. update draws at once from the quote
 * cached in WidgetStore when it is dated today; otherwise it fetches the newest Quota record with
 * a BmobQuery, stores it and draws from the callback. renderWidget reads the widget size, keeps
 * the height the quote text needs, and splits the rest into one of two layouts chosen by the
 * widget's stored calendarType. Text sizes come from getSuitTextSize, and the large text is drawn
 * into bitmaps by createTextBitmap and the baseline helpers. Each render also sets a refresh
 * broadcast on tap, schedules another in ten minutes and, when the caller is an Activity, finishes
 * it with RESULT_OK.
 */
package xyz.zenvidex.shbwidget.updater

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.FindListener

import com.mingle.widget.ShapeLoadingDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.dimen
import xyz.zenvidex.shbwidget.R
import xyz.zenvidex.shbwidget.util.DateUtils
import xyz.zenvidex.shbwidget.util.dimen.DimensionsKt
import xyz.zenvidex.shbwidget.db.QuotaEntry
import xyz.zenvidex.shbwidget.db.WidgetStore
import xyz.zenvidex.shbwidget.entity.Quota
import xyz.zenvidex.shbwidget.widget.CalendarWidget

/**
 * Keeps no mutable state between calls: each value it draws comes from WidgetStore, the widget
 * options, resources or the current date.
 */
class CalendarWidgetUpdater(private val loadingDialog: ShapeLoadingDialog?) : WidgetUpdater {

    /**
     * When the cache is stale the render happens later, inside the Bmob callback, so this returns
     * before the widget changes.
     */
    override fun update(context: Context, mWidgetId: Int) {
        // A var because the callback assigns the fetched entry to it, and the final render in the
        // callback reads this variable.
        var quota = WidgetStore.INSTANCE.quota
        if (quota != null && DateUtils.INSTANCE.isToday(quota.date)) {
            renderWidget(context, mWidgetId, quota)
        } else {
            // Limit 1 with createdAt descending means list[0] is the most recently created record.
            BmobQuery<Quota>()
                    .setLimit(1)
                    .order("-createdAt")
                    .findObjects(object : FindListener<Quota>() {
                        override fun done(list: MutableList<Quota>?, e: BmobException?) {
                            if (e == null) {
                                Log.d(TAG, "list size = ${list?.size}")
                                if (null != list && list.isNotEmpty()) {
                                    Log.d(TAG, list[0].toString())
                                    val jikeQuota = list[0]
                                    // createdAt is parsed with only a yyyy-MM-dd pattern, so the
                                    // stored date is that day at midnight, which isToday compares
                                    // on the next update.
                                    quota = QuotaEntry(null, jikeQuota.recommendThing,
                                            jikeQuota.quotaContent,
                                            jikeQuota.quotaAuthor,
                                            jikeQuota.keyWord,
                                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(jikeQuota.createdAt))
                                    // Storing the entry lets later updates on the same day take
                                    // the cached branch and skip the network.
                                    WidgetStore.INSTANCE.addQuota(quota!!)
                                }
                            } else {
                                Log.e(TAG, e.toString())
                            }
                            // This runs on success, empty result and error alike, so the widget is
                            // redrawn with the fetched quota or with whatever quota held before;
                            // with neither, it keeps its old state.
                            if (quota != null) renderWidget(context, mWidgetId, quota)
                        }
                    })
        }
    }

    /**
     * The quote must have non-null quotaContent and quotaAuthor, and on the normal layout
     * recommendThing, as each is forced with !!.
     */
    private fun renderWidget(context: Context, mWidgetId: Int, quota: QuotaEntry?) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetInfo = appWidgetManager.getAppWidgetInfo(mWidgetId)
        val options = appWidgetManager.getAppWidgetOptions(mWidgetId)
        val width: Int
        val height: Int
        // Width comes from the minimum width option and height from the maximum height option,
        // both in dp and converted to px; without options, or without a value, the provider info's
        // minWidth and minHeight are used.
        if (null != options) {
            val minWidth = options[AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH]?.toString()?.toInt()
            val maxHeight = options[AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT]?.toString()?.toInt()
            width = if (null != minWidth)
                DimensionsKt.dpToPx(minWidth)
            else
                appWidgetInfo.minWidth
            height = if (null != maxHeight)
                DimensionsKt.dpToPx(maxHeight)
            else
                appWidgetInfo.minHeight
        } else {
            width = appWidgetInfo.minWidth
            height = appWidgetInfo.minHeight
        }
        Log.d(TAG, "[updateWidget] entire width = $width height=$height")
        // Extra height the quote area takes beyond its text lines: padding above and below plus
        // one margin.
        val remainHeightBase = context.dimen(R.dimen.calendar_quota_padding) * 2 +
                context.dimen(R.dimen.calendar_quota_margin)
        val quotaRemainWidth = width - context.dimen(R.dimen.calendar_quota_padding) * 2
        val paint1 = Paint()
        val paint2 = Paint()
        paint1.textSize = context.dimen(R.dimen.quota_title_text_size).toFloat()
        paint2.textSize = context.dimen(R.dimen.quota_subtitle_text_size).toFloat()
        Log.d(TAG, "paint1.textSize = ${paint1.textSize}")
        val rect1 = Rect()
        val rect2 = Rect()
        paint1.getTextBounds(quota?.quotaContent!!, 0, quota?.quotaContent?.length!!, rect1)
        paint2.getTextBounds(quota?.quotaAuthor!!, 0, quota?.quotaAuthor?.length!!, rect2)
        Log.d(TAG, "rect1.width()=${rect1.width()} quotaRemainWidth=$quotaRemainWidth")
        // Line count by integer division plus one, e.g. text 500 px wide in 300 px of room gives
        // 500/300+1 = 2 lines; text exactly 300 px wide also gives 2.
        val title = rect1.width() / quotaRemainWidth + 1
        val subTitle = rect2.width() / quotaRemainWidth + 1
        Log.d(TAG, "title line = $title ,subtitle line = $subTitle")
        // Lines times each string's bound height plus the extra; the rest, upperLayoutHeight, goes
        // to the upper layout and is negative when the quote needs more than the widget height.
        val quotaHeight = title * rect1.height() + subTitle * rect2.height() + remainHeightBase
        Log.d(TAG, "quotaHeight = $quotaHeight")
        val upperLayoutHeight = height - quotaHeight
        Log.d(TAG, "upperLayoutHeight = $upperLayoutHeight")
        val views = RemoteViews(context.packageName, R.layout.widget_jike_canlendar_small)
        // A widget with no stored entry has a null card and gets the normal layout.
        val type = WidgetStore.INSTANCE.getWidget(mWidgetId)?.calendarType
        // Card 11 (the calendar type) shows the Friday layout, anything else the normal one
        if (type != 11) {
            views.setViewVisibility(R.id.llNormal, View.VISIBLE)
            views.setViewVisibility(R.id.llIsFriday, View.GONE)
            views.setTextViewText(R.id.tvNormalDate, DateUtils.INSTANCE.formatDateHeader(Date()))
            views.setTextViewText(R.id.tvNormalRecommend, quota?.recommendThing)
            // Normal layout gives a quarter to the date, half to the day number and a quarter to
            // the recommendation, e.g. upperLayoutHeight 400 gives 100, 200 and 100 before
            // paddings.
            val quarterHeight = upperLayoutHeight / 4
            val dateHeight = quarterHeight -
                    context.dimen(R.dimen.date_padding_top) -
                    context.dimen(R.dimen.date_padding_bottom)
            // Each size starts at its default dimension and shrinks to fit its share; a share
            // within dp_10 gives size 0.
            val datePixelSize = getSuitTextSize(
                    context,
                    context.dimen(R.dimen.date_text_default_size),
                    DateUtils.INSTANCE.formatDateHeader(Date()),
                    dateHeight.toFloat()
            )
            val dayHeight = quarterHeight * 2
            val dayPixelSize = getSuitTextSize(
                    context,
                    context.dimen(R.dimen.day_text_default_size),
                    DateUtils.INSTANCE.getDayOfMonth(Date()).toString(),
                    dayHeight.toFloat()
            )
            val recommendHeight = quarterHeight -
                    context.dimen(R.dimen.recommend_padding_top) -
                    context.dimen(R.dimen.recommend_padding_bottom)
            val recommendPixelSize = getSuitTextSize(
                    context,
                    context.dimen(R.dimen.recommend_text_default_size),
                    quota?.recommendThing!!,
                    recommendHeight.toFloat()
            )
            // The day number is drawn bold into a bitmap at full widget width instead of being set
            // as text.
            views.setImageViewBitmap(R.id.ivNormalDay,
                    createTextBitmap(context, width, dayHeight, DateUtils.INSTANCE.getDayOfMonth(Date()).toString(), dayPixelSize, true)
            )
            // Sizes are set in px because getSuitTextSize works on pixel values from
            // context.dimen.
            views.setTextViewTextSize(R.id.tvNormalDate, TypedValue.COMPLEX_UNIT_PX, datePixelSize)
            views.setTextViewTextSize(R.id.tvNormalRecommend, TypedValue.COMPLEX_UNIT_PX, recommendPixelSize)
        } else {
            views.setViewVisibility(R.id.llNormal, View.GONE)
            views.setViewVisibility(R.id.llIsFriday, View.VISIBLE)
            val date = DateUtils.INSTANCE.formatDateWithWeekday(Date())
            views.setTextViewText(R.id.tvDate, date)

            // Takes off two paddings and the image height, then gives a third to the date and two
            // thirds to the big text, e.g. 300 left gives 100 and 200.
            val remainHeight = upperLayoutHeight -
                    context.dimen(R.dimen.friday_padding) * 2 -
                    context.dimen(R.dimen.friday_iv_height)
            Log.d(TAG, "textRemainHeight = $remainHeight")
            val tvDateHeight = remainHeight / 3
            val bigTextHeight = tvDateHeight * 2
            val bigText: String
            // Friday shows one fixed string; on weekends the quote keyword shows when it is not
            // empty; other days and an empty or null keyword show a second fixed string.
            if (DateUtils.INSTANCE.isFriday()) {
                bigText = "是"
            } else if (DateUtils.INSTANCE.isWeekend()) {
                val keyWord = quota?.keyWord
                bigText = if (null == keyWord || keyWord.isEmpty()) {
                    "不是"
                } else {
                    keyWord
                }
            } else {
                bigText = "不是"
            }
            val bigTextSizeSuit = getSuitTextSize(
                    context,
                    context.dimen(R.dimen.friday_big_text_default_size),
                    bigText,
                    bigTextHeight.toFloat()
            )
            val dateSizeSuit = getSuitTextSize(
                    context,
                    context.dimen(R.dimen.friday_tv_date_size),
                    date,
                    tvDateHeight.toFloat()
            )
            views.setImageViewBitmap(R.id.ivBigText,
                    createTextBitmap(context, width, bigTextHeight, bigText, bigTextSizeSuit)
            )
            views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, dateSizeSuit)
        }
        // Tapping the root sends the same action the alarm sends, to CalendarWidget with this
        // widget id.
        views.setOnClickPendingIntent(R.id.rlRoot, createRefreshIntent(context, "action_UPDATE_REFRESH_CALENDAR", mWidgetId))

        // Quote and author are set after either layout, so both layouts show them.
        views.setTextViewText(R.id.tvQuota, quota?.quotaContent)
        views.setTextViewText(R.id.tvQuotaAuthor, quota?.quotaAuthor)
        appWidgetManager.updateAppWidget(mWidgetId, views)

        // A fresh alarm ten minutes ahead on each render; RTC does not wake the device, so while
        // it sleeps the alarm waits for the next wake.
        scheduleUpdate(context, mWidgetId, AlarmManager.RTC, System.currentTimeMillis() + (10 * 60 * 1000))
        // When the configure Activity calls this, it reports RESULT_OK with the widget id so the
        // host keeps the widget, then closes.
        if (context is Activity) {
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId)
            context.setResult(Activity.RESULT_OK, resultValue)
            context.finish()
        }
    }

    /**
     * Shrinks the text size in steps of 10 until the text fits into the given height.
     */
    private fun getSuitTextSize(context: Context, beginSize: Int, text: String, suitHeight: Float): Float {
        var textSize = beginSize
        Log.d(TAG, "getSuitTextSize beginSize=$textSize suitHeight=$suitHeight")
        val margin = context.dimen(R.dimen.dp_10)
        // A height within the dp_10 margin means no room, so the size is 0 and no measuring is done.
        if (suitHeight <= margin) {
            return 0f
        }
        val paint = Paint()
        val rect = Rect()
        paint.textSize = textSize.toFloat()
        paint.getTextBounds(text, 0, text.length, rect)
        Log.d(TAG, "rect.height() begin=${rect.height()}")
        // Shrinks by 10 until the text bounds fit with dp_10 to spare, e.g. begin 120 with bounds
        // too tall gives 110, 100, and so on, down to 0 at most, as Paint keeps its size on a
        // negative one.
        while (rect.height() > suitHeight - margin) {
            textSize = (textSize - 10).coerceAtLeast(0)
            paint.textSize = textSize.toFloat()
            paint.getTextBounds(text, 0, text.length, rect)
            Log.d(TAG, "rect.height()=${rect.height()}")
        }
        Log.d(TAG, "getSuitTextSize after beginSize=$textSize")
        return textSize.toFloat()
    }

    /**
     * The widget id is the request code, so each widget has its own PendingIntent and
     * FLAG_UPDATE_CURRENT refreshes its extras instead of adding another.
     */
    private fun createRefreshIntent(context: Context, action: String, mWidgetId: Int): PendingIntent {
        Log.d(TAG, "send broadcast $mWidgetId")
        val intent = Intent(context, CalendarWidget::class.java)
        intent.action = action
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId)
        return PendingIntent.getBroadcast(context, mWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Component, action and request code match createRefreshIntent, so both resolve to one
     * PendingIntent, and AlarmManager.set replaces any earlier alarm for it rather than stacking
     * them.
     */
    private fun scheduleUpdate(context: Context, mWidgetId: Int, type: Int, time: Long) {
        getAlarmManager(context)
                .set(
                        type,
                        time,
                        PendingIntent.getBroadcast(
                                context,
                                mWidgetId,
                                Intent(context, CalendarWidget::class.java).apply {
                                    action = "action_UPDATE_REFRESH_CALENDAR"
                                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId)
                                },
                                PendingIntent.FLAG_UPDATE_CURRENT
                        )
                )
    }

    private fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * Draws the text horizontally and vertically centered into a bitmap of the given size, at
     * least 1 px high, as a bitmap can't be empty.
     */
    private fun createTextBitmap(context: Context, width: Int, height: Int, text: String, textSize: Float, isBold: Boolean = false): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.color = ContextCompat.getColor(context, R.color.black)
        paint.textSize = textSize
        if (isBold) {
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        // Starts the text so its measured width is centered; text wider than the bitmap gets a
        // negative x and is cut off at both sides.
        val x = (width - paint.measureText(text)) / 2
        canvas.drawText(text, x, getBaseline(paint, height), paint)
        return bitmap
    }

    // Baseline that centers the font vertically within the given height
    private fun getBaseline(paint: Paint, height: Int): Float {
        val fontHeight = getFontHeight(paint)
        // E.g. ascent -80, descent 20 and height 200 give font height 100, offset 50-20 = 30 and
        // baseline 50+30+50 = 130, so the glyph box runs from 50 to 150, centered in 200.
        return fontHeight / 2 + getBaselineOffset(paint) + (height - fontHeight) / 2
    }

    private fun getFontHeight(paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        // ascent is negative above the baseline, so subtracting it adds both parts into the full
        // font height.
        return fontMetrics.descent - fontMetrics.ascent
    }

    // Distance from the vertical center of the font to its baseline
    private fun getBaselineOffset(paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
    }

    companion object {
        private const val TAG = "CalendarWidgetUpdate"
    }
}
