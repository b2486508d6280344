// Stand-in for the shared library's behaviour tracker settings: what a tracker of one type reports as.
package com.tds.common.tracker;

import android.content.Context;

public class TdsTrackerConfig {
    final int trackerType;
    final String clientId;
    final String endPoint;
    final String projectName;
    final String logStore;
    final String sdkVersionName;

    private TdsTrackerConfig(Builder builder) {
        trackerType = builder.trackerType;
        clientId = builder.clientId;
        endPoint = builder.endPoint;
        projectName = builder.projectName;
        logStore = builder.logStore;
        sdkVersionName = builder.sdkVersionName + " (" + builder.sdkVersion + ")";
    }

    public static class Builder {
        private int trackerType;
        private String clientId;
        private String endPoint;
        private String projectName;
        private String logStore;
        private int sdkVersion;
        private String sdkVersionName;

        public Builder withTrackerType(int trackerType) {
            this.trackerType = trackerType;
            return this;
        }

        /** The access key pair signs uploads; the stand-in uploads nothing, so it is not kept. */
        public Builder withAccessKeyId(String accessKeyId) {
            return this;
        }

        public Builder withAccessKeySecret(String accessKeySecret) {
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withEndPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public Builder withProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public Builder withLogStore(String logStore) {
            this.logStore = logStore;
            return this;
        }

        public Builder withSdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder withSdkVersionName(String sdkVersionName) {
            this.sdkVersionName = sdkVersionName;
            return this;
        }

        public TdsTrackerConfig build(Context context) {
            return new TdsTrackerConfig(this);
        }
    }
}
