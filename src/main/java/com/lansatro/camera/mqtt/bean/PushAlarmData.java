/*
 * Serializable alarm record of a device id, two int type codes and an alarm time kept as an
 * unparsed String, with plain getters and setters and a toString labelled Data.
 */
package com.lansatro.camera.mqtt.bean;

import java.io.Serializable;

public class PushAlarmData implements Serializable{

	/**
	 * Fixed stream version; changing it breaks deserialization of previously stored instances.
	 */
	private static final long serialVersionUID = 1107259091L;

	private String deviceid;
	private int maintype;
	private String alarmtime;
	private int childtype;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getMaintype() {
		return maintype;
	}

	public void setMaintype(int maintype) {
		this.maintype = maintype;
	}

	public String getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public int getChildtype() {
		return childtype;
	}

	public void setChildtype(int childtype) {
		this.childtype = childtype;
	}

	@Override
	public String toString() {
		return "Data [deviceid = " + deviceid + ", maintype = " + maintype + ", alarmtime = " + alarmtime + ", childtype = " + childtype + "]";
	}
}
