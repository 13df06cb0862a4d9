/*
 * Stand-in for the ads-internal builder of zzsy$zzw (the ad SDK is not rebuilt here).
 */
package com.google.android.gms.internal.ads;

public final class zzsy$zzw$zza {
    zzsy$zzw$zza() {
    }
}
