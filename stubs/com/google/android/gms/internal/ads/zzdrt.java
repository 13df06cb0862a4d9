/*
 * Stand-in for an ads-internal message base type (the ad SDK is not rebuilt here): only the
 * members that zzsy$zzw uses. Each message class registers its default instance here.
 */
package com.google.android.gms.internal.ads;

import java.util.HashMap;
import java.util.Map;

public abstract class zzdrt {
    private static final Map<Class<?>, zzdrt> defaultInstances = new HashMap<>();

    protected static void zza(Class<?> type, zzdrt defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    // Message info: the default instance, its field description and its field names.
    protected static Object zza(zzdrt defaultInstance, String info, Object[] fields) {
        return new Object[] {defaultInstance, info, fields};
    }

    protected abstract Object zza(int method, Object arg0, Object arg1);

    // Method 2 of zza makes a new builder.
    protected final Object zzazt() {
        return zza(2, null, null);
    }
}
