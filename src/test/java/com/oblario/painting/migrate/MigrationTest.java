/*
 * Checks the static Migration helpers against a launched MainActivity. They cover device facts
 * from the locale, system properties, the files folder and memory, and the GLES preference. They
 * also cover the one-time conversion of old game data into migrate.csv plus a JSON summary, and
 * tracking of the network state. Memory is set on the shadowed ActivityManager; the network is
 * driven through the shadowed ConnectivityManager and the callbacks registered on it.
 */
package com.oblario.painting.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.ixtafen.unity.Host;
import com.ixtafen.unity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Host.launch(null);
    }

    /**
     * Sets both the total and the low-RAM flag on each call, so one test can switch between cases.
     */
    private void setMemory(long totalMem, boolean lowRam) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMem;
        shadowOf(am).setMemoryInfo(info);
        shadowOf(am).setIsLowRamDevice(lowRam);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceFacts() {
        setMemory(4096L << 20, false);
        // The fr-rFR qualifier sets the locale; getCountry gives the lower-case language code fr.
        assertEquals("fr", Migration.getCountry());
        assertEquals("35", Migration.getSystemProperty("ro.build.version.sdk"));
        assertEquals(activity.getFilesDir().getAbsolutePath(), Migration.getFilesDir());
        // 4096L << 20 is 4096 × 1,048,576 bytes, which getRamSize reports as 4096.0, compared with
        // zero tolerance.
        assertEquals(4096.0, Migration.getRamSize(), 0);
    }

    @Test
    public void glesIsPreferredOnLowRamAndOnTwoGibOrLess() {
        // The low-RAM flag alone gives true even with 8192 MiB; with the flag off, 2048 MiB still
        // gives true.
        setMemory(8192L << 20, true);
        assertTrue(Migration.isPreferGLES(activity));
        setMemory(2048L << 20, false);
        assertTrue(Migration.isPreferGLES(activity));
    }

    @Test
    public void oldDataMigratesOnce() throws Exception {
        Host.makeOldData(activity);
        JSONObject json = new JSONObject(Migration.migrate());
        File csv = new File(activity.getFilesDir(), "migrate.csv");
        assertEquals(csv.getAbsolutePath(), json.getString("migrate_path"));
        // Fields are joined by semicolons: name, category, width, height, accessFlag, isComplete,
        // progress, then the base64 of indexBytes, so bytes {1, 2, 2} become AQIC. pic2 comes
        // before pic1, and pic3, whose indexBytes is null, is absent.
        assertEquals(List.of("pic2;animals;80;60;2;1;1.0;AQIC", "pic1;animals;40;60;2;0;0.5;AQIB"),
                Files.readAllLines(csv.toPath()));
        assertEquals(1700000000000L, json.getLong("lastUpdated"));
        assertEquals(40, json.getInt("recommends"));
        // Stored booleans come back as 1 or 0; a missing diamond1 gives 0 and a missing
        // lastSignTime gives -1.
        assertEquals(1, json.getInt("canShowInterstitial"));
        assertEquals(2, json.getInt(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(1250, json.getInt("coins"));
        assertEquals(1, json.getInt("diamond2"));
        assertEquals(0, json.getInt("diamond1"));
        assertEquals(-1, json.getLong("lastSignTime"));
        // A second call returns an empty string, the same as when no old data exists.
        assertEquals("", Migration.migrate());
    }

    @Test
    public void nothingToMigrateWithoutOldData() {
        assertEquals("", Migration.migrate());
        assertFalse(new File(activity.getFilesDir(), "migrate.csv").exists());
    }

    @Test
    public void networkStateFollowsTheSystem() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // migrate runs before the first read, as in AppStart; the callbacks fired below are those
        // registered on the ConnectivityManager by then.
        Migration.migrate();
        assertFalse(Migration.isNetworkConnected());
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // onAvailable makes the state connected even while getActiveNetworkInfo is still null.
        assertTrue(Migration.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // Losing a network while another is active keeps the state connected; only onLost with no
        // active network turns it false.
        assertTrue(Migration.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertFalse(Migration.isNetworkConnected());
    }
}
