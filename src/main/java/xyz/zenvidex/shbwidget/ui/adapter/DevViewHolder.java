/*
 * Holder for the trailing grid card, which the adapter also uses for any unknown view type. Its
 * constructor caches the four child views by id, and the adapter sets a fixed colour, icon and
 * text on them without a click handler.
 */
package xyz.zenvidex.shbwidget.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import xyz.zenvidex.shbwidget.R;

public final class DevViewHolder extends RecyclerView.ViewHolder {

    private final View view;
    private final ImageView logoView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final MaterialCardView card;

    public final ImageView getLogoView() {
        return this.logoView;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final TextView getSubTitleView() {
        return this.subTitleView;
    }

    public final MaterialCardView getCard() {
        return this.card;
    }

    /**
     * Looks up the same ids as the other two holders, because the adapter inflates all three from
     * the widgets_grid_item layout.
     */
    public DevViewHolder(View view) {
        super(view);
        this.view = view;
        this.logoView = this.view.findViewById(R.id.ivLogo);
        this.titleView = this.view.findViewById(R.id.tvTitle);
        this.subTitleView = this.view.findViewById(R.id.tvSubTitle);
        this.card = this.view.findViewById(R.id.cardView);
    }
}
