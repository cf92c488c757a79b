/*
 * Loads the webrtcns library when the class initializes; a load error is printed and not rethrown.
 * getWebRtcNS creates an instance on first use, which offers native create, destroy and process
 * noise-reduction calls. NoiseReductionTransition forwards to NoiseReductionProcess and drops its
 * int result.
 */
package com.Engine.nsEngine;

public class WebRtcNS {
	private static String Tag = WebRtcNS.class.getSimpleName();
	private static WebRtcNS webRtcNS = null;

	static {
		try {
			System.loadLibrary("webrtcns");
		} catch (Throwable t) {
			System.out.println("!!!!! loadLibrary(webrtcns, Error:"+t.getMessage());
		}
	}

	public static WebRtcNS getWebRtcNS() {
		if (webRtcNS == null) {
			webRtcNS = new WebRtcNS();
		}
		
		return webRtcNS;
	}
	
	public void NoiseReductionTransition(byte[] input, int len, byte[] output){
		NoiseReductionProcess(input, len, output);
	}

	public native int NoiseReductionCreate(int rate);

	public native int NoiseReductionDestroy();

	public native int NoiseReductionProcess(byte[] input, int len, byte[] output);
}
