/*
 * Serializable message envelope pairing a Linkpoint payload with routing and status fields: a
 * message id, source and destination topics, a method, a long status code and a command. It can be
 * filled through the full constructor or built empty and set field by field; no field is checked.
 */
package com.lansatro.camera.mqtt;

import java.io.Serializable;

public class LinkPointListBean implements Serializable{

    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1537122356L;

    public LinkPointListBean() {
    }

    /**
     * Stores each argument as given, with data kept by reference.
     */
    public LinkPointListBean(Linkpoint data, String msgid, String srctopic, String method, String desttopic, long statuscode, String cmd) {
        this.data = data;
        this.msgid = msgid;
        this.srctopic = srctopic;
        this.method = method;
        this.desttopic = desttopic;
        this.statuscode = statuscode;
        this.cmd = cmd;
    }

    private Linkpoint data;

    private String msgid;

    private String srctopic;

    private String method;

    private String desttopic;

    private long statuscode;

    private String cmd;

    public Linkpoint getData() {
        return data;
    }

    public void setData(Linkpoint data) {
        this.data = data;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getSrctopic() {
        return srctopic;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDesttopic() {
        return desttopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    public long getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(long statuscode) {
        this.statuscode = statuscode;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Labels its output ExampleBean rather than the class name, and prints data through
     * Linkpoint's own toString.
     */
    @Override
    public String toString() {
        return "ExampleBean [data = " + data + ", msgid = " + msgid + ", srctopic = " + srctopic + ", method = " + method + ", desttopic = " + desttopic + ", statuscode = " + statuscode + ", cmd = " + cmd + "]";
    }
}
