/*
 * Stand-in for an ads-internal marker interface (the ad SDK is not rebuilt here).
 */
package com.google.android.gms.internal.ads;

public interface zzdtg {
}
