/*
 * Stand-in for the ads-internal switch map of zzsy$zzw (the ad SDK is not rebuilt here): method
 * numbers 1 to 7 map to the cases of the same number.
 */
package com.google.android.gms.internal.ads;

final class zzsx {
    static final int[] zzdk = {1, 2, 3, 4, 5, 6, 7};
}
