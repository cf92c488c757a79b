/*
 * Decodes H.264 frames taken from the device's shared frame queue and renders them onto a Surface,
 * and can also copy the same raw frames into an MP4 file. run() first calls createDeCodec, which
 * starts the decoder and also stores the image type, width and height that startRecord later uses
 * to build the muxer track format, so startRecord should only be called after decoding has begun.
 * The loop feeds input, drains output and writes to the muxer on each pass until
 * setThreadLive(false), then stops and releases the decoder. startRecord, stopRecord and the muxer
 * write in run all lock the thread object itself, so recording can be switched on and off from
 * another thread between two frames.
 */
package com.lansaTro.camera.view;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class PlayThread extends Thread
{
	private Surface surface;
	private MediaCodec decoder;
	
	private DeviceInfo device = null;
	private int playType = 0;
	/**
	 * Volatile so that a setThreadLive call from another thread is seen by the loop in run on its
	 * next check.
	 */
	private volatile boolean bLive = true;

	private MediaMuxer muxer;
	private int indexOfMuxer = -1;
	@SuppressWarnings("unused")
	private int AudioindexOfMuxer = -1;
	/**
	 * Receives a message with what = 4 when creating the muxer fails with NoClassDefFoundError.
	 */
	private Handler m_handlerActivity;
	private int videoType;
	private int width;
	private int height;
	private String video = "video/avc";
	@SuppressWarnings("unused")
	private String audio = "audio/mp4a-latm";
	private String TAG = "tag";
	/**
	 * Set by startRecord and cleared by stopRecord; run reads it only inside the same monitor they
	 * hold.
	 */
	private boolean bRecord = false;

	class muxerObj
	{
	}

	public PlayThread(Surface surface, DeviceInfo device, int playType,
			Handler m_handlerActivity)
	{
		this.surface = surface;
		this.device = device;
		this.playType = playType;
		this.m_handlerActivity = m_handlerActivity;
	}

	public void setThreadLive(boolean blive)
	{
		this.bLive = blive;
	}

	@SuppressLint("NewApi")
	public void run()
	{
		// A setThreadLive(false) made before the loop starts ends the thread there too.
		Utils.log(1, TAG, " -----------------into decoder threadrun");
		createDeCodec();
		// Fetched once; every index returned by dequeueInputBuffer selects a buffer from this
		// array.
		ByteBuffer[] inputBuffers = decoder.getInputBuffers();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int inIndex = -1;
		// Keeps a dequeued input buffer across passes until a frame is actually queued into it, so
		// buffers are not lost while frames are being skipped before a key frame.
		boolean isNeedtoGetNewInputIndex = true;
		boolean bStartWrite = false;
		boolean bStartDecoder = false;
		boolean bStartSend = false;

		Utils.log(1, TAG, " -----------------will into while()--blive:"+bLive);
		while (bLive)
		{
			if (isNeedtoGetNewInputIndex)
			{
				// Waits at most 50 000 µs, that is 50 ms; a negative result skips the input step,
				// but output is still drained below.
				inIndex = decoder.dequeueInputBuffer(50 * 1000);
			}
			Utils.log(1, TAG, " -----------------decoder index:" + inIndex);
			if (inIndex >= 0)
			{
				isNeedtoGetNewInputIndex = false;
				// The frame is removed from the queue whether or not it is decoded; a frame
				// skipped here is gone for the decoder, yet can still be written to the muxer
				// below.
				DeviceInfo.Frame ipcVideo = device.frame_all.poll();
				if (ipcVideo != null)
				{
					byte[] framestream = ipcVideo.getFrameBuffer();
					MediaCodec.BufferInfo infoVideo = ipcVideo.getFrameHeader();
					int flags = infoVideo.flags;

					// flag 0x80 marks the frame from which sending may start
					if (bStartDecoder == false
							&& (ipcVideo.getFrame_type() == playType))
					{
						if ((flags & 0x80) == 0x80)
						{
							bStartSend = true;
							Utils.log(1, TAG, " -----------------start send frame");
						} else
						{
							Utils.log(1, TAG, " -----------------abandon no used frame");
						}
					} else
					{
						Utils.log(1, TAG, " --------===-is not in correct playtype");
					}

					if (bStartSend)
					{
						// Decoding starts only at a key frame after sending is allowed. For
						// example, frames A (0x80 set), B, then key frame C: sending starts at A,
						// decoding at C, and A and B are not fed to the decoder.
						if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME)
						{
							bStartDecoder = true;
							Utils.log(1, TAG, " -----------------start decoder frame");
						}
					}

					if (bStartDecoder)
					{
						ByteBuffer inputBuffer = inputBuffers[inIndex];
						inputBuffer.clear();
						inputBuffer.put(framestream, 0, framestream.length);
						// Each frame is queued with presentation time 0 and no flags.
						decoder.queueInputBuffer(inIndex, 0,
								framestream.length, 0, 0);

						// This buffer is now owned by the codec, so the next pass must dequeue a
						// new one.
						isNeedtoGetNewInputIndex = true;
					}

					/**
					 * write to muxer; stopRecord waits for a write under way
					 */
					synchronized (this) {
					// MediaMuxer needs API level 18 (JELLY_BEAN_MR2), so recording is skipped on
					// older systems.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bRecord)
					{
						if (bStartWrite)
						{
							muxer.writeSampleData(indexOfMuxer,
									ByteBuffer.wrap(framestream), infoVideo);
						} else
						{
							// The file begins at a key frame; frames that arrive after recording
							// starts but before the first key frame are not written.
							if ((infoVideo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME)
							{
								bStartWrite = true;
								// Keeps only the key-frame bit, so other bits such as 0x80 are not
								// passed to the muxer; this changes the frame's own header object.
								infoVideo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
								muxer.writeSampleData(indexOfMuxer,
										ByteBuffer.wrap(framestream), infoVideo);

							}
						}
					} else
					{
						// The next recording starts its file at a key frame again.
						bStartWrite = false;
					}
					}

				} else
				{
					Utils.log(1, TAG, " ----------------- can not get video (poll is empty)");
				}

			}

			// Output is dequeued on every pass, even when no input was queued, so decoded frames
			// keep draining.
			int outIndex = decoder.dequeueOutputBuffer(info, 50 * 1000);
			switch (outIndex)
			{
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				Utils.log(1, TAG, "----------- INFO_OUTPUT_BUFFERS_CHANGED");
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				Utils.log(1, TAG,
						"------------ New format " + decoder.getOutputFormat());
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				break;
			default:
				// Passing true renders the decoded buffer to the surface.
				decoder.releaseOutputBuffer(outIndex, true);
				break;
			}
		}
		// The muxer is left as it is here; recording is closed only by stopRecord.
		decoder.stop();
		decoder.release();
		Utils.log(1, TAG, " ----------------- decoder release");
	}

	/**
	 * SneakyThrows lets the IOException from createDecoderByType escape without a throws clause;
	 * in run it would end the thread.
	 */
	@SneakyThrows
	public void createDeCodec()
	{
		int videoType;
		// Any play type other than live or record playback falls back to the live image type.
		switch (playType)
		{
		case Commond.PLAY_TYPE_LIVE: // live
			videoType = device.getImageLiveType();
			break;
		case Commond.PLAY_TYPE_REC: // record playback
			videoType = device.getImageRecType();
			break;
		default:
			videoType = device.getImageLiveType();
			break;
		}
		this.videoType = videoType;
		// The right and bottom edges of the rectangle for the image type are used as width and
		// height.
		int width = Commond.GET_PIC_RECT(videoType).right;
		int height = Commond.GET_PIC_RECT(videoType).bottom;
		this.width = width;
		this.height = height;
		MediaFormat format = MediaFormat
				.createVideoFormat(video, width, height);
		decoder = MediaCodec.createDecoderByType(video);
		decoder.configure(format, surface, null, 0);

		decoder.start();
	}

	@SuppressLint("NewApi")
	public synchronized void startRecord(String nameTime)
	{
			if (muxer == null)
			{
				String path = Utils.Path_record_video + File.separator
						+ nameTime + ".mp4";
				MediaFormat format = MediaFormat.createVideoFormat(video,
						width, height);
				// SPS/PPS headers of the muxer track, by image type
				switch (videoType)
				{
				case Commond.VIDEO_HD:
				{
					byte[] hd_header_sps = { 0, 0, 0, 1, 103, 77, 0, 31, -107,
							-88, 20, 1, 110, 64 };
					byte[] hd_header_pps = { 0, 0, 0, 1, 104, -18, 60, -128 };
					// The stream headers go into csd-0 and csd-1 of the track format, which the
					// muxer reads when the track is added.
					format.setByteBuffer("csd-0", ByteBuffer.wrap(hd_header_sps));
					format.setByteBuffer("csd-1", ByteBuffer.wrap(hd_header_pps));
				}
					break;
				case Commond.VIDEO_ND:
				{
					byte[] nd_header_sps = { 0, 0, 0, 1, 103, 77, 0, 30, -107,
							-88, 40, 11, -2, 84 };
					byte[] nd_header_pps = { 0, 0, 0, 1, 104, -18, 60, -128 };
					format.setByteBuffer("csd-0", ByteBuffer.wrap(nd_header_sps));
					format.setByteBuffer("csd-1", ByteBuffer.wrap(nd_header_pps));
				}
					break;
				case Commond.VIDEO_GD:
				{
					byte[] gd_header_sps = { 0, 0, 0, 1, 103, 77, 0, 20, -107,
							-88, 80, 86, 64 };
					byte[] gd_header_pps = { 0, 0, 0, 1, 104, -18, 60, -128 };
					format.setByteBuffer("csd-0", ByteBuffer.wrap(gd_header_sps));
					format.setByteBuffer("csd-1", ByteBuffer.wrap(gd_header_pps));
				}
					break;
				default:
					Utils.log(1, TAG, "videoType " + format + " is wrong");
					return;
				}
				try
				{
					muxer = new MediaMuxer(path,
							MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
					// addTrack must come before start(); the returned index is the one run passes
					// to writeSampleData.
					indexOfMuxer = muxer.addTrack(format);
					muxer.start();
				} catch (Exception e)
				{
					e.printStackTrace();
					// A muxer that failed to start is dropped, so the next startRecord makes a new one.
					muxer = null;
					return;
				} catch (NoClassDefFoundError e)
				{
					 Message msg = new Message();
					 msg.what = 4;
					 m_handlerActivity.sendMessage(msg);
					return;
				}

			}
		
			
		bRecord = true;
	}

	@SuppressLint("NewApi")
	public synchronized void stopRecord()
	{
		// Cleared before the muxer is closed, while holding the monitor, so any write in run has
		// already finished and no later write reaches a released muxer; the next startRecord opens
		// a new file.
		bRecord = false;
		if (muxer != null)
		{
			muxer.stop();
			muxer.release();
			muxer = null;
		}
	}

	public boolean getBRecord()
	{
		return bRecord;
	}

	public MediaMuxer getMediaMuxer()
	{
		return muxer;
	}

	public int getAudioindexOfMuxer()
	{
		return AudioindexOfMuxer;
	}

}
