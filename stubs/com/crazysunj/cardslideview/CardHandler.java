// Stand-in for the card slide view library (served by no registry): makes the view of one card.
package com.crazysunj.cardslideview;

import android.content.Context;
import android.view.View;

public interface CardHandler<T> {
    View createCardView(Context context, T data, int position, int mode);
}
