/*
 * An androidx.startup Initializer that, when the startup framework runs it with a context,
 * registers itself for activity lifecycle events and waits for the first MainActivity to be
 * created. At that point it obtains the object returned by zzblj.zza through reflection, wraps it
 * so that zza answers true for seven fixed gads keys about background-thread loading and forwards
 * every other call to the original, and passes the wrapper to zzblj.zzc. Errors in that step are
 * logged and otherwise ignored.
 */
package com.oblario.painting.migrate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.Initializer;

import com.ixtafen.unity.MainActivity;
import com.google.android.gms.internal.ads.zzblh;
import com.google.android.gms.internal.ads.zzblj;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PatchBeforeLaunch implements Initializer<PatchBeforeLaunch>, Application.ActivityLifecycleCallbacks {

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializer has to run first.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public PatchBeforeLaunch create(@NonNull Context context) {
        // The instance registered for lifecycle events is this one, not the new object returned to
        // the startup framework.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);
        return new PatchBeforeLaunch();
    }

    static void patchAdmob(Context context) {
        try {
            // zza is fetched with getDeclaredMethod and made accessible so a non-public method can
            // be called; invoking it with a null target requires it to be static.
            Method method = zzblj.class.getDeclaredMethod("zza");
            method.setAccessible(true);
            zzblh original = (zzblh) method.invoke(null);
            List<String> allowedKeys = Arrays.asList(
                    "gads:init:init_on_bg_thread",
                    "gads:adloader_load_bg_thread",
                    "gads:appopen_load_on_bg_thread",
                    "gads:banner_load_bg_thread",
                    "gads:interstitial_load_on_bg_thread",
                    "gads:rewarded_load_bg_thread",
                    "gads:query_info_bg_thread"
            );
            zzblh wrap = new zzblh() {
                @Override
                public Boolean zza(@NonNull String key, boolean clientDefault) {
                    // Listed keys return true whatever the client default; other keys, and every
                    // zzb, zzc and zzd lookup, go to the original unchanged.
                    if (allowedKeys.contains(key)) {
                        return true;
                    }
                    return original.zza(key, clientDefault);
                }

                @Override
                public Double zzb(@NonNull String key, double clientDefault) {
                    return original.zzb(key, clientDefault);
                }

                @Override
                public Long zzc(@NonNull String key, long clientDefault) {
                    return original.zzc(key, clientDefault);
                }

                @Override
                public String zzd(@NonNull String key, String clientDefault) {
                    return original.zzd(key, clientDefault);
                }
            };
            zzblj.zzc(wrap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Unregisters before patching, so the patch runs once, on the first MainActivity,
        // even if patchAdmob fails.
        if (MainActivity.class.isInstance(activity)) {
            Application app = (Application) activity.getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(this);
            patchAdmob(activity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
