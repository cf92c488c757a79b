/*
 * Declares static native entry points for library init and teardown, log level, device search,
 * connecting by device ID (with or without a timeout), disconnecting, sending commands and talk
 * audio over a channel, and sending Wi-Fi credentials. The three native libraries are loaded once,
 * when the class is first initialized.
 */
package com.seldeto.api;

public class NetCore{
    public static native int NMInit();
    public static native int NMDeInit();
    public static native int NMlogLevel(int level);

    public static native int NMSearch(Object object);

    public static native int NMConnect(String did, Object object);
    public static native int NMConnect2(String did, int timeout, Object object);
    public static native int NMDisConnect(int channelID);

    public static native int NMSendCmd(int channelID, int cmdType, String buff, int sizeOfBuff);
    public static native int NMTalkData(int channelID, int channelIndex, byte[] buff, int sizeOfBuff);
    public static native int AirKissSendData(String ssid, String pwd, String deviceID);

    static
    {
        // A load failure is caught and only printed, so the class still loads and any later native
        // call throws UnsatisfiedLinkError.
        try{
            System.loadLibrary("PPCS_API");
            System.loadLibrary("Vscp");
            System.loadLibrary("NetCore");
        }
        catch(Throwable e){
            System.out.println("!!!!! loadLibrary(PPCS_API|Vscp|NetCore), Error:" + e.getMessage() );
        }
    }
}
