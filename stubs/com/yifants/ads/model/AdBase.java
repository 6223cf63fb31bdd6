// Stand-in for the ad SDK's ad description: the fields the app reads, and extra values by name.
package com.yifants.ads.model;

import java.util.HashMap;
import java.util.Map;

public class AdBase {

    public String type;
    public String page;
    public String name;
    public String adId;
    public final Map<String, String> ext = new HashMap<>();

    public boolean existExt(String key) {
        return ext.containsKey(key);
    }

    public String getExt(String key) {
        return ext.get(key);
    }
}
