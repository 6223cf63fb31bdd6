package com.ixtafen.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.mockito.Mockito.atLeast;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Does Android's and the engine's part for the tests. */
public class Host {

    /** Launches MainActivity in the Application that Robolectric made from the manifest. */
    public static MainActivity launch(String cmdLine) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("unity", cmdLine);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Each test is a new process: AndroidMethods is loaded after the Unity activity exists,
        // and FileProvider has not yet cached the roots of another test's folders.
        ReflectionHelpers.setStaticField(AndroidMethods.class, "context", activity);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under a tag: "Unity" for what reached UnitySendMessage, "SDKAgent" for the ad SDK's calls. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The events handed to Adjust through the mock, in order. */
    public static List<AdjustEvent> tracked(MockedStatic<Adjust> adjust) {
        ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
        adjust.verify(() -> Adjust.trackEvent(events.capture()), atLeast(0));
        return events.getAllValues();
    }

    /** What an earlier version of the game left: preferences and a "pic" database. */
    public static void makeOldData(Context context) {
        context.getSharedPreferences(".misc", Context.MODE_PRIVATE).edit()
                .putInt("preVersion", 3).putLong("lastUpdated", 1700000000000L).commit();
        context.getSharedPreferences(".prefs", Context.MODE_PRIVATE).edit().putBoolean("canShowInterstitial", true).commit();
        context.getSharedPreferences(".dayPrefs", Context.MODE_PRIVATE).edit()
                .putInt(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 2).commit();
        context.getSharedPreferences(".ua", Context.MODE_PRIVATE).edit()
                .putInt("coins", 1250).putBoolean("diamond2", true).commit();
        SQLiteDatabase db = context.openOrCreateDatabase("pic", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE pic (name TEXT, category TEXT, width INTEGER, height INTEGER, indexBytes BLOB,"
                + " isComplete INTEGER, accessFlag INTEGER, progress REAL, updatedAt INTEGER)");
        for (int i = 1; i <= 3; i++) {
            ContentValues row = new ContentValues();
            row.put("name", "pic" + i);
            row.put("category", "animals");
            row.put("width", 40 * i);
            row.put("height", 60);
            // The third was never started.
            row.put("indexBytes", i < 3 ? new byte[]{1, 2, (byte) i} : null);
            row.put("isComplete", i - 1);
            row.put("accessFlag", 2);
            row.put("progress", 0.5 * i);
            row.put("updatedAt", 1000 * i);
            db.insert("pic", null, row);
        }
        db.close();
    }

    /** Installs an app with an activity that takes the filter's intents. */
    public static void install(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Answers the permission dialog that requestPermission opened. */
    public static void answerPermission(Activity activity, Intent answer) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The dialog's answer: the storage permission with this result. */
    public static Intent permissionResult(int result) {
        return new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
    }
}
