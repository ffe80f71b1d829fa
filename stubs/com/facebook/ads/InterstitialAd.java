// Stand-in for Facebook Audience Network (an ad service, not rebuilt here; the served SDK's code is
// a dex that this host can't load). No ad network is reached: loadAd reports onError unless a
// test's own call to setAvailable has made ads available, then onAdLoaded; show() reports
// displayed, then dismissed, and uses the loaded ad up; destroy() drops the ad and its listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private static boolean available;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public static void setAvailable(boolean adsAvailable) {
        available = adsAvailable;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        loaded = available;
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
