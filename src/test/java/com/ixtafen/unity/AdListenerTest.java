/*
 * Checks the listener MainActivity hands to SDKAgent. Each test mocks Adjust's static methods,
 * launches the activity, and triggers ad events through AndroidMethods or the listener directly.
 * It then reads back the AdjustEvents given to Adjust.trackEvent through Host.tracked. A show or a
 * click becomes one xxxcln event whose callback parameters describe the ad, and a reward sends
 * OnReward to the game through UnitySendMessage, logged under the Unity tag.
 */
package com.ixtafen.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.SDKAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdListenerTest {

    private MockedStatic<Adjust> adjust;

    @Before
    public void start() {
        // Mocked before the launch so Adjust calls made during startup are recorded too; a static
        // mock stays active on its thread until closed, hence the close after each test.
        adjust = mockStatic(Adjust.class);
        Host.launch(null);
    }

    @After
    public void stop() {
        adjust.close();
    }

    private List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Host.tracked(adjust)) {
            tokens.add(event.eventToken);
        }
        return tokens;
    }

    private Map<String, String> revenueParameters() {
        // Takes the first tracked event, checks it is the xxxcln event, and returns its callback
        // parameters.
        AdjustEvent event = Host.tracked(adjust).get(0);
        assertEquals("xxxcln", event.eventToken);
        return event.callbackParameters;
    }

    private static AdBase ad(String type) {
        AdBase ad = new AdBase();
        ad.type = type;
        ad.page = "home";
        ad.name = "admob";
        ad.adId = "ca-app-1";
        return ad;
    }

    @Test
    public void showVideoTracksTheShowAndRewardsTheGame() {
        assertTrue(AndroidMethods.hasVideo());
        AndroidMethods.showVideo();
        // A video show tracks four events in this order; the third, at index 2, carries the ad
        // parameters checked next.
        assertEquals(List.of("olrj0k", "gojd9o", "xxxcln", "4rs5xu"), tokens());
        Map<String, String> show = Host.tracked(adjust).get(2).callbackParameters;
        assertEquals("video", show.get("ad_adtype"));
        assertEquals("pause", show.get("ad_page"));
        // ad_event is "1" for a show and "2" for a click, as the click test below shows.
        assertEquals("1", show.get("ad_event"));
        assertEquals(List.of("UnitySendMessage(PlatformMethodsCallback, OnReward, \"\")"), Host.logs("Unity"));
    }

    @Test
    public void rewardOfAnotherTypeOnlyRewardsTheGame() {
        // A reward on a non-video ad tracks nothing in Adjust but still rewards the game.
        SDKAgent.listener.onRewarded(ad("interstitial"));
        assertEquals(List.of(), tokens());
        assertEquals(List.of("UnitySendMessage(PlatformMethodsCallback, OnReward, \"\")"), Host.logs("Unity"));
    }

    @Test
    public void adShowCarriesTheAdAndItsEcpm() {
        AdBase ad = ad("banner");
        ad.ext.put("fb_encryption_cpm", "enc");
        ad.ext.put("ecpm", "2.5");
        // ad_date is in seconds, so it must lie in before to before + 5: with before 1000,
        // anything from 1000 to 1005 passes.
        long before = System.currentTimeMillis() / 1000;
        SDKAgent.listener.onAdShow(ad);
        Map<String, String> p = revenueParameters();
        assertEquals(List.of("xxxcln"), tokens());
        assertEquals("ca-app-1", p.get("ad_pid"));
        assertEquals("banner", p.get("ad_adtype"));
        assertEquals("admob", p.get("ad_adnet"));
        assertEquals("home", p.get("ad_page"));
        assertEquals("1", p.get("ad_event"));
        long date = Long.parseLong(p.get("ad_date"));
        assertTrue(date >= before && date <= before + 5);
        // fb_encryption_cpm from the ad's ext is sent as enc_ecpm, and ecpm keeps its own name.
        assertEquals("enc", p.get("enc_ecpm"));
        assertEquals("2.5", p.get("ecpm"));
    }

    @Test
    public void adClickWithoutFieldsOrEcpm() {
        AdBase ad = new AdBase();
        SDKAgent.listener.onAdClicked(ad);
        // Adjust drops empty values, so only the event code, the date and no ecpm remain.
        Map<String, String> p = revenueParameters();
        assertEquals("2", p.get("ad_event"));
        assertEquals(List.of("ad_event", "ad_date"), new ArrayList<>(p.keySet()));
        // A new AdBase has empty strings, not null, in these fields.
        assertEquals(List.of("", "", "", ""), List.of(ad.type, ad.page, ad.name, ad.adId));
    }
}
