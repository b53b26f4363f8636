/*
 * Holds one speed test as a ContentValues map keyed by Database column names, which is the same
 * map Database inserts or updates, so the setters change what the next save writes. The getters
 * turn missing values into defaults: empty strings, false for kept, and the current time for the
 * date. isNew decides whether save inserts or updates; Database clears it after an insert and when
 * it builds a record from a row.
 */
package com.fenbebex.speedtest.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpeedTest {


	
	/**
	 * Uses the given map itself, not a copy, and leaves isNew true.
	 */
	public SpeedTest(ContentValues values){
		content = values;
	}
	
	public SpeedTest(){
		this.content = new ContentValues();
		// New records start with network and keep both false.
		content.put(Database.SPEEDTEST_RECORDS_TABLE_NETWORK, false);
		content.put(Database.SPEEDTEST_RECORDS_TABLE_KEEP, false);
	}
	
	private ContentValues content;
	/**
	 * Package-private so that Database can set it; true means the next save inserts.
	 */
	boolean isNew = true;

	public ContentValues getContent() {
		return content;
	}

	static final int VERSION = 1;

	public int getId(){
		// Valid only once the record has an id, from an insert or a database row.
		return content.getAsInteger(Database.SPEEDTEST_RECORDS_TABLE_ID);
	}

    public boolean isWifi(){
        return content.getAsBoolean(Database.SPEEDTEST_RECORDS_TABLE_NETWORK);
    }

    public void setWifi(boolean isWifi){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_NETWORK, isWifi);
    }

    public Calendar getTime(){
        Long timestamp = content.getAsLong(Database.SPEEDTEST_RECORDS_TABLE_DATE);
        Calendar cal =  GregorianCalendar.getInstance();
        // Without a stored date the Calendar keeps the current time it got from getInstance.
        if(timestamp != null){
            cal.setTimeInMillis(timestamp);
        }
        return cal;
    }

    public void setTime(Calendar cal){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_DATE,cal.getTimeInMillis());
    }

    public String getPing(){
        String ping = content.getAsString(Database.SPEEDTEST_RECORDS_TABLE_PING);
        if(ping == null){
            ping = "";
        }
        return ping;
    }

    public void setPing(String ping){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_PING, ping);
    }

    public String getDownload(){
        String download = content.getAsString(Database.SPEEDTEST_RECORDS_TABLE_DOWNLOAD);
        if(download == null){
            download = "";
        }
        return download;
    }

    public void setDownload(String download){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_DOWNLOAD, download);
    }

    public String getUpload(){
        String upload = content.getAsString(Database.SPEEDTEST_RECORDS_TABLE_UPLOAD);
        if(upload == null){
            upload = "";
        }
        return upload;
    }

    public void setUpload(String upload){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_UPLOAD, upload);
    }

    public boolean isKept(){
        Boolean retValue = content.getAsBoolean(Database.SPEEDTEST_RECORDS_TABLE_KEEP);
        if(retValue == null){
            retValue = false;
        }
        return retValue;
    }

    public void setKept(boolean keep){
        content.put(Database.SPEEDTEST_RECORDS_TABLE_KEEP, keep);
    }
	/**
	 * Saves this record in the database.
	 */
	public void save(Context context)
	{
		// Inserts while isNew is true and updates by id afterwards; the boolean result of
		// addRecord is dropped.
		Database.getInstance(context).addRecord(this);
	}
}
