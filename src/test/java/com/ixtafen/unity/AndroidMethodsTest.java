/*
 * Exercises the static methods the game calls on AndroidMethods against a launched MainActivity:
 * storage permission, rating, feedback mail, Umeng and Adjust events, and sharing a picture. Each
 * test launches through Host and writes a four-byte picture into the app's files folder. The share
 * tests compare those bytes after copying or reading through the FileProvider. Apps are made
 * available with Host.install, and started activities and toasts are read from Robolectric's
 * shadows.
 */
package com.ixtafen.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.adjust.sdk.Adjust;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidMethodsTest {

    /**
     * The first four bytes of the PNG signature; only byte equality is checked and nothing decodes
     * them.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private File png;

    @Before
    public void start() throws Exception {
        // Host.launch also points AndroidMethods.context at this activity, so the static methods
        // act on it.
        activity = Host.launch(null);
        png = new File(app.getFilesDir(), "picture.png");
        Files.write(png.toPath(), PNG);
    }

    @Test
    public void storagePermissionIsRequestedAndAnswered() {
        assertFalse(AndroidMethods.hasPermission());
        AndroidMethods.requestPermission();
        // Answering granted only sends "true" to the game; hasPermission turns true once the
        // permission is actually granted below.
        Host.answerPermission(activity, Host.permissionResult(PackageManager.PERMISSION_GRANTED));
        assertEquals(List.of("UnitySendMessage(PlatformMethodsCallback, OnPermissionResult, \"true\")"), Host.logs("Unity"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AndroidMethods.hasPermission());
    }

    @Test
    public void deniedOrCancelledPermissionReportsFalse() {
        AndroidMethods.requestPermission();
        Host.answerPermission(activity, Host.permissionResult(PackageManager.PERMISSION_DENIED));
        AndroidMethods.requestPermission();
        // A null answer, as from a cancelled dialog, reports false just like a denial.
        Host.answerPermission(activity, null);
        assertEquals(List.of("UnitySendMessage(PlatformMethodsCallback, OnPermissionResult, \"false\")",
                "UnitySendMessage(PlatformMethodsCallback, OnPermissionResult, \"false\")"), Host.logs("Unity"));
    }

    @Test
    public void rateOpensTheGooglePlayPage() {
        AndroidMethods.rate();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The app's package name com.ixtafen.unity is the id in the store page query.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ixtafen.unity"), intent.getData());
    }

    @Test
    public void feedbackMailsOnlyWhenAMailAppExists() {
        AndroidMethods.feedback();
        // Without an app that takes mailto, feedback starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        Host.install("com.example.mail", mail);
        AndroidMethods.feedback();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:feedback@example.com"), intent.getData());
        // The subject is the app_name string followed by " Feedback".
        assertEquals("Diamond Painting Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void analyticsEventsPairKeysAndValuesByPosition() {
        try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
            AndroidMethods.onUmengEvent("level_start");
            // The third value has no key and is dropped; only level and time are sent.
            AndroidMethods.onUmengEvent("level_end", "level,time", "3,120,extra");
            umeng.verify(() -> MobclickAgent.onEvent(activity, "level_start"));
            umeng.verify(() -> MobclickAgent.onEvent(activity, "level_end", Map.of("level", "3", "time", "120")));
        }
    }

    @Test
    public void adjustEventIsTracked() {
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            AndroidMethods.onAdjustEvent("abc123");
            assertEquals("abc123", Host.tracked(adjust).get(0).eventToken);
        }
    }

    @Test
    public void galleryCopiesIntoTheAlbumAndScansIt() throws Exception {
        AndroidMethods.share("Gallery", png.getPath());
        // Idling lets posted work finish before the album, the broadcast and the toast are
        // checked.
        Host.idle();
        // Exactly one file lands in DiamondPainting under the public Pictures folder, with the
        // picture's bytes.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DiamondPainting").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The media scanner broadcast names the copy's file uri so it is indexed.
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsThePictureToTheInstalledApp() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/png");
        // Facebook's package becomes an ACTION_SEND target for image/png, so the Fb share
        // addresses it by package.
        Host.install("com.facebook.katana", send);
        AndroidMethods.share("Fb", png.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", intent.getPackage());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is exposed through the app's fileprovider authority under the files root;
        // reading that uri back gives the same bytes.
        assertEquals("content://com.ixtafen.unity.fileprovider/files/picture.png", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    @Test
    public void shareToAMissingAppToasts_otherTypesOpenTheChooser() {
        // Instagram is not installed here, so the share only toasts and starts nothing.
        AndroidMethods.share("Ins", png.getPath());
        Host.idle();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Host.install("android", new IntentFilter(Intent.ACTION_CHOOSER));
        // An unlisted type such as Twitter opens the chooser; the send intent inside names no
        // package and carries the image/png type.
        AndroidMethods.share("Twitter", png.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertEquals("image/png", send.getType());
    }
}
