// Stand-in for the ad SDK's listener: the callbacks the SDK reports ads through.
package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

public abstract class AdListener {

    public abstract void onAdLoadSucceeded(AdBase adInfo);

    public abstract void onAdError(AdBase adInfo, String error, Exception e);

    public abstract void onAdNoFound(AdBase adInfo);

    public void onRewarded(AdBase adInfo) {
    }

    public void onAdClicked(AdBase adInfo) {
    }

    public void onAdShow(AdBase adInfo) {
    }
}
