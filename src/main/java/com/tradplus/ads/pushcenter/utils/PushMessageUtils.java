/*
 * Pairs event kinds with short string values read through getValue; constant names and values
 * differ, e.g. EV_CONFIRM_USER_IS_VIEW_AD has "ready".
 */
package com.tradplus.ads.pushcenter.utils;

public class PushMessageUtils {
    public enum PushStatus {
        EV_SHOW_AD("show"),
        EV_CONFIRM_USER_IS_VIEW_AD("ready");

        private final String value;

        PushStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
