/*
 * Static helpers, called with UnityPlayer.currentActivity as context, report device facts
 * (country, system properties, files directory, RAM, a GLES preference) and run a one-time
 * migration of saved painting data. migrate() first registers a connectivity listener that keeps
 * the shared volatile isNetworkConnected flag current. Then, if the .misc preferences record a
 * prior version and no finished migration, it dumps rows of the pic database to migrate.csv and
 * gathers values from several preference files into a JSON string. The migrated flag is set on the
 * first run that reaches it, so later calls return an empty string while still re-registering the
 * network listener.
 */
package com.oblario.painting.migrate;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Migration {

    /**
     * Written from the system callback or receiver thread and read by isNetworkConnected(), hence
     * volatile; it stays false until migrate() has run registerNetworkCallback.
     */
    private static volatile boolean isNetworkConnected = false;

    /**
     * Kept so a later registration can unregister the previous callback; only one of this and
     * networkReceiver is used, chosen by SDK level.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    private static BroadcastReceiver networkReceiver;

    /**
     * Country code of the activity's configuration locale, lower-cased; it is empty when the
     * locale carries no country.
     */
    public static String getCountry() {
        return UnityPlayer.currentActivity.getResources().getConfiguration().locale.getCountry().toLowerCase();
    }

    /**
     * Reaches the hidden android.os.SystemProperties.get(String) by reflection and returns its
     * value as a string; any failure, including a missing class or method, is logged and yields an
     * empty string.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            @SuppressLint("BlockedPrivateApi")
            Method get = systemPropertiesClass.getMethod("get", String.class);
            return get.invoke(null, key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFilesDir() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Total RAM in MiB as a double, e.g. a totalMem of 3221225472 bytes gives 3072.0.
     */
    public static double getRamSize() {
        Context context = UnityPlayer.currentActivity;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return (double) info.totalMem / 1024F / 1024F;
    }

    /**
     * Whether GLES should be preferred: low-RAM devices, devices with 2 GB of RAM or less,
     * and CPUs reporting implementer 0x41 with part 0xd03.
     */
    public static boolean isPreferGLES(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager.isLowRamDevice()) {
            return true;
        }

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // Integer division truncates, so 2148000000 bytes (about 2048.5 MiB) becomes 2048 and
        // still counts as 2 GB or less.
        long totalMiB = memInfo.totalMem / 1024 / 1024;
        // 2 GB of RAM or less
        if (totalMiB <= 2048) {
            return true;
        }

        // Every line is scanned and the last cpu implementer and cpu part values win, so on a
        // multi-core listing the final core decides; a missing field leaves null and gives false,
        // and a matching line without a colon throws and is caught, also giving false.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            String implementer = null;
            String part = null;
            while ((line = br.readLine()) != null) {
                String s = line.toLowerCase();
                if (s.startsWith("cpu implementer")) {
                    implementer = s.split(":")[1].trim();
                } else if (s.startsWith("cpu part")) {
                    part = s.split(":")[1].trim();
                }
            }
            return "0x41".equals(implementer) && "0xd03".equals(part);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static void removeLogoCover() {
    }

    /**
     * Entry point for the Unity side: returns migrateInternal's JSON, or an empty string both when
     * there is nothing to migrate and when a step throws; if the exception comes before the
     * migrated flag is written, the next call tries again.
     */
    public static String migrate() {
        try {
            return migrateInternal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stays false until migrate() has been called at least once.
     */
    public static boolean isNetworkConnected() {
        return isNetworkConnected;
    }

    private static String migrateInternal() throws Exception {
        Context context = UnityPlayer.currentActivity;
        registerNetworkCallback(context);
        String migratePath = "";
        SharedPreferences misc = context.getSharedPreferences(".misc", Context.MODE_PRIVATE);
        boolean migrated = misc.getBoolean("migrated", false);
        // Old data counts only on the first run after a prior install stored a preVersion above
        // zero; a fresh install (preVersion 0) or a finished migration skips all the reads below.
        boolean hasOldData = !migrated && misc.getInt("preVersion", 0) > 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        if (hasOldData) {
            db = context.openOrCreateDatabase("pic", Context.MODE_PRIVATE, null);
            // Only rows that have index bytes are exported, newest updatedAt first.
            cursor = db.rawQuery("SELECT * FROM pic where indexBytes NOT NULL ORDER BY updatedAt DESC", null);
        }
        if (cursor != null) {
            List<String> data = new ArrayList<>();
            int nameIndex = cursor.getColumnIndex("name");
            int categoryIndex = cursor.getColumnIndex("category");
            int widthIndex = cursor.getColumnIndex("width");
            int heightIndex = cursor.getColumnIndex("height");
            int indexBytesIndex = cursor.getColumnIndex("indexBytes");
            int isCompleteIndex = cursor.getColumnIndex("isComplete");
            int accessFlagIndex = cursor.getColumnIndex("accessFlag");
            int progressIndex = cursor.getColumnIndex("progress");
            if (cursor.moveToFirst()) {
                // Each row becomes one line
                // name;category;width;height;accessFlag;isComplete;progress;indexBytes in Base64;
                // NO_WRAP keeps the Base64 free of line breaks, so the newline join keeps one
                // record per line, and a null text column is written as "null".
                do data.add(cursor.getString(nameIndex)
                        + ";" + cursor.getString(categoryIndex)
                        + ";" + cursor.getInt(widthIndex)
                        + ";" + cursor.getInt(heightIndex)
                        + ";" + cursor.getInt(accessFlagIndex)
                        + ";" + cursor.getInt(isCompleteIndex)
                        + ";" + cursor.getFloat(progressIndex)
                        + ";" + Base64.encodeToString(cursor.getBlob(indexBytesIndex), Base64.NO_WRAP));
                while (cursor.moveToNext());
            }

            // The file is written only when rows were found, otherwise migrate_path stays empty;
            // an existing migrate.csv is overwritten.
            if (!data.isEmpty()) {
                File dest = new File(context.getFilesDir(), "migrate.csv");
                BufferedWriter writer = new BufferedWriter(new FileWriter(dest));
                writer.write(TextUtils.join("\n", data));
                writer.flush();
                writer.close();

                migratePath = dest.getAbsolutePath();
            }
            cursor.close();
            db.close();
        }

        JSONObject json = new JSONObject();
        json.put("migrate_path", migratePath);
        // Each value falls back to the given default when its key was never stored, e.g. coins 300
        // and recommends 40; booleans are sent as 1 or 0.
        if (hasOldData) {
            json.put("lastUpdated", misc.getLong("lastUpdated", System.currentTimeMillis()));
            json.put("recommends", misc.getInt("recommends", 40));
            json.put("larges", misc.getInt("larges", 20));
            json.put("firstWeekDay", misc.getInt("firstWeekDay", 0));

            SharedPreferences prefs = context.getSharedPreferences(".prefs", Context.MODE_PRIVATE);
            json.put("rewardVideoCount", prefs.getInt("rewardVideoCount", 0));
            json.put("canShowInterstitial", prefs.getBoolean("canShowInterstitial", false) ? 1 : 0);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // The key is today's date as yyyy-MM-dd in the default time zone; today's count is
            // added only when above zero, so a stored 0 or a missing key (-1) adds nothing.
            String key = sf.format(System.currentTimeMillis());
            SharedPreferences dayPrefs = context.getSharedPreferences(".dayPrefs", Context.MODE_PRIVATE);
            int val = dayPrefs.getInt(key, -1);
            if (val > 0) {
                json.put(key, val);
            }

            SharedPreferences ua = context.getSharedPreferences(".ua", Context.MODE_PRIVATE);
            json.put("signDays", ua.getInt("signDays", 0));
            json.put("coins", ua.getInt("coins", 300));
            json.put("props", ua.getInt("props", 3));
            json.put("isSignEnable", ua.getBoolean("isSignEnable", false) ? 1 : 0);
            json.put("lastSignTime", ua.getLong("lastSignTime", -1));

            // Each listed flag goes under its own name as 1 or 0.
            for (String s: "diamond2,diamond1,diamond9,diamond4,diamond3".split(",")) {
                json.put(s, ua.getBoolean(s, false) ? 1 : 0);
            }
            int[] rewardIds = new int[] {
                    1, 2, 3, 5, 7
            };
            for (int rewardId : rewardIds) {
                // key is reused here, so only completeRewardObtain_1, _2, _3, _5 and _7 are
                // copied.
                key = "completeRewardObtain_" + rewardId;
                json.put(key, ua.getBoolean(key, false) ? 1 : 0);
            }
        } else {
            json = null;
        }
        // Written even when there was no old data, so the export is attempted at most once after a
        // run that gets this far; apply() saves asynchronously.
        if (!migrated) {
            misc.edit().putBoolean("migrated", true).apply();
        }
        return hasOldData ? json.toString() : "";
    }

    @SuppressLint("MissingPermission")
    private static void registerNetworkCallback(Context context) {
        // The flag is seeded from the currently active network before any listener fires, so it is
        // correct right after this call.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        isNetworkConnected = info != null && info.isConnected();
        // NetworkCallback needs API 21. Older devices fall back to the connectivity broadcast.
        // The callback or receiver of an earlier call is replaced, so only one is ever registered.
        if (Build.VERSION.SDK_INT >= 21) {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    isNetworkConnected = true;
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // Another network may still be up, such as mobile data after Wi-Fi is lost.
                    NetworkInfo active = connectivityManager.getActiveNetworkInfo();
                    // Re-reading the active network rather than writing false keeps the flag true
                    // while any other network is still connected.
                    isNetworkConnected = active != null && active.isConnected();
                }
            };
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } else {
            // Registered on the application, so it outlives no activity and a later call can
            // unregister it.
            if (networkReceiver != null) {
                context.getApplicationContext().unregisterReceiver(networkReceiver);
            }
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast other than the connectivity change is ignored; the state is
                    // read from the active network, not from the intent's extras.
                    if (intent.getAction() == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        return;
                    }
                    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                    isNetworkConnected = network != null && network.isConnected();
                }
            };
            context.getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
