/*
 * Tracks one camera's connection, login status and incoming media, and forwards results to the UI
 * as Handler messages. The full constructor starts a SendCmd thread that sleeps on cmdLock until
 * setCmd stores CONNECT or DISCONNECT, then runs it through NetCore. Responses and media arrive
 * through the two callBack methods, which fill the frame queues, update status and post messages
 * to m_handlerActivity. A successful login starts HeartThread, which sends a hello every second
 * and calls setCmd(DISCONNECT) when replies stop. MyAlertDialog warns when the active network is
 * not Wi-Fi.
 */
package com.lansaTro.camera.db;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;
import com.wangli.annotation.sqlite.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Table(name="device_info")
public class DeviceInfo {
	private String deviceId;
	private String deviceName;
	private String devicePass;
	private String devicePic;
	private int status;
	private FileOutputStream devicePicfos;
	private boolean encryptCardable = false;
	/**
	 * Raw video packets from the byte-only callBack; the latest one is also kept in screenresp.
	 */
	public  ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<byte[]>();
	public  ConcurrentLinkedQueue<byte[]> audio = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Video frames from the timed callBack, tagged live or recorded, with presentation time and
	 * flags.
	 */
	public ConcurrentLinkedQueue<Frame> frame_all = new ConcurrentLinkedQueue<Frame>();
	public  ConcurrentLinkedQueue<Frame> frame_audio = new ConcurrentLinkedQueue<Frame>();
	/**
	 * Stays -1 while not connected; otherwise holds the NMConnect result that every NMSendCmd and
	 * NMDisConnect call uses.
	 */
	private int index = -1; // 连接服务器的下标
	private int imageLiveType = 2;
	private int imageRecType = 1;
	/**
	 * Pending command for SendCmd; NO_CMD means there is nothing to run and the thread waits.
	 */
	private int cmd = Commond.NO_CMD;
	private Lock lock;
	private int countLost;
	/**
	 * The connection is dropped once more than this many hellos, sent a second apart, go without a
	 * HELLO_CMD reply.
	 */
	private static final int HEART_TIMEOUT = 10;
	public HeartThread heartThread = null;
	private Handler m_handlerActivity;
	CmdLock cmdLock;
	public SendCmd sendThread;
	/**
	 * Last video packet received; ScreenHot writes it to a file.
	 */
	byte[] screenresp;
	/**
	 * When set, the next current-picture reply is also saved as a time-named screenshot, then the
	 * flag is cleared.
	 */
	boolean screenswich=false;
    public boolean isapmode=false;
	/**
	 * Creates no lock, cmdLock or send thread, so setCmd, setThreadInterrupt and the heartbeat
	 * work only on objects built with the full constructor.
	 */
	public DeviceInfo() {
		super();
	}

	/**
	 * Status always starts offline, whatever is passed in. The send thread started here keeps
	 * running until setThreadInterrupt.
	 */
	public DeviceInfo(String deviceId, String devicePass, String devicePic,
			String deviceName, int status,String authLevel) throws Exception {
		super();
		this.deviceId = deviceId;
		this.deviceName=deviceName;
		this.devicePass = devicePass;
		this.devicePic = devicePic;
		this.status = Commond.LOGIN_STATUS_OFFLINE;
		lock = new ReentrantLock();
		cmdLock=new CmdLock();
		sendThread = new SendCmd(this,cmdLock);
		sendThread.start();
	}
	


	@Override
	public String toString() {
		return "DeviceInfo [deviceId=" + deviceId + ", deviceName="
				+ deviceName + ", devicePass=" + devicePass + ", devicePic="
				+ devicePic + ", status=" + status + ", authLevel="
				+ "]";
	}

	public void setHandlerActivity(Handler m_handler) {
		this.m_handlerActivity = m_handler;
	}
	
	/**
	 * Monitor shared by setCmd, setThreadInterrupt and SendCmd, so a notify reaches the thread
	 * waiting in run.
	 */
	class CmdLock{
		boolean flag=false;
	}

	// 视频帧回调：2892 录像帧，2180 实时帧
	public void callBack(int mtype, byte[] pkgbuf, int flags, long presentationTimeUs){
		// Frames are dropped once a disconnect is pending, and message types other than live or
		// recorded video are ignored here.
		if(cmd!=Commond.DISCONNECT && (mtype==Commond.REC_VIDEO_TRNS || mtype==Commond.VIDEO_TRNS)){
			int type;
			if(mtype==Commond.REC_VIDEO_TRNS){
				type=Commond.PLAY_TYPE_REC;
			}else{
				type=Commond.PLAY_TYPE_LIVE;
			}
			// The BufferInfo gets offset 0 and the whole buffer as its size.
			frame_all.add(new Frame(type, pkgbuf, pkgbuf.length, presentationTimeUs,flags));
			// An empty Message, with what 0, tells the handler that a new frame is queued.
			m_handlerActivity.sendMessage(new Message());
			Utils.log(1, "TAG", "get video frame and add to poll");
		}
	}

