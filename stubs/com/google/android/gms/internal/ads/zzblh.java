// Stand-in for the Google Mobile Ads flag reader that PatchBeforeLaunch wraps: each lookup takes
// a flag key and the client's default.
package com.google.android.gms.internal.ads;

public interface zzblh {

    Boolean zza(String key, boolean clientDefault);

    Double zzb(String key, double clientDefault);

    Long zzc(String key, long clientDefault);

    String zzd(String key, String clientDefault);
}
