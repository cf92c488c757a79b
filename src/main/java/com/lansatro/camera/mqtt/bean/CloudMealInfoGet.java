/*
 * Request message whose cmd, method and msgid start as "getcamerainfo", "request" and "0"; data,
 * srctopic and desttopic stay null until set. The nested DataBean carries a camera id and a
 * querryid.
 */
package com.lansatro.camera.mqtt.bean;

public class CloudMealInfoGet {

    /**
     * These defaults are plain initializers, so each setter can overwrite them and a new instance
     * needs only data and the two topics set.
     */
    private String cmd = "getcamerainfo";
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
     * Both fields are plain Strings with no checks; either may be left null.
     */
    public static class DataBean {

        private String cameraid;
        private String querryid;

        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }

        public String getQuerryid() {
            return querryid;
        }

        public void setQuerryid(String querryid) {
            this.querryid = querryid;
        }
    }
}
