/*
 * Sends a "Viewed <title>" analytics event through the ChestSynchronizer singleton and calls
 * flushAnalyticEvents(null) right after adding it.
 */
package com.evnotra.aao.data.sync.utils;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.ammoshell.model.AMAnalyticsInfo;

import java.util.HashMap;

public class ChestAnalyticsHelper {

    public static void sendViewed(AMAnalyticsInfo analytics, int duration) {
        // A duration of 0 or less leaves the duration param out.
        ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent(("Viewed " + analytics.title), analytics.scope, duration, analytics.parameters));
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);
    }

    public static void sendViewed(AMAnalyticsInfo analytics, HashMap<String, Object> additionalEventParams, int duration) {
        // A non-null additionalEventParams replaces analytics.parameters entirely rather than
        // being merged with it.
        ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent(("Viewed " + analytics.title), analytics.scope, duration, additionalEventParams == null ? analytics.parameters : additionalEventParams));
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);
    }
}
