// Stand-in for Google Analytics' HitBuilders (builders of the hits a Tracker sends). The
// analytics service cannot be had here; a hit is a plain map of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
