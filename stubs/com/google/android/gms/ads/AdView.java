// Plain stand-in for Google Mobile Ads (an ad service, not rebuilt): the banner shows a
// placeholder once an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a fixed placeholder and ignores the request, while the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
        TextView banner = new TextView(getContext());
        banner.setText("广告");
        removeAllViews();
        addView(banner);
    }
}
