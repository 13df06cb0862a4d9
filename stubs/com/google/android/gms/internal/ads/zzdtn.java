/*
 * Stand-in for the ads-internal parser type (the ad SDK is not rebuilt here).
 */
package com.google.android.gms.internal.ads;

public interface zzdtn {
}
