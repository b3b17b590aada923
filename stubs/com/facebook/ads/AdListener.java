/*
 * Stand-in for the ad SDK (ad services are not rebuilt here): it loads no ad. Only the members
 * that the app calls are here.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
