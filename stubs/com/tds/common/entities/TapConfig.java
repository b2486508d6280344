// Replacement for the shared library's SDK configuration: the game's client and its region.
package com.tds.common.entities;

public class TapConfig {
    public static final int REGION_CN = 0;
    public static final int REGION_GLOBAL = 1;

    public final String clientId;
    public final String clientToken;
    public final int regionType;

    private TapConfig(String clientId, String clientToken, int regionType) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.regionType = regionType;
    }

    public static class Builder {
        private String clientId;
        private String clientToken;
        private int regionType = REGION_CN;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(clientId, clientToken, regionType);
        }
    }
}
