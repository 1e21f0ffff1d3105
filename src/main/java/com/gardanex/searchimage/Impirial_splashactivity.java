/*
 * Shows a splash screen with an animated loading indicator while an interstitial ad is requested,
 * then after three seconds opens Impirial_mainactivity and closes itself. The indicator style
 * comes from the "indicator" intent extra. The ad object is stored in a static field. A Handler
 * owned by the activity holds the delayed start, and onDestroy clears it.
 */
package com.gardanex.searchimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import unnamed.BaseActivity;

public class Impirial_splashactivity extends BaseActivity {
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Static, so the loaded ad object outlives this activity, which finishes itself after the
     * delay.
     */
    public static InterstitialAd interstitialAd;
    private final Handler handler = new Handler();


    /**
     * loadAd is called before the listener is attached. After each dismissal the listener requests
     * a new ad into the same static field, and load errors are only logged.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
// Load a new interstitial ad
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("MyLog", "onError: "+adError.getErrorMessage());
                Log.e("errror", ":" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }


    void startIndicator() {
        loadingIndicator.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadInterstitialAd();
        // Passed straight to setIndicator and may be null when the launching intent has no
        // "indicator" extra.
        String indicatorName = getIntent().getStringExtra("indicator");
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loadingIndicator.setIndicator(indicatorName);

        startIndicator();


        // After 3000 ms the start screen opens with the "isaddshow" extra. finish() keeps Back
        // from returning to the splash; onDestroy cancels the wait when the user leaves first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(Impirial_splashactivity.this, Impirial_mainactivity.class);
                i.putExtra("isaddshow", "isaddshow");
                startActivity(i);
                finish();

            }
        }, 3000);


    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
