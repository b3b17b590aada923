/*
 * Stand-in for the ad SDK (ad services are not rebuilt here): it loads no ad. Only the members
 * that the app calls are here.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
