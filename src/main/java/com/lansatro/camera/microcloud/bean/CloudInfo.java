/*
 * Carries a single DataBean through one get/set pair; nothing is created on construction, so
 * getData returns null until setData is called.
 */
package com.lansatro.camera.microcloud.bean;

public class CloudInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested static record of three int fields and three String fields, each reachable only
     * through a plain getter and setter that store and return the value unchanged with no range or
     * null checks, so the ints read 0 and the Strings null until set.
     */
    public static class DataBean {
        private int sec;
        private int mode;
        private int plan;
        private String accountName;
        private String azureKey;
        private String ser;

        public int getSec() {
            return sec;
        }

        public void setSec(int sec) {
            this.sec = sec;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getPlan() {
            return plan;
        }

        public void setPlan(int plan) {
            this.plan = plan;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAzureKey() {
            return azureKey;
        }

        public void setAzureKey(String azureKey) {
            this.azureKey = azureKey;
        }

        public String getSer() {
            return ser;
        }

        public void setSer(String ser) {
            this.ser = ser;
        }
    }
}
