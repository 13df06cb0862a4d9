/*
 * Holds a boolean and an int, and records in zzdl which of them a setter has assigned. A static
 * default instance, registered at class load, supplies builders through zzog. zza answers numbered
 * requests, returning the default, new objects or a shared parser built on first use.
 */
package com.google.android.gms.internal.ads;

public final class zzsy$zzw extends zzdrt implements zzdtg {
    static final zzsy$zzw zzbzn = new zzsy$zzw();
    private static volatile zzdtn zzdz;
    private int zzdl;
    private boolean zzbzl;
    private int zzbzm;

    static {
        // The default instance is registered while the class loads, before zzog or zza can hand it
        // out.
        zzdrt.zza(zzsy$zzw.class, zzbzn);
    }

    private zzsy$zzw() {
    }

    public static zzsy$zzw$zza zzog() {
        return (zzsy$zzw$zza) zzbzn.zzazt();
    }

    final void zzx(boolean value) {
        // Bit value 1 marks zzbzl as assigned, even when the value is false.
        this.zzdl |= 1;
        this.zzbzl = value;
    }

    final void zzcj(int value) {
        // Bit value 2 marks zzbzm as assigned, so calling both setters leaves zzdl at 3.
        this.zzdl |= 2;
        this.zzbzm = value;
    }

    public final boolean zzof() {
        return this.zzbzl;
    }

    @Override // com.google.android.gms.internal.ads.zzdrt
    protected final Object zza(int method, Object arg0, Object arg1) {
        zzdtn parser;
        // The method number is first mapped through zzsx.zzdk, so the case labels match table
        // entries rather than raw method values.
        switch (zzsx.zzdk[method - 1]) {
            case 1:
                return new zzsy$zzw();
            case 2:
                return new zzsy$zzw$zza();
            case 3:
                return zzdrt.zza(zzbzn, "", new Object[]{"", "", ""});
            case 4:
                return zzbzn;
            case 5:
                // Lazily creates the shared parser instance.
                zzdtn existing = zzdz;
                if (existing != null) {
                    return existing;
                }
                synchronized (zzsy$zzw.class) {
                    parser = zzdz;
                    if (parser == null) {
                        parser = new zzdrt$zza(zzbzn);
                        zzdz = parser;
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
