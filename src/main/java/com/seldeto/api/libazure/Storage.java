/*
 * Receives video frames, G.711 audio and per-file status for a list of cloud blob files, and fills
 * the shared DeviceInfo queues that a player reads. Video and audio buffers lose a 56-byte header
 * before they are queued. Each frame's time is the current file's start time from arrStartTime
 * plus its pts offset. stateCallBack moves to the next file in list, and it blocks while the video
 * queue is too full.
 */
package com.seldeto.api.libazure;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class Storage {
    ArrayList<Integer> arrStartTime;
    AzureService azureService;
    DeviceInfo deviceInfo;
    int nAudioCount = 0;
    int nVideoCount = 0;
    private String TAG = "Storage";
    long count = 0;
    long fileStartPts = 0;
    boolean fistFrame = true;
    public boolean error = false;
    boolean newStart = false;
    Handler handler;
    public Storage(DeviceInfo deviceInfo, Handler handler, ArrayList<Integer> arrStartTime, AzureService azureService){
        this.deviceInfo = deviceInfo;
        this.handler = handler;
        this.arrStartTime = arrStartTime;
        this.azureService = azureService;
    }
    public void callBack(String blobFileName,
                         int videocodec,
                         byte[] buff,
                         int bufflen,
                         int type,      //101 I-Frame
                         long pts,
                         int w,
                         int h){

        // Set by setNewStart so late frames are dropped. stateCallBack clears it at the next file
        // boundary.
        if(newStart) return;
        // The first frame of each file sets the pts base. stateCallBack sets fistFrame again, so
        // each new file starts from its own base.
        if(fistFrame){
            fileStartPts = pts;
            fistFrame = false;
        }

        // skip the 56-byte header
        byte[] videoFrame = Arrays.copyOfRange(buff, 56, buff.length);

        // Type 101 is an I-frame. count holds the I-frames since setIndex, so only the first one
        // sends message 129 and takes the configuration frame.
        if(type == 101){//I-frame
            count ++;
            deviceInfo.frame_all.add(deviceInfo.new Frame(2, videoFrame,  videoFrame.length, pts, 1) );
            deviceInfo.Iframe = deviceInfo.new Frame(2, videoFrame,  videoFrame.length, pts, 1) ;
            if(count == 1 ){
                Message msg = new Message();
                msg.what = 129;
                handler.sendMessage(msg);

                //配置I-Frame
                deviceInfo.IFframe = deviceInfo.new Frame(2, videoFrame,  videoFrame.length, pts, 129);

                Utils.log(1, TAG,"recordConfigration-------------1");
                deviceInfo.recordConfigration.getRecordConfigration(videoFrame);
                Utils.log(1, TAG,"recordConfigration-------------2");
            }

        }else{//p-frame
            deviceInfo.frame_all.add(deviceInfo.new Frame(2, videoFrame,  videoFrame.length, pts, 0) );
        }

        // For example, start time 3600 with pts 5000 and base 4990 gives "3610". If index is past
        // arrStartTime, the exception is logged and "0" is returned.
        String head = getSecFromHour(blobFileName, pts);

        deviceInfo.frames_head.add(head.getBytes());

        Log.e(TAG, "video=======cmd: " + videocodec + " flags: " + type +
                " blobName：" + blobFileName
                + " length:" + videoFrame.length
                + " pts:" + pts
                + "--size:" + deviceInfo.frame_all.size() +  "---head:" + head);
    }

    private String getSecFromHour(String blobName, long pts) {
        String sHead = "0";
        try{
            blobName = blobName.replaceAll("(.*?)/", "");
            int startTime = arrStartTime.get(index);
            int offsetTime = (int)(pts - fileStartPts);
            int nTime = startTime + offsetTime;
            sHead = nTime + "";
        }catch (Exception e) {
            Log.d(TAG, " " + e.getMessage());
            e.printStackTrace();
        }
        return sHead;
    }
    public void callAudioBack(String blobFileName,
                         int cmd,
                         byte[] buff,
                         int bufflen,
                         int type) {
        try{
            if(newStart) return;
            // skip the 56-byte header
            byte[] g711 = Arrays.copyOfRange(buff, 56, buff.length);

            // The buffer holds 2048 bytes of decoded PCM. The length returned by decodeG711Alaw
            // trims it to the real output size.
            byte[] pcm = new byte[2048];
            if(azureService != null){
                byte[] pcmdata = Arrays.copyOfRange(pcm, 0, azureService.decodeG711Alaw(g711, g711.length, pcm));
                deviceInfo.audio.add(pcmdata);
            }

        } catch (Exception e) {
            Log.d(TAG, " " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String stateCallBack(String blobFileName, int errorCode, String describe){
        Log.e(TAG, " stateCallBack ====[" + index + "/" + list.size() +  "]=======errorID: " + errorCode + "   des: " + describe
         + " blobName : " + blobFileName );

        newStart = false;
        String nextFile = "";
        // Reaching the last file sets error even on success, which tells the caller the list is
        // done.
        if(this.index >= list.size()-1){
            this.error = true;

        }
        // A failed file does not advance index, so the same file name is returned again.
        if(errorCode != 0) {
            this.error = true;
            handler.sendEmptyMessage(-99);
        } else {
            index ++;
        }

        //等待视频播放
        while(deviceInfo.frame_all.size() > 300){
            try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
            Log.e(TAG, " stateCallBack ===========size(): " + deviceInfo.frame_all.size());
        }
        if(this.list != null && index < list.size()){
            nextFile = list.get(index);
        }

        // The next file's first frame becomes the new pts base.
        fistFrame = true;
        return nextFile;
    }



    ArrayList<String> list;
    public void setList(ArrayList<String> list){
        this.list = list;
    }
    int index;
    /**
     * Resetting count makes the next first I-frame send message 129 again.
     */
    public void setIndex(int index){
        this.index = index;
        this.count = 0;
    }
    public int getIndex(){
        return this.index;
    }

    public void setNewStart(){
        this.newStart = true;
        // This clears the queued frames and drops new ones until the current file ends.
        deviceInfo.frameClear(TAG + "_setNewStart");

    }
}
