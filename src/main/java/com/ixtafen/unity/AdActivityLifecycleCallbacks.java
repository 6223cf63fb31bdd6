/*
 * Ties the ad SDK and ad-revenue tracking to the lifecycle of one activity, chosen by exact class
 * name, so other activities pass through untouched. Create, resume, pause and destroy of that
 * activity are forwarded to SDKAgent. The first creation also attaches the permission fragment,
 * loads ads and installs a listener that sends rewards to Unity and reports impressions, clicks
 * and completed videos to Adjust.
 */
package com.ixtafen.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.SDKAgent;

class AdActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TARGET_NAME = "com.ixtafen.unity.MainActivity";
    /**
     * Set on the first matching creation and never cleared, so a recreated activity still gets
     * SDKAgent.onCreate, but the fragment, ad load and listener are set up only once per instance
     * of this callback.
     */
    private boolean hasLoadedAds = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isTarget(activity)) {
            SDKAgent.onCreate(activity);
            if (!hasLoadedAds) {
                hasLoadedAds = true;
                // Adding the fragment here makes its onCreate publish PermissionFragment.instance,
                // which AndroidMethods.requestPermission later dereferences.
                activity.getFragmentManager()
                        .beginTransaction()
                        .add(new PermissionFragment(), "permission")
                        .commit();
                SDKAgent.onLoadAds(activity);
                SDKAgent.setAdListener(new SimpleAdListener() {
                    @Override
                    public void onRewarded(AdBase adInfo) {
                        super.onRewarded(adInfo);
                        // Unity receives OnReward with an empty payload for every rewarded ad; a
                        // video reward also tracks a separate Adjust event.
                        AndroidMethods.sendMessage("OnReward", "");

                        // 视频额外触发adjust激励视频完播事件
                        if ("video".equals(adInfo.type)) {
                            onAdjustEvent("4rs5xu");
                        }
                    }

                    @Override
                    public void onAdClicked(AdBase adInfo) {
                        super.onAdClicked(adInfo);
                        // The code "2" marks a click and "1" an impression in the shared ad_event
                        // parameter.
                        adLtv(adInfo, "2");
                    }

                    @Override
                    public void onAdShow(AdBase adInfo) {
                        super.onAdShow(adInfo);

                        // 视频展示时额外触发adjust事件
                        if ("video".equals(adInfo.type)) {
                            onAdjustEvent("gojd9o");
                        }

                        adLtv(adInfo, "1");
                    }

                    private void onAdjustEvent(String token) {
                        Adjust.trackEvent(new AdjustEvent(token));
                    }

                    private void adLtv(AdBase adInfo, String event) {
                        // Null fields are replaced with empty strings on the SDK's own AdBase
                        // object, so the change is visible to anything else holding it.
                        if (adInfo.type == null) adInfo.type = "";
                        if (adInfo.page == null) adInfo.page = "";
                        if (adInfo.name == null) adInfo.name = "";
                        if (adInfo.adId == null) adInfo.adId = "";

                        AdjustEvent adjustEvent = new AdjustEvent("xxxcln");
                        adjustEvent.addCallbackParameter("ad_pid", adInfo.adId);
                        adjustEvent.addCallbackParameter("ad_adtype", adInfo.type);
                        adjustEvent.addCallbackParameter("ad_adnet", adInfo.name);
                        adjustEvent.addCallbackParameter("ad_page", adInfo.page);
                        adjustEvent.addCallbackParameter("ad_event", event);
                        // Seconds since the epoch truncated to int, e.g. 1234567890123 ms becomes
                        // "1234567890".
                        adjustEvent.addCallbackParameter("ad_date", "" + (int) (System.currentTimeMillis() / 1000));

                        // The two ext values are attached only when the SDK supplied them, so
                        // events may arrive with neither.
                        if (adInfo.existExt("fb_encryption_cpm")) {
                            adjustEvent.addCallbackParameter("enc_ecpm", adInfo.getExt("fb_encryption_cpm"));
                        }

                        if (adInfo.existExt("ecpm")) {
                            adjustEvent.addCallbackParameter("ecpm", adInfo.getExt("ecpm"));
                        }

                        Adjust.trackEvent(adjustEvent);

                    }
                });
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isTarget(activity)) {
            SDKAgent.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isTarget(activity)) {
            SDKAgent.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isTarget(activity)) {
            SDKAgent.onDestroy(activity);
        }
    }

    private boolean isTarget(Activity activity) {
        // Compares the runtime class name exactly, so a subclass of MainActivity would not match.
        return TARGET_NAME.equals(activity.getClass().getName());
    }
}
