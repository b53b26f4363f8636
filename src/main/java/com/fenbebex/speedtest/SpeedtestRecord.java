/*
 * Wraps one stored SpeedTest for display in the list, reading ping, download and upload straight
 * from the wrapped record. A record id can be attached that lives only in this wrapper and is
 * never written to the SpeedTest.
 */
package com.fenbebex.speedtest;

import android.graphics.drawable.Drawable;

import com.fenbebex.speedtest.database.SpeedTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpeedtestRecord {
    public SpeedtestRecord(SpeedTest speedTest) {
        this.record = speedTest;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId(){
        return recordId;
    }

    /**
     * Writes both the local field and the wrapped record, so getPing sees the new value; nothing
     * in this class reads the local field back.
     */
    public void setPing(String ping){
        this.ping = ping;
        record.setPing(ping);
    }

    public String getPing(){
        return record.getPing();
    }

    public String getDownload() {
        return record.getDownload();
    }

    public String getUpload() {
        return record.getUpload();
    }

    private String ping;
    private String recordId;
    SpeedTest record;
    private static Map<String, Drawable> synchronizedMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

    SpeedTest getRecord() {
        return record;
    }
}
