/*
 * Stand-in for the ad SDK (ad services are not rebuilt here): it loads no ad. Only the members
 * that the app calls are here.
 */
package com.facebook.ads;

/** What the listeners are told about: the banner or the interstitial. */
public interface Ad {
}
