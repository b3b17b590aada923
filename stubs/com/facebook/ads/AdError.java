/*
 * Stand-in for the ad SDK (ad services are not rebuilt here): it loads no ad. Only the members
 * that the app calls are here.
 */
package com.facebook.ads;

public class AdError {
    /** The one error this stand-in reports: there is never an ad to fill a placement. */
    public static final AdError NO_FILL = new AdError();
}
