/*
 * Stand-in for the maker's statistics SDK (an analytics service). It sends nothing: each event is
 * logged with its map under the tag NearMeStatistics.
 */
package com.oppo.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class NearMeStatistics {
    public static void onCommon(Context context, String appId, String eventId,
                                Map<String, String> eventMap) {
        Log.i("NearMeStatistics", appId + " " + eventId + " " + eventMap);
    }
}
