// Stand-in for the Facebook Audience Network SDK, whose served build keeps its logic in a DEX
// that a JVM cannot load; ads are a service that is not rebuilt here.
// loadAd() reports onAdLoaded on the main thread with an empty ad; show() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Never calls onInterstitialDisplayed or onInterstitialDismissed, which the SDK reports when
     * the ad opens and closes.
     */
    public void show() {
    }
}
