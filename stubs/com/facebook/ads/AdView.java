// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves; there is no ad network here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** With no ad network to reach, every load fails. */
    public void loadAd() {
        adListener.onError(this, new AdError());
    }

    /** Nothing is held for an ad here, so there is nothing to release. */
    public void destroy() {
    }
}
