/*
 * Hands each event name to Logger.log under the tag "EventLogger"; nothing else happens to it.
 */
package com.telvero.utils;

import com.ssa.lib.Logger;

/**
 * Stand-in for the analytics service that the events were sent to: it only logs them.
 */
public class EventLogger {

    public static void logEvent(String event) {
        Logger.log("EventLogger", event);
    }
}
