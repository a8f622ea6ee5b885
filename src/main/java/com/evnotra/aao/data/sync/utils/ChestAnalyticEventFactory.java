/*
 * Builds analytics events as nested HashMaps and can time them. startEventCountdown records a
 * start time per event name in a static map shared by all callers, and the three-argument
 * buildEvent consumes that entry to add a duration in whole seconds. The four-argument buildEvent
 * takes an explicit duration, falls back to defaults for a null name or scope, and merges the
 * caller's params.
 */
package com.evnotra.aao.data.sync.utils;

import java.util.HashMap;
import java.util.UUID;

public class ChestAnalyticEventFactory {

    private static HashMap<String, Long> sTimestamps = new HashMap<>();

    public static void startEventCountdown(String eventName) {
        sTimestamps.put(eventName, System.currentTimeMillis());
    }

    public static int popEventCountdownSeconds(String eventName) {
        Long eventTime = sTimestamps.get(eventName);
        int result = 0;
        if (eventTime != null) {
            sTimestamps.remove(eventName);
            // Whole seconds, truncated, so 2999 ms elapsed gives 2; an unknown name gives 0 and
            // removes nothing.
            result = (int) ((System.currentTimeMillis() - eventTime) / 1000);
        }
        return result;
    }

    public static HashMap<String, Object> buildEvent(String eventName) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", eventName);
        result.put("eventID", UUID.randomUUID().toString().replace("-", ""));
        result.put("occurredAt", System.currentTimeMillis() * 1000L * 1000L);
        result.put("params", new HashMap<String, Object>());
        return result;
    }

    public static HashMap<String, Object> buildEvent(String eventName, String scope, HashMap<String, Object> eventParams) {
        int seconds = popEventCountdownSeconds(eventName);
        return buildEvent(eventName, scope, seconds, eventParams);
    }

    public static HashMap<String, Object> buildEvent(String eventName, String scope, int seconds, HashMap<String, Object> eventParams) {
        HashMap<String, Object> event = ChestAnalyticEventFactory.buildEvent(eventName != null ? eventName : "Undefined Event");
        event.put("scope", scope != null ? scope : "");
        HashMap<String, Object> params = (HashMap<String, Object>) event.get("params");
        if (eventParams != null) {
            params.putAll(eventParams);
        }
        // Written after putAll, so it overrides any "duration" in eventParams; zero, as for an
        // event timed under one second, adds nothing.
        if (seconds > 0) {
            params.put("duration", seconds);
        }
        return event;
    }
}
