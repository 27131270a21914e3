// Stand-in for the Amazon Publisher Services (APS/DTB) SDK (com.amazon.device.ads), written for this project: an ad service that finds no ad.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return Collections.emptyMap();
    }
}
