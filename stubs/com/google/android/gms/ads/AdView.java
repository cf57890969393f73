// Stand-in for Google's mobile ads SDK, which no reachable registry serves; there is no ad server here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Takes its unit id and size and shows no ad. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /** Nothing is held for an ad here, so there is nothing to release. */
    public void destroy() {
    }
}
