/*
 * Holds the action strings that mark local broadcasts about new and deleted recordings.
 */
package com.fenbebex.speedtest;

public final class LocalBroadcastActions {
    public static String NEW_RECORDING_BROADCAST = "com.fenbebex.speedtest.NEW_RECORDING_ACTION";
    public static String RECORDING_DELETED_BROADCAST= "com.fenbebex.speedtest.RECORDING_DELETED_BROADCAST";
}
