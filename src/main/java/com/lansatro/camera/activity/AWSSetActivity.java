/*
 * Reads and changes three groups of device settings over a NetCore session: the accesskey,
 * accesskeyid, nodename and region fields, nine MQTT connection fields, and an alarm time.
 * onCreate picks the DeviceInfo named by the "position" extra and hands it the handler. It then
 * starts three get threads that send text commands with codes 762, 1106 and 1110; the handler
 * parses each reply with CmdUtil.GET_CMD_RESULT and copies the keys it knows into the EditTexts.
 * Each confirm button starts a set thread that builds its command text from the fields, and a
 * reply containing status "0" closes the screen.
 */
package com.lansaTro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONObject;

public class AWSSetActivity extends Activity implements View.OnClickListener {
	String TAG = AWSSetActivity.class.getSimpleName();

	/**
	 * Index into MainActivity.list, taken from the "position" extra; it is 0 when the extra is
	 * absent.
	 */
	private int position;
	/**
	 * Wait dialog shown in onCreate; it is dismissed by the -1 message or on disconnect.
	 */
	private Dialog wait;
	/**
	 * Session index from the device, passed to every NMSendCmd and NMDisConnect call made by the
	 * worker threads.
	 */
	private int index;
	private DeviceInfo device;

	EditText et_accesskey, et_accesskeyid, et_nodename, et_region;
	EditText servaddr,port,clinetId,keepAlive,cleanenable,willFlag,username,passwd,topic, alarmtime;
	Button ensureBtn, ensureBtn2,ensureBtn3;
	/**
	 * Created with the activity on the main thread, so the setText and Toast calls below run on
	 * the UI thread while the worker threads only send commands. Messages sent with
	 * sendEmptyMessage carry a null obj, which casts to a null result; only the reply cases read
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("StringFormatInvalid")
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into RTMPSetActivity.Handler");
			String result = (String) msg.obj;
			JSONObject js;
			switch (msg.what) {
			case Commond.NET_DISCONNECT:
				// Connection lost: closes the screen and its wait dialog without waiting for pending
				// replies.
				Toast.makeText(AWSSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				if (wait != null)
					wait.dismiss();
				finish();
				return;
			// -1 comes from the 6000 ms timer in onCreate and from the 762 branch. It only
			// dismisses the wait dialog and leaves the screen open.
			case -1:
				if (wait != null)
					wait.dismiss();
				break;
			case 764:
			case 1108:
			case 1112:
				// reply to any set command
				if (result.contains("var status=\"0\"")) {
					Toast.makeText(AWSSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					ensureBtn.setClickable(true);
					ensureBtn.setEnabled(true);
					Utils.log(4, TAG, "fail  :" + result);
					Toast.makeText(AWSSetActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
				}
				break;
			case 762:
				// The -1 message is queued rather than handled inline, so the dialog goes away
				// after this message has filled the fields.
				sendEmptyMessage(-1);
				try {
					// If parsing or a getString throws, the stack is logged. Fields set before the
					// failure keep their new text, and the ones after it are skipped.
					js = CmdUtil.GET_CMD_RESULT(result);
					Log.i("==>", "=============js2=" + js.names());
					// A key the reply lacks leaves its field as it is.
					if (js.has("accesskey")) {
						String accesskey = js.getString("accesskey");
						et_accesskey.setText(accesskey);
					}
					if (js.has("accesskeyid")) {
						String accesskeyid = js.getString("accesskeyid");
						et_accesskeyid.setText(accesskeyid);
					}
					if (js.has("nodename")) {
						String nodename = js.getString("nodename");
						et_nodename.setText(nodename);
					}
					if (js.has("region")) {
						String region = js.getString("region");
						et_region.setText(region);
					}
				} catch (Exception e) {
					Utils.log(4, TAG, "js get error");
					for (int j = 0; j < e.getStackTrace().length; j++) {
						Utils.log(4, TAG, " " + e.getStackTrace()[j]);
					}
				}
				break;
			// Unlike 762, this branch posts no -1, so the wait dialog goes away only through the
			// 762 reply or the 6 s timer. The "clinetId" key is matched exactly as spelled.
			case 1106:
				 try {
					 js = CmdUtil.GET_CMD_RESULT(result);
					 Log.i("==>", "=============js3="+js.names());

					 if (js.has("servaddr")) {
						 String servaddrs = js.getString("servaddr");
						 servaddr.setText(servaddrs);
					 }
					 if (js.has("port")) {
						 String ports = js.getString("port");
						 port.setText(ports);
					 }
					 if (js.has("clinetId")) {
						 String clinetIds = js.getString("clinetId");
						 clinetId.setText(clinetIds);
					 }
					 if (js.has("keepAlive")) {
						 String keepAlives = js.getString("keepAlive");
						 keepAlive.setText(keepAlives);
					 }
					 if (js.has("cleanenable")) {
						 String cleanenables = js.getString("cleanenable");
						 cleanenable.setText(cleanenables);
					 }
					 if (js.has("willFlag")) {
						 String willFlags = js.getString("willFlag");
						 willFlag.setText(willFlags);
					 }
					 if (js.has("username")) {
						 String usernames = js.getString("username");
						 username.setText(usernames);
					 }
					 if (js.has("passwd")) {
						 String passwds = js.getString("passwd");
						 passwd.setText(passwds);
					 }
					 if (js.has("topic")) {
						 String topics = js.getString("topic");
						 topic.setText(topics);
					 }


				 } catch (Exception e) {
				 Utils.log(4, TAG, "js get error");
				 for (int j = 0; j < e.getStackTrace().length; j++) {
				 Utils.log(4, TAG, " " + e.getStackTrace()[j]);
				 }
				 }

				 break;
			// The alarm-time reply: only the "alarmtime" key is read.
			case 1110:
				try {

					js = CmdUtil.GET_CMD_RESULT(result);
					Log.i("==>", "=============js4="+js.toString());

					if (js.has("alarmtime")) {
						String alarmtimes = js.getString("alarmtime");
						alarmtime.setText(alarmtimes);
					}

				} catch (Exception e) {
					Utils.log(4, TAG, "js get error");
					for (int j = 0; j < e.getStackTrace().length; j++) {
						Utils.log(4, TAG, " " + e.getStackTrace()[j]);
					}
				}

				break;
			}

		}
	};

	/**
	 * init binds the views before any reply can call setText on them. The handler is handed to the
	 * device, and index is read, before the get threads start, because those threads send with
	 * index.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aws);
		init();
		// A list position past the end makes List.get throw, and onCreate fails.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		// The three gets run on separate threads, so their replies can arrive in any order. Each
		// reply fills only its own group of fields.
		new getThread().start();
		new getThread2().start();
		new getThread3().start();
		wait = Utils.showWaitPopupWindow(this);
		// Fallback: if no 762 reply comes within 6000 ms, the -1 message dismisses the dialog
		// anyway.
		handler.sendEmptyMessageDelayed(-1, 6000);
	}

	/**
	 * The four AWS fields are bound, in order, to the views et_ip_address, et_subnet_mask,
	 * et_gateway and et_pdns. Click listeners are set on the three confirm buttons only.
	 */
	void init() {
		et_accesskey = (EditText) findViewById(R.id.et_ip_address);
		et_accesskeyid = (EditText) findViewById(R.id.et_subnet_mask);
		et_nodename = (EditText) findViewById(R.id.et_gateway);
		et_region = (EditText) findViewById(R.id.et_pdns);

		servaddr = (EditText) findViewById(R.id.servaddr);
		port = (EditText) findViewById(R.id.port);
		clinetId = (EditText) findViewById(R.id.clinetId);
		keepAlive = (EditText) findViewById(R.id.keepAlive);
		cleanenable = (EditText) findViewById(R.id.cleanenable);
		willFlag = (EditText) findViewById(R.id.willFlag);
		username = (EditText) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.passwd);
		alarmtime = (EditText) findViewById(R.id.alarmtime);
		topic = (EditText) findViewById(R.id.topic);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		ensureBtn2 = (Button) findViewById(R.id.ensureBtn2);
		ensureBtn3 = (Button) findViewById(R.id.ensureBtn3);

