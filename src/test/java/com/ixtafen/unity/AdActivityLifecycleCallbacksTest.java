/*
 * Checks how the lifecycle callbacks reach the ad SDK, whose calls are logged under the SDKAgent
 * tag. Only MainActivity's events are forwarded, and ad loading and the permission fragment happen
 * only on its first launch in a process.
 */
package com.ixtafen.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdActivityLifecycleCallbacksTest {

    @Test
    public void mainActivityLifecycleReachesTheAdSdk() {
        // Cleared first so the next check proves this launch set the listener.
        SDKAgent.listener = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("permission"));
        assertNotNull(SDKAgent.listener);
        controller.pause().stop().destroy();
        // No onStop appears although the controller stopped the activity.
        assertEquals(List.of("onCreate", "onLoadAds", "onResume", "onPause", "onDestroy"), Host.logs("SDKAgent"));
    }

    @Test
    public void otherActivitiesAreNotForwarded_andAdsLoadOncePerProcess() {
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(List.of(), Host.logs("SDKAgent"));

        Host.launch(null);
        AdListener listener = SDKAgent.listener;
        // The second launch keeps the first listener, adds no permission fragment, and logs no
        // second onLoadAds.
        MainActivity second = Host.launch(null);
        assertSame(listener, SDKAgent.listener);
        assertNull(second.getFragmentManager().findFragmentByTag("permission"));
        assertEquals(List.of("onCreate", "onLoadAds", "onResume", "onCreate", "onResume"), Host.logs("SDKAgent"));
    }
}
