// Stand-in for the Facebook Audience Network SDK, whose served build keeps its logic in a DEX
// that a JVM cannot load; ads are a service that is not rebuilt here.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
