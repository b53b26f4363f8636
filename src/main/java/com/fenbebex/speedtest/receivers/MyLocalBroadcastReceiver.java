/*
 * Forwards every intent it receives, whatever its action, to the one listener given at
 * construction; the filter it is registered with decides which actions arrive.
 */
package com.fenbebex.speedtest.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each local broadcast that it receives to its listener.
 */
public class MyLocalBroadcastReceiver extends BroadcastReceiver {

    public interface OnNewRecordingListener {
        void OnBroadcastReceived(Intent intent);
    }

    private final OnNewRecordingListener listener;

    public MyLocalBroadcastReceiver(OnNewRecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.OnBroadcastReceived(intent);
    }
}
