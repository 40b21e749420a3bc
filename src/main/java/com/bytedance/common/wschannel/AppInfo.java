/*
 * Holds a fixed set of app identifiers: fpid, aid, version and key. Instances come from the direct
 * constructor, a field-by-field copy constructor, or a fluent Builder whose builder() method
 * checks the values before constructing.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.utility.m;

@Deprecated
public class AppInfo {

    final int fpid;
    final int aid;
    final String appkey;
    final int appVersion;

    /**
     * Parameters take appVersion before appkey, unlike the field order.
     */
    public AppInfo(int fpid, int aid, int appVersion, String appkey) {
        this.fpid = fpid;
        this.aid = aid;
        this.appkey = appkey;
        this.appVersion = appVersion;
    }

    public AppInfo(AppInfo appInfo) {
        this.fpid = appInfo.fpid;
        this.aid = appInfo.aid;
        this.appkey = appInfo.appkey;
        this.appVersion = appInfo.appVersion;
    }

    public static class Builder {
        private int fpid;
        private int aid;
        private String appkey;
        private int appVersion;

        public static Builder create() {
            return new Builder();
        }

        public Builder setFPID(int fpid) {
            this.fpid = fpid;
            return this;
        }

        public Builder setAid(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppKey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        /**
         * Builder fields start at zero, so omitting setFPID or setAid fails here; appVersion is
         * never checked, so zero passes.
         */
        public AppInfo builder() {
            // Failures throw NullPointerException carrying the rule, e.g. fpid 0 yields "fpid <=
            // 0".
            if (fpid <= 0) throw new NullPointerException("fpid <= 0");
            if (aid <= 0) throw new NullPointerException("aid <= 0");
            if (m.a(appkey)) throw new NullPointerException("appkey is null");

            return new AppInfo(fpid, aid, appVersion, appkey);
        }
    }
}
