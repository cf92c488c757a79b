package com.seldeto.api.libazure;

/**
 * Storage calls decodeG711Alaw and uses its return value as the number of PCM bytes written. A-law
 * gives two PCM bytes per input byte, so 1024 bytes in need 2048 out.
 */
public class AzureService {

    /**
     * 默认构造函数
     */
    public AzureService(){
    }
    /**
     * Native test hook that takes no arguments.
     */
    public native int testAzureService();

    /** 同步获取云存储视音频流
     * @param strDeviceID  （input）：设备ID
     * @param fileName   （input）：需下载的文件路径
     * @param azureBack    （input）：返回数据的Java对象
     */
    public native int getAzureAVStream(String strDeviceID, String fileName , Storage azureBack);
    /**
     * Counterpart of getAzureAVStream, which delivers its data through the Storage passed to it.
     */
    public native int closeAzureAVStream();


    /**
     * 初始化g711引擎
     */
    public native int initG711Engine();

    /**
     * 释放g711引擎
     */
    public native int releaseG711Engine();

    /**
     * 编码g711a
     * @param pcm 输入 pcm数据
     * @param insize 输入 pcm数据长度
     * @param g711 导出 g711数据缓冲区
     * @return 导出 g711数据长度
     */
    public native int encodeG711Alaw(byte[] pcm, int insize, byte[] g711);

    /**
     * 解码g711a
     * @return 导出 pcm数据长度
     */
    public native int decodeG711Alaw(byte[] g711, int insize, byte[] pcm);


    /**
     * 解密密钥
     * @param shortDeviceID 输入
     * @param Key 输入
     * @return 输出 解密密钥
     */
    public native String  DecodeKey(String shortDeviceID, String Key);

}
