// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). No ad network is reached, so
// no placement is ever ready unless a test's own call to setReady makes one ready; show() plays
// that ad at once, telling the listener that it started and finished, and uses it up.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static IUnityAdsListener listener;
    private static String readyPlacement;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        readyPlacement = null;
    }

    public static void setReady(String placementId) {
        readyPlacement = placementId;
        listener.onUnityAdsReady(placementId);
    }

    public static boolean isReady(String placementId) {
        return placementId.equals(readyPlacement);
    }

    public static void load(String placementId) {
    }

    public static void show(Activity activity) {
        String placementId = readyPlacement;
        if (placementId == null) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad is ready");
            return;
        }
        readyPlacement = null;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
