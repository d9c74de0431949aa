// Plain stand-in for Google Mobile Ads, with only the members this project calls; there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A banner view that takes its ad size on screen as a plain grey block: no ad can be loaded.
 */
public final class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF616161);
    }

    public AdSize getAdSize() {
        return this.adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Only logs, where Google Mobile Ads would request and show a banner.
        Log.i("AdView", "No ad server: banner " + this.adUnitId + " stays empty");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (this.adSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (this.adSize.getHeight() * density), heightMeasureSpec));
    }
}
