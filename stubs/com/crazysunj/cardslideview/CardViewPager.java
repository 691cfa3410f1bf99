// Stand-in for the card slide view library (served by no registry): a ViewPager with one card per
// data item, side cards peeking past the padding, scaled down and lowered.
package com.crazysunj.cardslideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class CardViewPager extends ViewPager {

    private int cardMode;

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    /** One page per item, each made by the handler with the current card mode. */
    public <T> void bindCards(FragmentManager fragmentManager, final CardHandler<T> handler, final List<T> data) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View card = handler.createCardView(getContext(), data.get(position), position, cardMode);
                container.addView(card);
                return card;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    /** A card one page away is lowered by maxOffset pixels and shrunk by scaleDown. */
    public void setSideCardTransform(final float maxOffset, final float scaleDown) {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                float distance = Math.min(1f, Math.abs(position - getPaddingLeft() / (float) Math.max(1, page.getWidth())));
                page.setTranslationY(maxOffset * distance);
                page.setScaleX(1f - scaleDown * distance);
                page.setScaleY(1f - scaleDown * distance);
            }
        });
    }

    public void setCardPadding(float padding) {
        setPadding((int) padding, 0, (int) padding, 0);
    }

    public void setCardMargin(float margin) {
        setPageMargin((int) margin);
    }

    public void setCardMode(int mode) {
        cardMode = mode;
    }

    public void setCurrentIndex(int index) {
        setCurrentItem(index, false);
    }
}
