// Stand-in for the Google Mobile Ads holder of the current flag reader; without a flag server the
// installed reader answers each default.
package com.google.android.gms.internal.ads;

public class zzblj {

    private static zzblh reader = new zzblh() {
        @Override
        public Boolean zza(String key, boolean clientDefault) {
            return clientDefault;
        }

        @Override
        public Double zzb(String key, double clientDefault) {
            return clientDefault;
        }

        @Override
        public Long zzc(String key, long clientDefault) {
            return clientDefault;
        }

        @Override
        public String zzd(String key, String clientDefault) {
            return clientDefault;
        }
    };

    public static zzblh zza() {
        return reader;
    }

    public static void zzc(zzblh flags) {
        reader = flags;
    }
}
