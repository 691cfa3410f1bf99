/*
 * A screen with three cards that each open a fixed web page through an ACTION_VIEW intent, plus a
 * banner ad. onCreate registers the activity as the cards' click listener through findCachedView.
 * onClick asks the same cache for each card to tell which one was tapped, so both methods rely on
 * the cache returning the very views that hold the listener.
 */
package xyz.zenvidex.shbwidget.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Objects;

import xyz.zenvidex.shbwidget.R;

public final class FindActivity extends AppCompatActivity implements View.OnClickListener {

    private HashMap<Integer, View> viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find);
        this.findCachedView(R.id.cardJkApp).setOnClickListener(this);
        this.findCachedView(R.id.cardJkShop).setOnClickListener(this);
        this.findCachedView(R.id.cardShanBay).setOnClickListener(this);

        AdRequest adRequest = (new AdRequest.Builder()).build();
        ((AdView) this.findCachedView(R.id.adView)).loadAd(adRequest);

    }


    public void onClick(View view) {
        String url = null;
        // A tapped view that matches none of the cards leaves url null, so no intent is started.
        if (Objects.equals(view, this.findCachedView(R.id.cardJkApp))) {
            url = "https://h5.okjike.com/partner-fe/?utm_source=wechat_session#/share?id=906B5E5B-76A6-42C6-921A-9ED2140A002A&jk=68070e9f";
        } else if (Objects.equals(view, this.findCachedView(R.id.cardJkShop))) {
            url = "https://weidian.com/?userid=1380965469";
        } else if (Objects.equals(view, this.findCachedView(R.id.cardShanBay))) {
            url = "https://www.shanbay.com/m/home";
        }
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(intent);
        }

    }

    /**
     * Creates the map on first use, and on a miss looks the id up and stores the result. A lookup
     * that found nothing is stored as null, which later calls treat as a miss and look up again.
     */
    public View findCachedView(int viewId) {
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
}
