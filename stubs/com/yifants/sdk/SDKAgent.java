// Stand-in for the ad SDK: no ad network is reached. Lifecycle calls are logged; once ads are
// loaded every placement has a video, and showing one reports a show and a reward to the listener.
package com.yifants.sdk;

import android.app.Activity;
import android.util.Log;

import com.yifants.ads.model.AdBase;

public class SDKAgent {

    /** The listener the app set; the ad SDK reports every ad through it. */
    public static AdListener listener;
    private static boolean loaded;

    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void onLoadAds(Activity activity) {
        log("onLoadAds");
        loaded = true;
    }

    public static void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static boolean hasVideo(String placement) {
        return loaded;
    }

    public static void showVideo(String placement) {
        log("showVideo " + placement);
        AdBase ad = new AdBase();
        ad.type = "video";
        ad.page = placement;
        listener.onAdShow(ad);
        listener.onRewarded(ad);
    }

    private static void log(String s) {
        Log.i("SDKAgent", s);
    }
}
