/*
 * Feeds a RecyclerView grid with one card per stored widget plus one trailing card.
 * getItemViewType maps each position to 0, 1, 2 or -1 from the widget's type or its place after
 * the list. onCreateViewHolder turns that number into one of three holder classes over the same
 * layout, and onBindViewHolder picks its branch by holder class, so the numbers and holder classes
 * must stay in step. A card click goes to the listener, looked up at click time, with the widget's
 * app-widget id and the type 0 or 1.
 */
package xyz.zenvidex.shbwidget.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.QuotaEntry;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.util.DateUtils;

public final class WidgetsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional, and may be set or replaced after binding, since each click handler fetches it only
     * when tapped.
     */
    private OnWidgetClickListener listener;
    /**
     * The list as passed to the constructor; it may be null, which the adapter treats as holding
     * no widgets.
     */
    private final List<Widget> items;
    private final Context context;
    public static final Companion Companion = new Companion();

    public final List<Widget> getItems() {
        return this.items;
    }

    public final OnWidgetClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnWidgetClickListener listener) {
        this.listener = listener;
    }

    /**
     * viewType 0 and 1 come from widget types. The value 2 marks the trailing slot, and 2, -1 and
     * any other value fall to the default development-card holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(this.context).inflate(R.layout.widgets_grid_item, parent, false);
                vh = new ShanBayViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.widgets_grid_item, parent, false);
                vh = new CalendarViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(this.context).inflate(R.layout.widgets_grid_item, parent, false);
                vh = new DevViewHolder(view);
        }

        return vh;
    }

    /**
     * With a null list this is 1, and with three widgets it is 4, so the grid always has at least
     * the trailing card.
     */
    public int getItemCount() {
        List<Widget> widgets = this.items;
        int size = widgets != null ? widgets.size() : 0;
        // one extra slot for the trailing "more features" card
        return size + 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch is chosen by holder class rather than by position; only the two widget
        // branches attach a click handler.
        if (holder instanceof ShanBayViewHolder) {
            ((ShanBayViewHolder) holder).getCard().setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.shanbay_green));
            ((ShanBayViewHolder) holder).getLogoView().setImageResource(R.drawable.ic_shan);
            TextView titleView = ((ShanBayViewHolder) holder).getTitleView();
            List<Widget> widgets = this.items;
            Integer days = null;
            Widget widget;
            ShBConfig config;
            String title;
            // A null list, null widget or null config leaves title null before it is set on the
            // view.
            if (widgets != null && (widget = widgets.get(position)) != null && (config = widget.getConfig()) != null) {
                title = config.getTitle();
            } else {
                title = null;
            }
            titleView.setText(title);

            TextView subTitleView = ((ShanBayViewHolder) holder).getSubTitleView();
            // The subtitle is a fixed prefix, then the config's check-in day count, then a day
            // character.
            StringBuilder builder = new StringBuilder().append("已打卡");
            List<Widget> widgetList = this.items;
            if (widgetList != null) {
                Widget item = widgetList.get(position);
                if (item != null) {
                    ShBConfig itemConfig = item.getConfig();
                    if (itemConfig != null) {
                        days = itemConfig.getCheckInDays();
                    }
                }
            }
            subTitleView.setText(builder.append(days).append('天').toString());
            ((ShanBayViewHolder) holder).getCard().setOnClickListener(new View.OnClickListener() {
                // Reads the listener and the list when tapped, using the position captured at bind
                // time. The widget's app-widget id, or null when the list or entry is null, goes
                // out with type 0.
                public final void onClick(View it) {
                    OnWidgetClickListener clickListener = WidgetsGridAdapter.this.getListener();
                    if (clickListener != null) {
                        List<Widget> currentItems = WidgetsGridAdapter.this.getItems();
                        Widget clicked;
                        Integer appWidgetId;
                        if (currentItems != null && (clicked = currentItems.get(position)) != null) {
                            appWidgetId = clicked.getAppWidgetId();
                        } else {
                            appWidgetId = null;
                        }
                        clickListener.onItemClick(appWidgetId, 0);
                    }

                }
            });
        } else if (holder instanceof CalendarViewHolder) {
            ((CalendarViewHolder) holder).getCard().setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.bg_jk_yellow));
            ((CalendarViewHolder) holder).getLogoView().setImageResource(R.drawable.ic_jk_logo);
            List<Widget> widgets = this.items;
            Widget widget;
            // Only calendar type 10 takes the quota subtitle. Every other type, and a null list or
            // widget, takes the Friday-check subtitle.
            if (widgets != null && (widget = widgets.get(position)) != null && widget.getCalendarType() == 10) {
                ((CalendarViewHolder) holder).getTitleView().setText(DateUtils.INSTANCE.formatDateHeader(new Date()));
                // When no quota is stored, this branch leaves the subtitle unset.
                QuotaEntry quota = WidgetStore.INSTANCE.getQuota();
                if (quota != null) {
                    ((CalendarViewHolder) holder).getSubTitleView().setText(quota.getRecommendThing());
                }
            } else {
                ((CalendarViewHolder) holder).getTitleView().setText(DateUtils.INSTANCE.formatDateHeader(new Date()));
                ((CalendarViewHolder) holder).getSubTitleView().setText(DateUtils.INSTANCE.isFriday() ? "今天是周五" : "今天不是周五");
            }
            ((CalendarViewHolder) holder).getCard().setOnClickListener(new View.OnClickListener() {
                // Works like the type-0 handler, but reports type 1.
                public final void onClick(View it) {
                    OnWidgetClickListener clickListener = WidgetsGridAdapter.this.getListener();
                    if (clickListener != null) {
                        List<Widget> currentItems = WidgetsGridAdapter.this.getItems();
                        Widget clicked;
                        Integer appWidgetId;
                        if (currentItems != null && (clicked = currentItems.get(position)) != null) {
                            appWidgetId = clicked.getAppWidgetId();
                        } else {
                            appWidgetId = null;
                        }
                        clickListener.onItemClick(appWidgetId, 1);
                    }

                }
            });
        } else if (holder instanceof DevViewHolder) {
            ((DevViewHolder) holder).getCard().setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.dev_bg_gray));
            ((DevViewHolder) holder).getLogoView().setImageResource(R.drawable.ic_dev_mark);
            ((DevViewHolder) holder).getTitleView().setText("更多功能");
            ((DevViewHolder) holder).getSubTitleView().setText("正在努力开发中...");
        }

    }

    /**
     * Positions 0 to size-1 map to the widget's type, 0 or 1, and position size maps to 2. The
     * size test comes first because get(size) would throw. With a null list, position 0 falls
     * through to -1, as do a null entry and any other type, and onCreateViewHolder turns -1 into
     * the development card as well.
     */
    public int getItemViewType(int position) {
        List<Widget> widgets = this.items;
        // the position right after the last widget is the "more features" card
        if (widgets != null && widgets.size() == position) {
            return 2;
        } else {
            List<Widget> typeList = this.items;
            if (typeList != null) {
                Widget widget = typeList.get(position);
                if (widget != null && widget.getType() == 0) {
                    return 0;
                }
            }

            widgets = this.items;
            if (widgets != null) {
                Widget widget = widgets.get(position);
                if (widget != null && widget.getType() == 1) {
                    return 1;
                }
            }

            return -1;
        }
    }

    /**
     * Keeps the caller's list without copying it, after an unchecked cast; the adapter only reads
     * from it.
     */
    public WidgetsGridAdapter(List<? extends Widget> items, Context context) {
        super();
        this.items = (List<Widget>) items;
        this.context = context;
    }

    public static final class Companion {

        private Companion() {
        }
    }

    /**
     * Receives the clicked widget's app-widget id, null when the list or entry is null, together
     * with 0 for a type-0 card or 1 for a calendar card.
     */
    public interface OnWidgetClickListener {
        void onItemClick(Integer appWidgetId, int widgetType);
    }

}
