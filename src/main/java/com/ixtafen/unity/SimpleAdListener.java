package com.ixtafen.unity;

import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;

/**
 * Gives the three load and error callbacks empty bodies, so listeners override only the events
 * they need.
 */
abstract class SimpleAdListener extends AdListener {
    @Override
    public void onAdLoadSucceeded(AdBase adInfo) {
    }

    @Override
    public void onAdError(AdBase adInfo, String error, Exception e) {
    }

    @Override
    public void onAdNoFound(AdBase adInfo) {
    }
}
