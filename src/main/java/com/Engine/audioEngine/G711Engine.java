/*
 * getG711Engine creates an instance on first call and returns that same one later. Its native
 * methods set up and release an A-law engine and encode or decode A-law byte buffers.
 */
package com.Engine.audioEngine;

public class G711Engine{

	private static String Tag = G711Engine.class.getSimpleName();
	private static G711Engine mG711Engine = null;

	public static G711Engine getG711Engine(){
		if (mG711Engine == null){
			mG711Engine = new G711Engine();
		}
		return mG711Engine;
	}

	public native int initG711Engine();

	public native int releaseG711Engine();

	public native int encodeG711Alaw(byte[] bytes, int inputLen, byte[] outPut);

	public native int decodeG711Alaw(byte[] alaw, int len, byte[] outPut);
}
