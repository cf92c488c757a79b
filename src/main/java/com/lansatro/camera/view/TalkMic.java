/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz and sends it to the device session at
 * index through NetCore.NMTalkData in 320-byte frames, also appending each frame to a PCM file on
 * external storage. startRecord opens the recorder and starts a thread running run(), which reads
 * one frame about every 20 ms. stopRecord ends the loop, then releases the recorder and closes the
 * file while holding the lock that run holds when it reads.
 */
package com.lansaTro.camera.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkMic implements Runnable
{
	private AudioRecord mAudioRecord;
	private boolean bStart = false;
	private boolean bThread = false;
	private Lock lock;
	/**
	 * 320 bytes are 160 samples of 2 bytes, or 20 ms at 8000 Hz, which matches the 20 ms sleep in
	 * run.
	 */
	private int framesize = 320;
	private int index;
	private byte[] audioData = new byte[framesize];
	private int micDB = 1;
	
	public TalkMic(int ipcindex)
	{
		index = ipcindex;
		lock = new ReentrantLock();
	}

	public Boolean startRecord()
	{
		int min = 0;
		if (mAudioRecord == null)
		{
			int samp_rate = 8000;
			min = AudioRecord.getMinBufferSize(samp_rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samp_rate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min);
		}
		mAudioRecord.startRecording();
		// On failure the recorder is released and no thread is started.
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
		{
			mAudioRecord.release();
			mAudioRecord = null;
			return false;
		}

		bThread = true;
		Thread thread = new Thread(this);
		thread.start();

		String path = Environment.getExternalStorageDirectory().toString();
		try
		{
			// Opened in append mode, so the audio from later sessions is added to the same file;
			// run checks for null because this stream is opened after the thread has started.
			pcmStream = new FileOutputStream(path + "/music_phone" + '.'
					+ "pcm", true);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	FileOutputStream pcmStream;
	
	public void stopRecord()
	{
		if (mAudioRecord != null)
		{
			// The loop flag is cleared first; taking the lock then waits for any read in progress,
			// and run finds a null recorder and exits.
			bThread = false;
			lock.lock();
			 mAudioRecord.release();
			 mAudioRecord = null;
			 try
			 {
				if (pcmStream != null)
				{
					pcmStream.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			lock.unlock();
		}
	}

	
	@Override
	public void run()
	{
		int num = 0;
		
		while (bThread)
		{
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			lock.lock();
			if (mAudioRecord == null){
				lock.unlock();
				break;
			}
			num = mAudioRecord.read(audioData, 0, framesize);
			// Any short read, including a negative error code, ends the loop.
			if (num == framesize)
			{
				lock.unlock();
				
				try
				{
					if (pcmStream != null)
					{
						pcmStream.write(audioData);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// send the captured frame as talk voice data
				int ret = NetCore.NMTalkData(index, Commond.TALK_DATA_TRANS, audioData,
						audioData.length);
				// A negative result disconnects the session and ends the thread; the recorder
				// stays open until stopRecord is called.
				if (ret < 0)
				{
					Utils.log(1, "strTalk", "send talk cmd wrong");
					NetCore.NMDisConnect(index);
					bStart = false;
					break;
				}
			} 
			else 
			{
				bStart = false;
				lock.unlock();
				break;
			}
		}
	}

	
	public void setMicDb(int micDb)
	{
		micDB = micDb;
	}
	public int getMicDb()
	{
		return micDB;
	}

	public void setIndex(int index )
	{
		this.index = index;
	}
	
	public int getIndex()
	{
		return index;
	}
}
