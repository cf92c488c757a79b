/*
 * Request message whose cmd, method and msgid start as "getpayplaninfolist", "request" and "0";
 * data and both topics stay null until set.
 */
package com.lansatro.camera.mqtt.bean;

public class CloudMealListInfoGet {

    /**
     * Field-level defaults, each overwritable by its setter; the shape matches CloudMealInfoGet
     * apart from the cmd value and a DataBean without querryid.
     */
    private String cmd = "getpayplaninfolist";
    private String method = "request";
    private String msgid = "0";

    private DataBean data;
    private String srctopic;
    private String desttopic;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSrctopic() {
        return srctopic;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    public String getDesttopic() {
        return desttopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    /**
     * Static nested class holding only cameraid, which stays null until set.
     */
    public static class DataBean {
        private String cameraid;
        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }
    }
}
