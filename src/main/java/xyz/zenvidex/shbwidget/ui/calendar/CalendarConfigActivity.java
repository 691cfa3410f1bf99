/*
 * Reads the target widget id from the launching intent. It then loads any stored widget with that
 * id to choose the starting card. The calendar type follows the card the user last selected, and
 * the confirm button writes the widget to the store before asking the updater to redraw it. The
 * listener that sets the type is added before the pager may jump to the second card. The ad banner
 * loads last, independently of the widget flow.
 */
package xyz.zenvidex.shbwidget.ui.calendar;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.crazysunj.cardslideview.CardViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.updater.CalendarWidgetUpdater;

/**
 * Configuration screen for a calendar widget. The user picks one of two preview cards, and the
 * choice is stored as the widget's calendar type (10 or 11) before the widget is redrawn.
 */
public final class CalendarConfigActivity extends AppCompatActivity {

    private Integer appWidgetId;
    // 10: normal calendar card (page 0), 11: "is it Friday" card (page 1)
    private int type = 10;

    private Widget widgetConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canlendar_conf);

        Intent it = getIntent();
        Bundle extras = it.getExtras();
        // The default of 0 means appWidgetId becomes non-null whenever any extras exist, even
        // without the widget id key.
        if (extras != null)
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // Fall back to "app_id" when no usable widget id was passed
        Integer id;
        // For example, extras with no widget id but app_id = 7 give 0 here and then 7. Without
        // extras, appWidgetId stays null and no store lookup happens.
        if (this.appWidgetId != null) {
            id = this.appWidgetId;
            if (id != null && id == 0 && extras != null) {
                id = extras.getInt("app_id");
                this.appWidgetId = id;
            }
        } else {
            id = this.appWidgetId;
            if (this.appWidgetId == null && extras != null) {
                id = extras.getInt("app_id");
                this.appWidgetId = id;
            }
        }

        // Only a widget already in the store sets the starting card, from its stored calendar type.
        if ((id = this.appWidgetId) != null) {
            int widgetId = id;
            this.widgetConfig = WidgetStore.INSTANCE.getWidget(widgetId);
            if (this.widgetConfig != null) {
                Widget config = this.widgetConfig;
                // The stored type replaces the default of 10. Only 11 moves the pager below, so
                // another stored value keeps the first card shown while type keeps that value
                // until a page is selected.
                this.type = config.getCalendarType();
            }
        }

        // The order matters: "1" at page 0 is the normal card and "2" at page 1 is the Friday
        // card, matching the 0 to 10 and other to 11 mapping in onPageSelected.
        List<String> pages = new ArrayList<>();
        pages.add("1");
        pages.add("2");
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).bindCards(this.getSupportFragmentManager(), new CalendarCardAdapter(), pages);
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).setSideCardTransform(180.0F, 0.38F);
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).setCardPadding(60.0F);
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).setCardMargin(40.0F);
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).setCardMode(0);
        ((CardViewPager)this.findCachedViewById(R.id.viewPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                StringBuilder sb = new StringBuilder();
                sb.append("onPageSelected = ");
                sb.append(position);
                Log.d("CalendarConfigActivity", sb.toString());
                // Every page other than 0 maps to 11, which covers the only other page, 1.
                type = position == 0 ? 10 : 11;
            }
        });
        // Restores the Friday card for a stored type of 11. The default type of 10 leaves the
        // pager on page 0.
        if (type == 11) {
            CardViewPager pager = (CardViewPager)this.findCachedViewById(R.id.viewPager);
            pager.setCurrentIndex(1);
        }

        this.findCachedViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (widgetConfig == null) {
                    // appWidgetId is unboxed here, so it must have been set from the extras. A new
                    // record is created only when the lookup in onCreate found none.
                    widgetConfig = new Widget(null, appWidgetId.intValue(), 1, 0L, type);
                    WidgetStore.INSTANCE.addWidget(widgetConfig);
                } else {
                    widgetConfig.setCalendarType(type);
                    WidgetStore.INSTANCE.updateWidget(widgetConfig);
                }

                // The redraw runs after the store write, so the updater can read the type just
                // saved for this id.
                CalendarWidgetUpdater updater = new CalendarWidgetUpdater(null);
                updater.update(CalendarConfigActivity.this, appWidgetId);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView)this.findCachedViewById(R.id.adView)).loadAd(adRequest);
    }

    /**
     * Lazily creates the map and memoizes each findViewById result by id. A null result is also
     * stored, but it reads back as null, so it is looked up again on the next call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    private HashMap<Integer, View> viewCache;

    public static final class Companion {
        private Companion() {
        }
    }

    public static final CalendarConfigActivity.Companion Companion = new CalendarConfigActivity.Companion();
}
