/*
 * Checks that running the startup provider and then the first Unity activity replaces the object
 * zzblj.zza() returns. The new object answers true for the listed bg-thread flags and gives every
 * other lookup back its default. A second launch keeps that same object.
 */
package com.oblario.painting.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.android.gms.internal.ads.zzblh;
import com.google.android.gms.internal.ads.zzblj;
import com.ixtafen.unity.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PatchBeforeLaunchTest {

    @Test
    public void admobFlagsArePatchedOnTheFirstUnityActivity() {
        // A new process: androidx.startup has run no initializer yet.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixtafen.unity.androidx-startup");
        zzblh original = zzblj.zza();
        Host.launch(null);
        zzblh patched = zzblj.zza();
        assertNotSame(original, patched);
        // Only boolean lookups of the listed keys are forced; unlisted keys and the other lookup
        // methods return whatever default is passed in.
        assertTrue(patched.zza("gads:init:init_on_bg_thread", false));
        assertTrue(patched.zza("gads:query_info_bg_thread", false));
        assertFalse(patched.zza("gads:other", false));
        assertTrue(patched.zza("gads:other", true));
        assertEquals(1.5, patched.zzb("gads:init:init_on_bg_thread", 1.5), 0);
        assertEquals(Long.valueOf(7), patched.zzc("gads:other", 7));
        assertEquals("v", patched.zzd("gads:other", "v"));

        // Launching again leaves the patched object in place rather than replacing it.
        Host.launch(null);
        assertSame(patched, zzblj.zza());
    }
}
