/*
 * Response counterpart of the camera-info request, with the same cmd, method, msgid, srctopic and
 * desttopic fields plus status and statuscode; every top-level field is a String with no
 * initializer, so each reads null until set. Its DataBean holds the returned values, mixing
 * Strings, ints and one boolean, each behind a plain getter and setter with no checks.
 */
package com.lansatro.camera.mqtt.bean;

public class CloudMealInfoGetBack {

    private String cmd;
    private String method;
    private String msgid;

    private DataBean data;
    private String status;
    /**
     * statuscode is a String here, while LinkPointListBean holds its statuscode as a long, so code
     * reading both must convert between them.
     */
    private String statuscode;
    private String desttopic;
    private String srctopic;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getDesttopic() {
        return desttopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    public String getSrctopic() {
        return srctopic;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    /**
     * Static nested class, so it can be created without an enclosing response instance.
     */
    public static class DataBean {
        private String cameraid;
        private int paytype;
        /**
         * The only field with an explicit default: it reads -1 until set, so an unset value can be
         * told apart from an explicit 0.
         */
        private int payeffecttime = -1;
        /**
         * rectype, coverrectype, quality, deviceonline and devicemodel are ints defaulting to 0,
         * so an instance whose values were never set reads 0 for each, the same as a received 0.
         */
        private int rectype;
        private int coverrectype;
        private int quality;
        /**
         * These String fields, the password fields included, are stored and returned exactly as
         * given, with no format check or trimming.
         */
        private String publickey;
        private String accountname;
        private String endpointsuffix;
        private int deviceonline;
        private String devicename;
        private String p2ppasswd;
        private String deviceusername;
        private String deviceuserpasswd;
        private int devicemodel;
        /**
         * Its accessors are named isValiditystatus and setValiditystatus rather than after the
         * field, so tools that derive property names from accessors see validitystatus while tools
         * that read fields see cloudstoragevalidstate.
         */
        private boolean cloudstoragevalidstate;

        /**
         * Returns false until set, since the boolean field has no initializer.
         */
        public boolean isValiditystatus() {
            return cloudstoragevalidstate;
        }

        public void setValiditystatus(boolean cloudstoragevalidstate) {
            this.cloudstoragevalidstate = cloudstoragevalidstate;
        }

        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }

        public int getPaytype() {
            return paytype;
        }

        public void setPaytype(int paytype) {
            this.paytype = paytype;
        }

        public int getPayeffecttime() {
            return payeffecttime;
        }

        public void setPayeffecttime(int payeffecttime) {
            this.payeffecttime = payeffecttime;
        }

        public int getRectype() {
            return rectype;
        }

        public void setRectype(int rectype) {
            this.rectype = rectype;
        }

        public int getCoverrectype() {
            return coverrectype;
        }

        public void setCoverrectype(int coverrectype) {
            this.coverrectype = coverrectype;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public String getPublickey() {
            return publickey;
        }

        public void setPublickey(String publickey) {
            this.publickey = publickey;
        }

        public String getAccountname() {
            return accountname;
        }

        public void setAccountname(String accountname) {
            this.accountname = accountname;
        }

        public String getEndpointsuffix() {
            return endpointsuffix;
        }

        public void setEndpointsuffix(String endpointsuffix) {
            this.endpointsuffix = endpointsuffix;
        }

        public int getDeviceonline() {
            return deviceonline;
        }

        public void setDeviceonline(int deviceonline) {
            this.deviceonline = deviceonline;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getP2ppasswd() {
            return p2ppasswd;
        }

        public void setP2ppasswd(String p2ppasswd) {
            this.p2ppasswd = p2ppasswd;
        }

        public String getDeviceusername() {
            return deviceusername;
        }

        public void setDeviceusername(String deviceusername) {
            this.deviceusername = deviceusername;
        }

        public String getDeviceuserpasswd() {
            return deviceuserpasswd;
        }

        public void setDeviceuserpasswd(String deviceuserpasswd) {
            this.deviceuserpasswd = deviceuserpasswd;
        }

        public int getDevicemodel() {
            return devicemodel;
        }

        public void setDevicemodel(int devicemodel) {
            this.devicemodel = devicemodel;
        }
    }
}