	/**
	 * Dispatches a response or media packet by its type. m_handlerActivity must be set first,
	 * because every branch that posts uses it without a null check.
	 */
	public void callBack(int mtype, byte[] pkgbuf) throws IOException {
		if(cmd==Commond.DISCONNECT)
			return;
		switch (mtype) {
		case Commond.LOGIN_CMD: {
			// 登录结果
			String strResp=new String(pkgbuf);
			// The first field is the login result; on success the second field is the authority
			// level.
			ArrayList<String> list = Commond.GET_CMD_RESULT(strResp, strResp.length());
			int loginStatus = Integer.parseInt(list.get(0));
			if (loginStatus == Commond.LOGIN_PWDERR) {
				this.status = Commond.LOGIN_STATUS_PSWERR;
			} else if (loginStatus != Commond.LOGIN_USRMAX && loginStatus != Commond.LOGIN_VODMAX) {
				int authLevel = Integer.parseInt(list.get(1));
				if (authLevel == Commond.CHECK_ADMIN) {
					this.status = Commond.LOGIN_STATUS_ADMIN;
				} else if (authLevel == Commond.CHECK_GUEST) {
					this.status = Commond.LOGIN_STATUS_GUEST;
				}
				// Starts only when index is non-negative, so the heartbeat never sends on a closed
				// connection.
				startHeartThread();
				String strSnapcfg = Commond.GET_CURRENTPIC_CMD_BODY();
				// If the picture request cannot be sent, a disconnect is queued and the break
				// skips the -6 message.
				if (NetCore.NMSendCmd(index, Commond.GET_CURRENTPIC_CMD, strSnapcfg, strSnapcfg.length()) < 0) {
					setCmd(Commond.DISCONNECT);
					break;
				}
			} else {
				this.status = Commond.LOGIN_STATUS_BUSY;
			}
			// Posted after a wrong password, a busy device or a successful login.
			Message msg = new Message();
			msg.what = -6;
			this.m_handlerActivity.sendMessage(msg);
			break;
		}
		case Commond.VIDEO_REQ_CMD:
			Utils.log(1, "DeviceInfo", deviceId + "----return " + mtype);
			break;
		case Commond.VIDEO_STOP_CMD:
			Utils.log(1, "DeviceInfo", deviceId + "----return " + mtype);
			break;
		// These responses go to the handler unparsed, as a string, with their own type as what.
		case Commond.GET_VIDEOFLIP_CMD:
		case Commond.SET_VIDEOFLIP_CMD:
		case Commond.GET_VIDEOMODE_CMD:
		case Commond.SET_VIDEOMODE_CMD:
		case Commond.GET_MD_CMD:
		case Commond.SET_MD_CMD:
		case Commond.SET_MD_SCENE_CMD:
		case Commond.GET_WIFI_CMD:
		case Commond.SET_WIFI_CMD:
		case Commond.SET_USRINFO_CMD:
		case Commond.SET_DEV_TIME_CMD:
		case Commond.GET_SD_INFO_CMD:
		case Commond.SET_SD_FORMAT_CMD:
		case Commond.GET_EMAIL_CMD:
		case Commond.SET_EMAIL_CMD:
		case Commond.SET_EMAIL_TEST_CMD:
		case 762:
		case 764:
		case Commond.GETPARA_PTZ_CMD:
		case Commond.SETPARA_PTZ_CMD:
		case Commond.GET_REC_PLAN_CMD:
		case Commond.SET_REC_PLAN_CMD:
		case Commond.REC_STOP:
		case Commond.REC_PAUSE:
		case 854:
		case Commond.GET_REC_HISTORY:
		case 1106:
		case 1108:
		case 1110:
		case 1112: {
			String strResp=new String(pkgbuf);
			Message message1 = new Message();
			message1.what = mtype;
			message1.obj=strResp;
			this.m_handlerActivity.sendMessage(message1);
			break;
		}
		case Commond.REC_REQ: {
			String strResp_REC_REQ=new String(pkgbuf);
			ArrayList<String> list_strResp_REC_REQ = Commond.GET_CMD_RESULT(strResp_REC_REQ,
					strResp_REC_REQ.length());
			Message msg_REC_REQ;
			int status_strResp_REC_REQ;
			// Only short replies, 20 characters or fewer, are read as a status code. A status
			// other than max-streams (arg1 0) or SD-card-busy (arg1 1) posts nothing.
			if (strResp_REC_REQ.length() <= 20) {
				status_strResp_REC_REQ = Integer.parseInt(list_strResp_REC_REQ
						.get(0));
				if (status_strResp_REC_REQ == Commond.PLAY_RECMAX) {
					msg_REC_REQ = new Message();
					msg_REC_REQ.arg1 = 0;
					msg_REC_REQ.what = mtype;
					this.m_handlerActivity.sendMessage(msg_REC_REQ);
				}
				if (status_strResp_REC_REQ == Commond.PLAY_REC_SDCARDOP) {
					msg_REC_REQ = new Message();
					msg_REC_REQ.what = mtype;
					msg_REC_REQ.arg1 = 1;
					this.m_handlerActivity.sendMessage(msg_REC_REQ);
				}
			}
			Utils.log(1, "TAG", "DI:Commond.REC_REQ");
			break;
		}
		// A reply resets the unanswered-hello count, which keeps HeartThread from reaching its
		// timeout.
		case Commond.HELLO_CMD:
			if (heartThread != null)
				heartThread.setCount(0);
			break;
		case Commond.VIDEO_TRNS:
			frames.add(pkgbuf);
			// Kept so that ScreenHot can save the newest packet.
			screenresp=pkgbuf;
			m_handlerActivity.sendMessage(new Message());
			Utils.log(1, "TAG", "DI:Commond.VIDEO_TRNS");
			break;
		case Commond.AUDIO_TRNS: {
			audio.add(pkgbuf);
			// Audio is tagged type 0 with a fixed time of 50000 and flags 1, whatever the packet
			// holds.
			frame_audio.add(new Frame(0 , pkgbuf, pkgbuf.length, 50000L, 1));
			Message message = new Message();
			message.what = mtype;
			this.m_handlerActivity.sendMessage(message);
			break;
		}
		case Commond.CURRENTPIC_TRNS: {
			// Overwrites the device's thumbnail file. An IOException here leaves the method before
			// any message is posted.
			devicePicfos = new FileOutputStream(Utils.Path_pic + File.separator + this.devicePic);
			devicePicfos.write(pkgbuf);
			Utils.log(1, "Tag",deviceId+":callBack()"+"图片更新成功");
			devicePicfos.close();
			// A ScreenOpen call turns this on, so only the next picture is also kept as a
			// screenshot.
			if(screenswich){
				String time=Utils.getCurrentTime();
				devicePicfos = new FileOutputStream(Utils.Path_ScreenShotpic + File.separator + time+".PNG");
				devicePicfos.write(pkgbuf);
				devicePicfos.close();
				screenswich=false;
			}
			Message msgpic = new Message();
			msgpic.what = mtype;
			this.m_handlerActivity.sendMessage(msgpic);
			break;
		}
		case Commond.REC_VIDEO_TRNS:
			frames.add(pkgbuf);
			screenresp=pkgbuf;
			m_handlerActivity.sendMessage(new Message());
			Utils.log(1, "TAG", "DI:Commond.REC_VIDEO_TRNS");
			break;
		case Commond.DISCONNECT_CMD: {
			// A device-side disconnect is handled like a local one: SendCmd closes the connection,
			// and the UI gets NET_DISCONNECT.
			setCmd(Commond.DISCONNECT);
			Message messageDisConnect = new Message();
            messageDisConnect.what = Commond.NET_DISCONNECT;
			m_handlerActivity.sendMessage(messageDisConnect);
			break;
		}
		case Commond.VIDEO_TRNS_HEAD: {
			Message message0 = new Message();
			message0.what = mtype;
			message0.obj=new String(pkgbuf);
			this.m_handlerActivity.sendMessage(message0);
			Utils.log(1, "TAG", "DI:Commond.VIDEO_TRNS_HEAD");
			break;
		}
		default:
			break;
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDevicePass() {
		return devicePass;
	}

	public void setDevicePass(String devicePass) {
		this.devicePass = devicePass;
	}

	public String getDevicePic() {
		return devicePic;
	}

	public void setDevicePic(String devicePic) {
		this.devicePic = devicePic;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public FileOutputStream getDevicePicfos() {
		return devicePicfos;
	}

	public void setDevicePicfos(FileOutputStream devicePicfos) {
		this.devicePicfos = devicePicfos;
	}

	public boolean isEncryptCardable() {
		return encryptCardable;
	}

	public void setEncryptCardable(boolean encryptCardable) {
		this.encryptCardable = encryptCardable;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Handler getM_handlerActivity() {
		return m_handlerActivity;
	}

	public void setM_handlerActivity(Handler m_handlerActivity) {
		this.m_handlerActivity = m_handlerActivity;
	}

	public void setImageLiveType(int type) {
		this.imageLiveType = type;
	}

	public int getImageLiveType() {
		return imageLiveType;
	}

	public int getImageRecType() {
		return imageRecType;
	}

	public void setCmd(int cmd) {
		// cmd is stored before the notify, and SendCmd checks cmd before it waits, so a command
		// set while the thread is busy still runs.
		this.cmd = cmd;
		synchronized(cmdLock){
			cmdLock.notify();
		}
	}

	/**
	 * The notify wakes a waiting SendCmd so it can see bAlive false, leave its loop and run its
	 * cleanup.
	 */
	public void setThreadInterrupt() {
		sendThread.setAlive(false);
		synchronized(cmdLock){
			cmdLock.notify();
		}
	}

	/**
	 * Runs the pending cmd, waiting on cmdLock while there is none, then sets cmd back to NO_CMD
	 * unless a new one was set meanwhile.
	 */
	public class SendCmd extends Thread {
		CmdLock cmdLock;
		DeviceInfo ipc;
		boolean bAlive;
		SendCmd(DeviceInfo ipc,CmdLock cmdLock) {
			this.ipc = ipc;
			this.bAlive = true;
			this.cmdLock=cmdLock;
		}

		public void setAlive(boolean bAlive) {
			this.bAlive = bAlive;
		}

		@Override
		public void run() {
			// Each pass waits, takes the current command, runs it, then clears it.
			while (bAlive) {// 总控制标志
				synchronized(cmdLock){
					try {
						// A command set before this wait (while starting or running the last one) runs at once.
						if (cmd == Commond.NO_CMD && bAlive)
							cmdLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Snapshot, so the later compare can tell whether setCmd stored a new command
				// while this one ran.
				int pending = cmd;
				if (pending != Commond.NO_CMD) {
					switch (pending) {
					case Commond.CONNECT:// 登录操作
						// The local index shadows the field until setIndex stores it.
						int index = NetCore.NMConnect(getDeviceId(), ipc);
						if (index < 0) {// 登录失败
							setStatus(Commond.LOGIN_STATUS_OFFLINE);
							setIndex(-1);
							break;
						}
						setIndex(index);
						// Sends the password login. Status changes only when the LOGIN_CMD reply
						// reaches callBack.
						String strPsw = Commond.LOGIN_CMD_BODY(getDevicePass());
						int ret = NetCore.NMSendCmd(index, Commond.LOGIN_CMD,
								strPsw, strPsw.length());
						if (ret < 0) {
							stopHeartThread();
							NetCore.NMDisConnect(getIndex());
							setStatus(Commond.LOGIN_STATUS_OFFLINE);
							setIndex(-1);
							break;
						}
					
						break;
					case Commond.DISCONNECT:// 失去连接操作
						stopHeartThread();
						NetCore.NMDisConnect(getIndex());
						// A wrong-password or busy status survives the disconnect, so it can still
						// be read after the connection closes.
						if (status != Commond.LOGIN_STATUS_PSWERR&&status!=Commond.LOGIN_STATUS_BUSY) {
							setStatus(Commond.LOGIN_STATUS_OFFLINE);
						}
						setIndex(-1);
						break;
					default:
						break;
					}
					// Clears cmd only if it still holds the command just run. For example, a
					// DISCONNECT stored during a CONNECT stays in place and runs on the next pass
					// without waiting.
					synchronized(cmdLock){
						if (cmd == pending)
							cmd = Commond.NO_CMD;
					}
				}
			}
			// Reached after setThreadInterrupt: stops the heartbeat and closes the connection
			// whatever the last command was.
			stopHeartThread();
			NetCore.NMDisConnect(getIndex());
			setStatus(Commond.LOGIN_STATUS_OFFLINE);
			setIndex(-1);
		}
	}

	/**
	 * count rises by one for each hello sent and goes back to 0 when callBack receives HELLO_CMD.
	 * It therefore counts hellos without a reply.
	 */
	public class HeartThread extends Thread {
		private String hello = "hello";
		private int count;
		private boolean bLive;

		HeartThread() {
			init();
		}

		public void init() {
			setCount(0);
			setAlive(true);
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setAlive(boolean bLive) {
			this.bLive = bLive;
		}

		@Override
		public void run() {
			Utils.log(1, "devinfo", deviceId
					+ "----------------------heartThread is start ");
			int ret = 1;
			while (bLive) {
				lock.lock();
				ret = NetCore.NMSendCmd(getIndex(), Commond.HELLO_CMD,
						hello, hello.length());
				if (ret >= 0) {
					count++;
				} 
				lock.unlock();
				// Either 11 unanswered hellos, about 11 seconds, or a failed send ends the
				// connection and this thread.
				if (count > HEART_TIMEOUT || ret < 0) {
					setCmd(Commond.DISCONNECT);
					// NET_DISCONNECT is posted only when no device is selected or the selected
					// entry in MainActivity.list is this device.
					if (Utils.workDev == Utils.NO_DEV
							|| MainActivity.list.get(Utils.workDev)
									.getDeviceId().equals(deviceId)) {
						Message message = new Message();
						message.what = Commond.NET_DISCONNECT;
						m_handlerActivity.sendMessage(message);
					}
					bLive = false;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Utils.log(1, "devinfo", deviceId
					+ "----------------------heartThread is finish ");
		}
	}

	// A stopped thread may still be in its sleep, so bLive also counts as ended.
	public synchronized void startHeartThread() {
		// Without a connection index there is nothing to send hellos on.
		if (getIndex() < 0)
			return;
		if (heartThread == null || !heartThread.isAlive() || !heartThread.bLive) {
			heartThread = new HeartThread();
			heartThread.start();
		}
	}

	public synchronized void stopHeartThread() {
		// Only clears the flag; the thread ends after its current sleep and send.
		if (heartThread != null)
			heartThread.setAlive(false);
	}

	/**
	 * Pairs a packet with a MediaCodec.BufferInfo (offset 0, size = length), plus a type: live,
	 * recorded, or 0 for audio.
	 */
	public class Frame {
		Frame(int frame_type, byte[] pkgbuf, int length, long presentationTimeUs,
				int flags) {
			super();
			frameHeader.set(0, length, presentationTimeUs, flags);
			setFrameBuffer(pkgbuf);
			setFrame_type(frame_type);
		}

		private MediaCodec.BufferInfo frameHeader = new MediaCodec.BufferInfo();
		private byte[] frameBuffer;
		private int frame_type;

		public MediaCodec.BufferInfo getFrameHeader() {
			return frameHeader;
		}

		public byte[] getFrameBuffer() {
			return frameBuffer;
		}

		public void setFrameBuffer(byte[] frameBuffer) {
			this.frameBuffer = frameBuffer;
		}

		public int getFrame_type() {
			return frame_type;
		}

		public void setFrame_type(int frame_type) {
			this.frame_type = frame_type;
		}
	}
	/**
	 * Shows a warning only when the active network is connected and is not Wi-Fi. No network or a
	 * Wi-Fi network shows nothing.
	 */
	public  void getnetstatus(Context context){
		ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni =cm.getActiveNetworkInfo();
		if(ni==null||!ni.isConnectedOrConnecting())
		 {

		 }
		 else{
			 switch (ni.getType()) {
				case ConnectivityManager.TYPE_WIFI:

					break;
				default:
					al=new MyAlertDialog(context, context.getResources().getString(R.string.net_alert), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
					// Replaces the default dismiss on the No button. myonlick then closes both the
					// dialog and the activity.
					al.setNoClickListener(new myonlick(context));
					al.show();
					break;
                }
		}
	}
	/**
	 * Arms screenswich so the next current-picture reply is also saved as a screenshot.
	 */
	public void ScreenOpen(){
		screenswich=true;
	}
	/**
	 * Writes the raw bytes of the last video packet to filePath and posts -4 on success. The
	 * stream is closed in finally even if the write fails.
	 */
	public void ScreenHot(View v,String filePath){
		try {
			devicePicfos = new FileOutputStream(filePath);
			devicePicfos.write(screenresp);
			Message msg=new Message(); 
			msg.what=-4; 
			m_handlerActivity.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { devicePicfos.close(); } catch (Exception e) { }
		}
	}
	/**
	 * Dialog from the latest getnetstatus call, which myonlick dismisses.
	 */
	MyAlertDialog al;

	/**
	 * The context must be an Activity, because onClick casts it in order to finish it.
	 */
	class myonlick implements View.OnClickListener{
		Context context ;
		public myonlick(Context context) {
			this.context=context;
		}
		@Override
		public void onClick(View v) {
			((Activity)context).finish();
			al.getDialog().dismiss();
		}
	}

}
