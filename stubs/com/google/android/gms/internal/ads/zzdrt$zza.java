/*
 * Stand-in for the ads-internal parser of a message type (the ad SDK is not rebuilt here).
 */
package com.google.android.gms.internal.ads;

public class zzdrt$zza implements zzdtn {
    final zzdrt defaultInstance;

    public zzdrt$zza(zzdrt defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
