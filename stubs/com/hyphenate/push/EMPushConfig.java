// A small stand-in for the chat SDK (com.hyphenate), written for this app: push settings. It only
// holds the values the app sets; no push service is contacted.
package com.hyphenate.push;

import android.content.Context;

public class EMPushConfig {

    private boolean vivoPush;
    private String miAppId;
    private String miAppKey;

    private EMPushConfig() {
    }

    public static class Builder {
        private boolean vivoPush;
        private String miAppId;
        private String miAppKey;

        /**
         * The context is ignored here, while the SDK builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder enableVivoPush() {
            vivoPush = true;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }

        public EMPushConfig build() {
            EMPushConfig config = new EMPushConfig();
            config.vivoPush = vivoPush;
            config.miAppId = miAppId;
            config.miAppKey = miAppKey;
            return config;
        }
    }
}
