/*
 * Turns a list of recording names into a 31-slot month calendar, one CloudMDayStatus per day index
 * 0..30, each with a per-hour flag array. Both getMonthStatus variants read day and hour from
 * fixed positions near the end of each name: one shifts by a whole-hour offset and leaves days
 * without entries null, the other can move a UTC stamp into the default time zone and pre-fills
 * every day. Entries that fail to parse are logged and skipped.
 */
package com.lansatro.camera.microcloud.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class CloudUtils {

    /**
     * Semicolon-separated key=value connection string in the form CloudStorageAccount.parse
     * accepts; it is public, static and not final, so any code can replace it.
     */
    public static String CLOUDKEYSTRING = "DefaultEndpointsProtocol=https;"
            +"AccountName=exampleaccount;"
            + "AccountKey=<ACCOUNT_KEY_PLACEHOLDER>;"
            +  "EndpointSuffix=core.windows.net";

    /**
     * Day comes from the sixth and fifth characters from the end, hour from the third and second;
     * e.g. a name ending "15_08/" gives day index 14, hour 8. With offset -3 an hour of 1 becomes
     * -2, so the entry moves to day index 13, hour slot 22.
     */
    public CloudMDayStatus[] getMonthStatus(ArrayList<String> listvideo, final int offset) {
        CloudMDayStatus[] month = new CloudMDayStatus[31];
        for (int i = 0; i < listvideo.size(); i++) {
            try {
                String str = listvideo.get(i);
                int len = str.length();
                int day = Integer.parseInt(str.substring(len - 6, len - 4)) - 1; // index 0..30
                int hour = Integer.parseInt(str.substring(len - 3, len - 1));

                // Only one day of wrap is handled: a shifted hour below -24 or at 48 or above
                // indexes outside hour[], throws and is caught below, so that entry is dropped; a
                // shift off either end of the month is dropped silently.
                hour +=offset;
                if (hour < 0) {
                    day--;
                    if(day >=0 ){
                        if (month[day] == null) {
                            month[day] = new CloudMDayStatus();
                        }
                        month[day].status = 1;
                        month[day].hour[hour+24] = 1;
                    }
                } else if (hour >= 24) {
                    day++;
                    if (day < 31) {
                        if (month[day] == null) {
                            month[day] = new CloudMDayStatus();
                        }
                        month[day].status = 1;
                        month[day].hour[hour - 24] = 1;
                    }
                } else {

                    if (month[day] == null) {
                        month[day] = new CloudMDayStatus();
                    }
                    month[day].status = 1;
                    month[day].hour[hour] = 1;
                }

            } catch (Exception e) {
                Log.d("CloudUtils", " "+e.toString());
            }

        }
        return month;
    }

    /**
     * All 31 slots are filled up front, so callers never see null here; the 13 characters before
     * the last one must read yyyy-MM-dd-HH or parsing fails and the entry is skipped.
     */
    public CloudMDayStatus[] getMonthStatus(ArrayList<String> listvideo, boolean isUtcTime) {
        CloudMDayStatus[] month = new CloudMDayStatus[31];
        for (int i = 0; i < month.length; i++) {
            month[i] = new CloudMDayStatus();
        }

        //utc时间转化成当前时区
        SimpleDateFormat statusDate = new SimpleDateFormat("yyyy-MM-dd-HH");
        statusDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone localTime = TimeZone.getDefault();
        SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd-HH");
        fmtDate.setTimeZone(localTime);

        for (int i = 0; i < listvideo.size(); i++) {
            try {
                String str = listvideo.get(i);
                int len = str.length();
                String videoTime = str.substring(len - 14, len - 1);
                int timeLength = videoTime.length();
                String tMonth = videoTime.substring(0, 7);

                String lMonth = tMonth;
                // Parsing with the UTC formatter and printing with the default-zone one shifts the
                // hour; e.g. hour 23 in a zone eight hours ahead becomes hour 07 of the next day,
                // which on a month's last day changes the month.
                if (!isUtcTime) {
                    //utc转本地时区
                    videoTime =  fmtDate.format(statusDate.parse(videoTime));
                    lMonth = videoTime.substring(0, 7);
                }

                // timeLength is 13, the length of "yyyy-MM-dd-HH", so these slices take dd and HH.
                int day = Integer.parseInt(videoTime.substring(timeLength - 5, timeLength - 3));
                int hour =  Integer.parseInt(videoTime.substring(timeLength - 2, timeLength ));

                day -= 1;
                // entries whose month changed by the time zone conversion are skipped
                if (tMonth.equals(lMonth) && day < 31 && hour < 24) {
                    if ( month[day] == null) {
                        month[day] = new CloudMDayStatus();
                    }
                    month[day].status = 1;
                    month[day].hour[hour] = 1;
                    Log.e("aaa","str:"+videoTime +"----month["+day+"]:"+month[day].status +"-----"+month[day].hour.toString());
                }

            } catch (Exception e) {
                Log.d("CloudUtils", " "+e.toString());
            }

        }
        return month;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing CloudUtils; hour[h] is set to 1
     * when a recording falls in hour h.
     */
    public class CloudMDayStatus {
        public int status = 0;        // 0: no cloud file     1: contain cloud file
        public int hour[] = new int[24];

        public CloudMDayStatus() {

        }
    }

}
