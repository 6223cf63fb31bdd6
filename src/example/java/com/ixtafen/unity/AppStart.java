/*
 * Runs the whole app once under Robolectric and logs what happens, without asserting anything. It
 * sets up a simulated device, starts Adjust, runs the startup provider and MainActivity, then
 * calls the static AndroidMethods and Migration entry points the game would call. Each result is
 * logged through print. Every step shares one Application and the launched activity, so the order
 * matters: old data exists before migrate runs, and the mail app is installed between the two
 * feedback calls so both outcomes show.
 */
package com.ixtafen.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.startup.InitializationProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.internal.ads.zzblj;
import com.oblario.painting.migrate.Migration;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.SDKAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as Android does, under Robolectric, then plays the game's part: it calls the
 * static entry points that the game's scripts call and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Routes every android.util.Log call to standard output, including print below and the
        // SDKs' own logging; it is set first so nothing logged during setup is lost.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The device: a listed model with 3 GiB of RAM, Instagram, a share chooser and no mail app
        // installed, storage permission not yet granted.
        ShadowBuild.setModel("SM-G950N");
        // 3L << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes. Migration.getRamSize and
        // isPreferGLES read this through the shadowed ActivityManager, on the scale MigrationTest
        // shows, where 4096L << 20 gives 4096.0.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Instagram gets an activity that takes ACTION_SEND of image/png, so the Ins share below
        // finds a target instead of the "not installed" toast AndroidMethodsTest sees.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/png");
        Host.install("com.instagram.android", send);
        // A chooser under the platform package lets the Other share start a chooser; nothing is
        // installed for Facebook, so the Fb share prints what share does when that app is absent.
        Host.install("android", new IntentFilter(Intent.ACTION_CHOOSER));
        // Only INTERNET is granted and WRITE_EXTERNAL_STORAGE is not, so hasPermission prints
        // false and requestPermission opens the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Leaves the old game's preferences and pic database in place so migrate below has
        // something to convert.
        Host.makeOldData(app);
        File png = new File(app.getFilesDir(), "picture.png");
        // Only the first four bytes of the PNG signature; the file is copied and shared but never
        // decoded.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        // The game starts Adjust; here only in the sandbox and offline, so events stay queued.
        Adjust.setOfflineMode(true);
        AdjustConfig config = new AdjustConfig(app, "examplexxxxx", AdjustConfig.ENVIRONMENT_SANDBOX);
        // VERBOSE makes Adjust log its own steps through Log, which ShadowLog prints.
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);

        // Android: the Application (from the manifest), androidx.startup, then the launcher activity.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixtafen.unity.androidx-startup");
        // The "unity" extra is the engine command line; SM-G950N is a listed model, so
        // MainActivity adds -force-gles and the print below shows the changed line.
        Intent launch = new Intent(app, MainActivity.class).putExtra("unity", "-logFile log.txt");
        // setup() runs create, start and resume, so the lifecycle callbacks have reached the ad
        // SDK and SDKAgent.listener is set before the click below uses it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Drains the main looper so work posted during launch finishes before the game's calls.
        Host.idle();
        print("Build.MODEL " + Build.MODEL + ", Unity command line: " + activity.getIntent().getStringExtra("unity"));

        // The game's part.
        print("hasVideo: " + AndroidMethods.hasVideo());
        AndroidMethods.showVideo();
        AdBase ad = new AdBase();
        ad.type = "banner";
        ad.name = "admob";
        ad.ext.put("ecpm", "1.5");
        // The registered listener is called directly as the ad SDK would on a click;
        // AdListenerTest shows a click tracked as the xxxcln event with ad_event 2.
        print("the ad SDK reports a click on a banner");
        SDKAgent.listener.onAdClicked(ad);

        print("hasPermission: " + AndroidMethods.hasPermission());
        AndroidMethods.requestPermission();
        print("permission dialog opened, the user allows");
        // Answering granted sends OnPermissionResult "true" to the game, as AndroidMethodsTest
        // checks.
        Host.answerPermission(activity, Host.permissionResult(PackageManager.PERMISSION_GRANTED));
        // The permission request intent is still queued as a started activity after being
        // answered; popping it here means the next printStarted shows what rate started.
        shadowOf(activity).getNextStartedActivity();

        AndroidMethods.rate();
        printStarted(activity, "rate");
        // No app takes mailto yet, so feedback starts nothing and the print says "nothing".
        AndroidMethods.feedback();
        printStarted(activity, "feedback without a mail app");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        Host.install("com.example.mail", mail);
        AndroidMethods.feedback();
        printStarted(activity, "feedback with a mail app");
        AndroidMethods.onUmengEvent("level_start");
        // Keys and values are comma-separated strings paired by position, giving {level=3,
        // time=120}.
        AndroidMethods.onUmengEvent("level_end", "level,time", "3,120");
        print("Umeng events level_start and level_end {level=3, time=120} handed to UMGameAgent");
        AndroidMethods.onAdjustEvent("abc123");

        // The toast count is taken before each share so a toast is printed only when this share
        // added one; idle lets posted work such as the Gallery copy finish first.
        for (String type : new String[]{"Gallery", "Ins", "Fb", "Other"}) {
            int toasts = ShadowToast.shownToastCount();
            AndroidMethods.share(type, png.getPath());
            Host.idle();
            if (ShadowToast.shownToastCount() > toasts) {
                print("share " + type + ": toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            printStarted(activity, "share " + type);
        }
        // The Gallery share's media scan broadcast is expected among these.
        print("broadcasts: " + shadowOf(app).getBroadcastIntents());

        print("getCountry: " + Migration.getCountry());
        print("getSystemProperty(ro.build.version.sdk): " + Migration.getSystemProperty("ro.build.version.sdk"));
        print("getFilesDir: " + Migration.getFilesDir());
        print("getRamSize: " + Migration.getRamSize());
        print("isPreferGLES: " + Migration.isPreferGLES(activity) + " (over 2 GiB: read from this machine's /proc/cpuinfo)");
        // The first migrate returns a JSON summary and writes migrate.csv; the second returns an
        // empty string, as MigrationTest shows.
        print("migrate: " + Migration.migrate());
        print("migrate.csv:\n" + new String(Files.readAllBytes(new File(app.getFilesDir(), "migrate.csv").toPath())));
        print("migrate again: \"" + Migration.migrate() + "\"");
        // Read after migrate, which MigrationTest also runs before checking the network state.
        print("isNetworkConnected: " + Migration.isNetworkConnected());

        // Each flag is read with default false; PatchBeforeLaunchTest shows the patched object
        // answering true for init_on_bg_thread and keeping the default for gads:other.
        for (String key : new String[]{"gads:init:init_on_bg_thread", "gads:rewarded_load_bg_thread", "gads:other"}) {
            print("AdMob flag " + key + ": " + zzblj.zza().zza(key, false));
        }
        // Adjust's own thread logs the queued events.
        Thread.sleep(1000);
    }

    private static void printStarted(Activity activity, String what) {
        // Pops the oldest started intent not yet taken, so each call reports at most one start;
        // for shares the EXTRA_STREAM uri is printed as well.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        print(what + " started: " + (intent == null ? "nothing" : intent.toUri(0))
                + (intent != null && intent.hasExtra(Intent.EXTRA_STREAM) ? " " + intent.getParcelableExtra(Intent.EXTRA_STREAM) : ""));
    }

    private static void print(String s) {
        // Everything goes through Log under the tag AppStart, which ShadowLog.stream sends to the
        // console.
        Log.i("AppStart", s);
    }
}
