// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): the banner is a plain,
// empty view, as no ad network can fill it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
