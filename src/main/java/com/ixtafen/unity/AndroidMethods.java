/*
 * Static bridge that Unity calls to reach Android features: storage permission, rating and
 * feedback intents, Umeng events, rewarded video, and image sharing or saving, with results sent
 * back to Unity through sendMessage. Every call uses one context captured from
 * UnityPlayer.currentActivity when the class is first initialized. Saving copies the image into a
 * public folder, then broadcasts a media scan and shows a toast posted to the main looper, so it
 * works from whichever thread Unity calls on.
 */
package com.ixtafen.unity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.SDKAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AndroidMethods {

    private static final String MESSAGE_OBJECT = "PlatformMethodsCallback";
    private static final String ALBUM_NAME = "DiamondPainting";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once at class initialization and never refreshed, so this class must first be touched
     * after Unity has set currentActivity.
     */
    private static Context context = UnityPlayer.currentActivity;

    /**
     * 判断sdcard读写权限
     *
     * @return 权限是否可用
     */
    public static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求sdcard读写权限，Android 6.0以下不需要发送请求
     */
    public static void requestPermission() {
        // Relies on the fragment added on MainActivity's first creation having run onCreate;
        // before that, instance is null.
        PermissionFragment.instance.requestPermission();
    }

    /**
     * 弹出应用市场评分
     */
    public static void rate() {
        // Unlike feedback, this intent is started without checking that anything can handle it.
        context.startActivity(Utils.createToGooglePlayIntent(context, context.getPackageName()));
    }

    /**
     * 弹出邮件反馈
     */
    public static void feedback() {
        Intent intent = Utils.createFeedbackEmailIntent(context);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 友盟自定义事件统计
     *
     * @param id 自定义事件的Id
     */
    public static void onUmengEvent(String id) {
        UMGameAgent.onEvent(context, id);
    }

    /**
     * 友盟自定义事件统计（支持参数统计）
     *
     * @param id     自定义事件的Id
     * @param key    参数名列表（逗号分隔，顺序和参数值对应）
     * @param values 参数值列表（逗号分隔，顺序和参数名对应）
     */
    public static void onUmengEvent(String id, String key, String values) {
        HashMap<String, String> map = new HashMap<>();
        // Names and values are paired by position: "a,b" with "1,2" gives {a=1, b=2}; values needs
        // at least as many entries as key, extra values are ignored, and a repeated name keeps its
        // last value.
        String[] keys = key.split(",");
        String[] value = values.split(",");
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], value[i]);
        }
        UMGameAgent.onEvent(context, id, map);
    }


    /**
     * 是否有视频
     *
     * @return 视频是否准备好
     */
    public static boolean hasVideo() {
        // Both the check and showVideo use the "pause" placement, so they refer to the same video
        // slot.
        return SDKAgent.hasVideo("pause");
    }

    /**
     * 展示视频广告
     */
    public static void showVideo() {
        onAdjustEvent("olrj0k");// 这里触发adjust事件
        SDKAgent.showVideo("pause");
    }

    public static void onAdjustEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    /**
     * 分享图片
     *
     * @param type      分享类型（Gallery:保存相册;Ins:Instagram;Fb:Facebook;其他: 其他应用）
     * @param imagePath 分享的图片路径
     */
    public static void share(String type, String imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        File file = new File(imagePath);

        // The URI is built before the type is inspected, so the file must lie under a path
        // configured for this FileProvider authority even for Gallery, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.authorities), file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        String appName = "";
        switch (type) {
            case "Gallery":
                save2Album(context, file);
                return;
            case "Ins":
                appName = "Instagram";
                shareIntent.setPackage("com.instagram.android");
                break;
            case "Fb":
                appName = "Facebook";
                shareIntent.setPackage("com.facebook.katana");
                break;
            default:
                // For unknown types the chooser intent replaces the send intent, so the resolve
                // check below tests the chooser.
                shareIntent = Intent.createChooser(shareIntent, "share");
                break;
        }

        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        } else if (!TextUtils.isEmpty(appName)) {
            String finalAppName = appName;
            handler.post(() -> Toast.makeText(context, context.getString(R.string.format_app_miss, finalAppName), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 创建Unity保存图片的目录
     *
     * @return 创建好的文件
     * @throws IOException 创建失败
     */
    private static File createExternalFile() throws IOException {
        // 优先创建在Pictures目录，失败则换成Download目录，再失败则换成根目录
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
        // mkdir creates only the last path segment, so each fallback needs its parent directory to
        // exist; an existing directory is reused as is.
        if (!dir.exists() && !dir.mkdir()) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ALBUM_NAME);
            if (!dir.exists() && !dir.mkdir()) {
                dir = new File("/sdcard/" + ALBUM_NAME);
                if (!dir.exists() && !dir.mkdir()) {
                    throw new IOException("create dir failed");
                }
            }
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Names have one-second resolution, so two saves in the same second map to the same file
        // and the later copy overwrites it.
        return new File(dir, dateFormat.format(new Date()) + ".png");
    }

    /**
     * 保存图片到相册
     *
     * @param context 上下文
     * @param file    保存的图片文件
     */
    private static void save2Album(Context context, File file) {
        File outFile;
        try {
            outFile = createExternalFile();
        } catch (IOException e) {
            e.printStackTrace();
            log(e.getMessage());
            // Failures are only logged; neither a toast nor a Unity message reports them.
            return;
        }

        log(outFile.getAbsolutePath());

        Intent scanSdcard = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        try {
            copy(file, outFile);
        } catch (IOException e) {
            e.printStackTrace();
            log(e.getMessage());
            return;
        }
        // The scan broadcast makes the copy visible to gallery apps and is sent only after the
        // copy succeeded.
        scanSdcard.setData(Uri.fromFile(outFile));
        context.sendBroadcast(scanSdcard);
        handler.post(() -> Toast.makeText(context, R.string.save_complete, Toast.LENGTH_SHORT).show());
    }

    /**
     * 给Unity发消息
     *
     * @param callback 消息名
     * @param params   消息体
     */
    static void sendMessage(String callback, String params) {
        // Delivers to the Unity GameObject named by MESSAGE_OBJECT, calling its method named
        // callback with params as the single string argument.
        UnityPlayer.UnitySendMessage(MESSAGE_OBJECT, callback, params);
    }


    private static void log(String s) {
        Log.i("AndroidMethods", s);
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        try (InputStream input = new BufferedInputStream(is);
             OutputStream output = new BufferedOutputStream(os)) {
            byte[] buf = new byte[1024];
            int i;
            // Loops until read returns -1 at end of stream; flushing each chunk of up to 1024
            // bytes pushes it through the buffer at once.
            while ((i = input.read(buf)) > 0) {
                output.write(buf, 0, i);
                output.flush();
            }
        }
    }

    private static void copy(File inFile, File outFile) throws IOException {
        // Both raw streams are closed through the buffered wrappers in the try-with-resources of
        // the stream overload; the input is closed here too if the output can't be opened.
        try (InputStream is = new FileInputStream(inFile)) {
            // FileOutputStream creates or truncates outFile before any byte is copied.
            copy(is, new FileOutputStream(outFile));
        }
    }
}