		ensureBtn.setOnClickListener(this);
		ensureBtn2.setOnClickListener(this);
		ensureBtn3.setOnClickListener(this);
	}

	/**
	 * setDisable and setEnable touch only the four AWS fields; the MQTT and alarm-time fields keep
	 * their state.
	 */
	private void setDisable() {
		et_accesskey.setEnabled(false);
		et_accesskeyid.setEnabled(false);
		et_nodename.setEnabled(false);
		et_region.setEnabled(false);
	}

	private void setEnable() {
		et_accesskey.setEnabled(true);
		et_accesskeyid.setEnabled(true);
		et_nodename.setEnabled(true);
		et_region.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			// All four AWS fields must be non-empty before the 764 command goes out. Otherwise a
			// toast asks for input and nothing is sent.
			if ((et_accesskey.getText().length() > 0)&&(et_accesskeyid.getText().length() > 0)&&
					(et_nodename.getText().length() > 0)&&(et_region.getText().length() > 0)) {
				Utils.log(1, TAG, "=============ensureBtn");
				new setThread().start();
			} else {
				Toast.makeText(this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG).show();
			}
			break;
		// The MQTT and alarm-time buttons send without any check. An empty field leaves two spaces
		// in a row, e.g. "-port  -clinetId".
		case R.id.ensureBtn2:
			Utils.log(1, TAG, "=============ensureBtn2");
			new setThread2().start();
			break;
		case R.id.ensureBtn3:
			Utils.log(1, TAG, "=============ensureBtn3");
			new setThread3().start();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}

	/**
	 * Joins fixed flags and values with single spaces, e.g. ("k", "id", "n", "r") gives "netcfg
	 * -act set -accesskey k -accesskeyid id -nodename n -region r". Values go in unquoted, so a
	 * value that holds a space becomes extra tokens.
	 */
	public String SET_AWS_CMD_BODY(String accessKey, String accessKeyId, String nodeName, String region) {
		StringBuilder str = new StringBuilder();
		str.append("netcfg -act set");
		str.append(" ");
		str.append("-accesskey");
		str.append(" ");
		str.append(accessKey);
		str.append(" ");
		str.append("-accesskeyid");
		str.append(" ");
		str.append(accessKeyId);
		str.append(" ");
		str.append("-nodename");
		str.append(" ");
		str.append(nodeName);
		str.append(" ");
		str.append("-region");
		str.append(" ");
		str.append(region);
		return str.toString();
	}

	/**
	 * For "30" this gives "alarmtimecmd -act set -alarmtime 30", 35 chars, which is the length
	 * setThread3 passes along with it.
	 */
	public String SET_ALARMTIME_INFO(String alarmtimes) {
		StringBuilder str = new StringBuilder();
		str.append("alarmtimecmd -act set");
		str.append(" ");
		str.append("-alarmtime");
		str.append(" ");
		str.append(alarmtimes);
		return str.toString();
	}

	/**
	 * Follows the pattern of SET_AWS_CMD_BODY, with nine flag/value pairs in a fixed order from
	 * servaddr to topic. Every value, passwd included, goes into the text as typed.
	 */
	public String SET_MQTT_INFO(String servaddr, String port, String clinetId, String keepAlive, String cleanenable, String willFlag, String username, String passwd, String topic) {
		StringBuilder str = new StringBuilder();
		str.append("mqttcmd -act set");
		str.append(" ");
		str.append("-servaddr");
		str.append(" ");
		str.append(servaddr);
		str.append(" ");
		str.append("-port");
		str.append(" ");
		str.append(port);
		str.append(" ");
		str.append("-clinetId");
		str.append(" ");
		str.append(clinetId);
		str.append(" ");
		str.append("-keepAlive");
		str.append(" ");
		str.append(keepAlive);
		str.append(" ");
		str.append("-cleanenable");
		str.append(" ");
		str.append(cleanenable);
		str.append(" ");
		str.append("-willFlag");
		str.append(" ");
		str.append(willFlag);
		str.append(" ");
		str.append("-username");
		str.append(" ");
		str.append(username);
		str.append(" ");
		str.append("-passwd");
		str.append(" ");
		str.append(passwd);
		str.append(" ");
		str.append("-topic");
		str.append(" ");
		str.append(topic);
		return str.toString();
	}

	/**
	 * Reads the whole file at path in 1024-byte chunks until read returns -1, then returns all the
	 * bytes. An empty file gives a zero-length array, and a missing file makes the FileInputStream
	 * constructor throw.
	 */
	public static byte[] readStream(String path) throws Exception {

		FileInputStream fs = new FileInputStream(path);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = fs.read(buffer)) != -1) {
			outStream.write(buffer, 0, len); // 将数据写入字节数组输出流中。

		}

		outStream.close();
		fs.close();
		return outStream.toByteArray();

	}

	/**
	 * Sends the AWS set command, code 764, off the UI thread. The body is built twice from the
	 * current field text, once as the text and once for its char count. A negative return drops
	 * the session; this thread posts nothing to the handler itself.
	 */
	class setThread extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 764,
					SET_AWS_CMD_BODY(et_accesskey.getText() + "", et_accesskeyid.getText() + "", et_nodename.getText() + "", et_region.getText() + ""),
					SET_AWS_CMD_BODY(et_accesskey.getText() + "", et_accesskeyid.getText() + "", et_nodename.getText() + "", et_region.getText() + "").length());

			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set dhcp cmd fail");
				return;
			}
		}
	}

	/**
	 * Like setThread, but for the MQTT fields with code 1108; its reply goes to the shared
	 * 764/1108/1112 case.
	 */
	class setThread2 extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 1108,
					SET_MQTT_INFO(servaddr.getText() + "", port.getText() + "", clinetId.getText() + "", keepAlive.getText() + "",
							cleanenable.getText() + "", willFlag.getText() + "", username.getText() + "", passwd.getText() + "", topic.getText() + ""),
					SET_MQTT_INFO(servaddr.getText() + "", port.getText() + "", clinetId.getText() + "", keepAlive.getText() + "", cleanenable.getText() + "", willFlag.getText() + "", username.getText() + "", passwd.getText() + "",
							topic.getText() + "").length());

			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set dhcp cmd fail");
				return;
			}
		}
	}

	/**
	 * Sends the fixed get body with code 762, the code whose handler case fills the four AWS
	 * fields. A negative return drops the session.
	 */
	class getThread extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 762, GET_AWS_CMD_BODY(), GET_AWS_CMD_BODY().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get dhcp cmd fail");
				return;
			}
		}
	}

	/**
	 * Code 1106, the code whose handler case fills the MQTT fields.
	 */
	class getThread2 extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 1106, GET_MQTT_INFO(), GET_MQTT_INFO().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get dhcp cmd fail");
				return;
			}
		}
	}

	/**
	 * Code 1112, carrying the alarm-time set body.
	 */
	class setThread3 extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 1112,
					SET_ALARMTIME_INFO(alarmtime.getText() + ""), SET_ALARMTIME_INFO(alarmtime.getText() + "").length());

			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set dhcp cmd fail");
				return;
			}
		}
	}
	/**
	 * The get bodies are fixed strings that take no arguments. Each is built twice per send, once
	 * for the text and once for its length.
	 */
	public String GET_AWS_CMD_BODY() {
		StringBuilder str = new StringBuilder();
		str.append("netcfg -act get");
		return str.toString();
	}

	public String GET_MQTT_INFO() {
		StringBuilder str = new StringBuilder();
		str.append("mqttcmd -act get");
		return str.toString();
	}

	public String GET_ALARMTIME_INFO() {
		StringBuilder str = new StringBuilder();
		str.append("alarmtimecmd -act get");
		return str.toString();
	}

	/**
	 * Code 1110; the handler reads only alarmtime from its reply.
	 */
	class getThread3 extends Thread {
		@Override
		public void run() {
			int ret = 0;
			ret = NetCore.NMSendCmd(index, 1110, GET_ALARMTIME_INFO(), GET_ALARMTIME_INFO().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get dhcp cmd fail");
				return;
			}
		}
	}

}
