/*
 * Builds the two preview cards for the calendar widget configuration pager. Each card inflates the
 * same layout and shows one of its two panels, chosen by the card's data string. The string "1"
 * selects the normal calendar panel. Any other value, including null, selects the Friday panel.
 */
package xyz.zenvidex.shbwidget.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crazysunj.cardslideview.CardHandler;

import java.util.Date;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.util.DateUtils;

public final class CalendarCardAdapter implements CardHandler<String> {

    @Override
    public View createCardView(Context context, String data, int position, int mode) {
        // Inflated with a null parent, so the layout's root params are not applied to a container
        // here; the pager positions the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_jike_canlendar, null, false);
        if (data != null) {
            if (data.equals("1")) {
                LinearLayout layout = view.findViewById(R.id.llCalendarNormal);
                layout.setVisibility(View.VISIBLE);
                layout = view.findViewById(R.id.llIsFriday);
                layout.setVisibility(View.GONE);
                TextView textView = view.findViewById(R.id.tvNormalDate);
                // Both texts read the current time at creation, so a card built just before
                // midnight keeps the previous day until it is rebuilt.
                textView.setText(DateUtils.INSTANCE.formatDateHeader(new Date()));
                textView = view.findViewById(R.id.tvNormalDay);
                textView.setText(String.valueOf(DateUtils.INSTANCE.getDayOfMonth(new Date())));
                return view;
            }
        }

        // Reached for null or any string other than "1", such as the "2" page supplied by the
        // configuration screen.
        LinearLayout layout = view.findViewById(R.id.llCalendarNormal);
        layout.setVisibility(View.GONE);
        layout = view.findViewById(R.id.llIsFriday);
        layout.setVisibility(View.VISIBLE);
        TextView textView = view.findViewById(R.id.tvBigText);
        // The big text answers whether today is Friday, with the weekday-formatted date below it.
        textView.setText(DateUtils.INSTANCE.isFriday() ? "是" : "不是");
        textView = view.findViewById(R.id.tvDate);
        textView.setText(DateUtils.INSTANCE.formatDateWithWeekday(new Date()));
        return view;
    }
}
