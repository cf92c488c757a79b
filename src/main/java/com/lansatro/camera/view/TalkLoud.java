/*
 * Handles two separate audio paths for a device. Received 16-bit mono PCM at 8000 Hz is played
 * through an AudioTrack that startPlay creates, writePlay feeds and stopPlay releases, all under
 * one ReentrantLock. Separately, init starts a thread that polls device.frame_audio, encodes the
 * frames to AAC and writes them into a new MP4 file until StopRecordOfAudio clears the recording
 * flags.
 */
package com.lansaTro.camera.view;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkLoud
{
	/**
	 * Both flags are set true by the recording thread when it starts and set false by
	 * StopRecordOfAudio; only recording controls the encoding loop.
	 */
	public boolean isrecord = false;
	public boolean recording = false;
	private MediaMuxer muxer;
	private DeviceInfo device;
	
	/**
	 * The same rate is used for playback, for the AAC encoder and in the timestamp calculation.
	 */
	private final int SAMPLING_RATE = 8000; 

	/**
	 * Serialises startPlay, stopPlay and writePlay on the AudioTrack.
	 */
	private Lock lock;
	
	
	private AudioTrack mAudioTrack =null;
	byte[] framestream;

	public TalkLoud(DeviceInfo device)
	{
		this.device = device;
		lock = new ReentrantLock();
	}
	
	
	public void startPlay()
	{
		int playBuf;
		
		// The track is built only when none exists; after stopPlay sets it to null, the next
		// startPlay builds a new one, and otherwise it only resumes the existing track.
		if(mAudioTrack==null)
		{
			// The smallest buffer the system allows for 8000 Hz, mono, 16-bit PCM is used as the
			// track's buffer size.
			playBuf = AudioTrack.getMinBufferSize(SAMPLING_RATE,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrack =new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, playBuf, AudioTrack.MODE_STREAM);
		}
		
		lock.lock();
		mAudioTrack.play();
		lock.unlock();
	}
	
	public void stopPlay()
	{
		lock.lock();
		// After release the field is set to null, so later writePlay calls drop their data until
		// startPlay runs again.
		if(mAudioTrack!=null)
		{
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack=null;
		}
		lock.unlock();
	}
	
	public void writePlay(byte[] talkloud)
	{
		// The check is made under the lock, so stopPlay cannot release the track in between.
		lock.lock();
		if(mAudioTrack!=null)
		{
			// In stream mode this write can block until the data is queued, and it holds the lock
			// meanwhile, so stopPlay waits for it.
			mAudioTrack.write(talkloud, 0,talkloud.length);
		}
		lock.unlock();
	}
	
	
	
	
	public void StopRecordOfAudio()
	{
		// Only clears the flags; the recording thread leaves its loop at its next check of
		// recording and then closes the encoder and the file.
		isrecord = false;
		recording = false;
	}

	public void init() throws IOException
	{
		// Each call starts another thread with its own encoder and output file.
		new Thread(AudioCodeAndMuxerRunnableOfRecord).start();
	}

	// Encodes the device audio frames to AAC and muxes them into an mp4 file
	private Runnable AudioCodeAndMuxerRunnableOfRecord = new Runnable()
	{
		public void run()
		{
			try
			{
				// The file name comes from the current time; an existing file with the same name
				// is deleted first.
				String path = Utils.Path_record_video + File.separator
						+ Utils.getCurrentTime() + ".mp4";
				File recordFile = new File(path);
				if (recordFile.exists())
				{
					recordFile.delete();
				}
				// Each recording thread has its own muxer.
				final MediaMuxer muxer = new MediaMuxer(recordFile.getAbsolutePath(),
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				MediaCodec codec;

				recording = true;
				isrecord = true;
				// AAC LC, 8000 Hz, one channel, 64 000 bit/s, with input buffers of up to 16 384
				// bytes.
				MediaFormat oformat = MediaFormat.createAudioFormat("audio/mp4a-latm",SAMPLING_RATE, 1);
				oformat.setInteger(MediaFormat.KEY_AAC_PROFILE,
						MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				oformat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
				oformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

				codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
				codec.configure(oformat, null, null,
						MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();

				ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
				ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

				MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
				// Replaced by each polled frame's own array before it is copied, so this initial
				// 8000-byte size does not limit frame length.
				byte[] tempBuffer = new byte[8000];
				double presentationTimeUs = 0;
				int audioTrackIdx = 0;
				boolean muxerStarted = false;
				int totalBytesRead = 0;
				while (recording)
				{
					boolean hasMoreData = true;
					int inputBufIndex = 0;
					// Fills input buffers until the codec has none free within 5 ms or the frame
					// queue is empty.
					while (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && hasMoreData)
					{
						inputBufIndex = codec.dequeueInputBuffer(5000);
						if (inputBufIndex >= 0)
						{
							ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
							dstBuf.clear();
							int bytesRead = 0;
							byte[] data = null;
							DeviceInfo.Frame audioFrame = device.frame_audio.poll();
							if (audioFrame != null)
							{
								data = audioFrame.getFrameBuffer();
								bytesRead = data.length;
								tempBuffer = data;
							}
							Log.e("bytesRead", "Readed " + bytesRead);
							// An empty queue while recording is only a pause in the frames; the
							// end of stream is marked once recording has stopped.
							if (bytesRead <= 0)
							{
								hasMoreData = false;
								codec.queueInputBuffer(inputBufIndex, 0, 0,
										(long) presentationTimeUs,
										recording ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							} else
							{
								totalBytesRead += bytesRead;
								dstBuf.put(tempBuffer, 0, bytesRead);
								codec.queueInputBuffer(inputBufIndex, 0,
										bytesRead, (long) presentationTimeUs, 0);
								// Timestamps follow the bytes already queued, at 2 bytes per mono
								// 16-bit sample: after 320 bytes in total, 1000000 × 160 / 8000 =
								// 20 000 µs. It is updated after queuing, so the first frame gets
								// 0.
								presentationTimeUs = 1000000l
										* (totalBytesRead / 2) / SAMPLING_RATE;
							}
						}

					}

					int outputBufIndex = 0;
					// Drains encoded output until none is ready within 5 ms, then goes back to
					// feeding input.
					while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
					{
						outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo,
								5000);

						if (outputBufIndex >= 0)
						{
							ByteBuffer encodedData = codecOutputBuffers[outputBufIndex];
							// Position and limit restrict the buffer to the valid encoded bytes
							// before it is written.
							encodedData.position(outBuffInfo.offset);
							encodedData.limit(outBuffInfo.offset
									+ outBuffInfo.size);
							
	                        // A non-empty codec config buffer is released without being written,
	                        // since the muxer takes that data from the track format.
	                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && outBuffInfo.size != 0) {
	                        	codec.releaseOutputBuffer(outputBufIndex, false);
							} else {
								muxer.writeSampleData(audioTrackIdx,
										codecOutputBuffers[outputBufIndex],
										outBuffInfo);
								codec.releaseOutputBuffer(outputBufIndex, false);
							}
						} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
						{
							// should happen once in the beginning.
							MediaFormat format = codec.getOutputFormat();
							Log.v("LOGTAG", "Output format changed - "
									+ format);
							// The output format is first known here, so the track is added and the
							// muxer started at this point.
							audioTrackIdx = muxer.addTrack(format);
							Utils.log(1, "aaaa", "111111111111111111111111");
							muxer.start();
							muxerStarted = true;
						} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
						{
							// ignore this
							Log.e("LOGTAG",
									"Output buffers changed during encode!");
						} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
						{
							// NO OP
						} else
						{
							// ignore this
							Log.e("LOGTAG",
									"Unknown return code from dequeueOutputBuffer - "
											+ outputBufIndex);
						}

					}

				}

				codec.stop();
				codec.release();
				// A muxer that never got its track cannot be stopped.
				if (muxerStarted)
					muxer.stop();
				muxer.release();
				
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	};
}
