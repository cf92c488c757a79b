/*
 * Decides whether a file looks completely written by comparing a length field in its first eight
 * bytes with the file's actual size, returning -2, -1, 0 or 1.
 */
package com.lansatro.camera.microcloud.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoFileUtil {
    private  static  String Tag = "VideoFileUtil";

    /*
        -2 ,参数错误
        -1 , 文件不存在
        0,  文件数据不完整，不可读
        1,  文件数据完成

     */
    public static int aviFileComplete(String fullname) {
        // Starting at 0 makes each early return below that leaves ret alone report the file as
        // incomplete.
        int ret = 0;
        if (fullname == null || "".equals(fullname)) {
            ret = -2;
            Log.e(Tag,"=====================  ret :"+ret);
            return ret;
        }

        File file = new File(fullname);
        if (!file.exists()) {
            ret = -1;
            Log.e(Tag,"=====================  ret :"+ret);
            return ret;
        }

        long filelength = file.length();
        // A file shorter than 8 bytes cannot hold the header, so it counts as incomplete.
        if (filelength < 8) {
            Log.e(Tag,"=====================  ret :"+ret);
            return ret;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullname);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e(Tag,"=====================  ret :"+ret);
            return ret;
        }

        byte[] header = new byte[16];
        int readCount = 0;
        try {
            // A single read may return fewer than 8 bytes, or leave readCount at 0 if it throws;
            // both cases fall to the check below and report 0.
            readCount = inputStream.read(header, 0, 8);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { inputStream.close(); } catch (IOException e) { }
        }

        if (readCount < 8) {
            Log.e(Tag," file not complete  want to read length:8 recevie : "+readCount);
            Log.e(Tag,"=====================  ret :"+ret);
            return ret;
        }

        // little-endian data length stored in bytes 4..7
        int dataLength = (header[4] & 0xFF)
                + (header[5] & 0xFF) * 256
                + (header[6] & 0xFF) * 65536
                + (header[7] & 0xFF) * 16777216;
        Log.e(Tag, " avi filename:"+fullname+"  data length:"+dataLength +"  fileLength:"+filelength);
        // Complete only when the header's length plus its own 8 bytes equals the file size; e.g.
        // bytes 4..7 of E8 03 00 00 give 1000, matching a 1008-byte file. A top byte of 0x80 or
        // more makes the int negative, so it never matches.
        if (dataLength + 8 == filelength) {
            ret = 1;
        }
        Log.e(Tag,"=====================  ret :"+ret);

        return ret;
    }

    public void convertAudioFiles(String pcmfile, String wavFile, int numChanel) throws Exception {
    }



}
