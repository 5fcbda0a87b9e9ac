/*
 * Reasons a load can fail, handed to the app's listener and to the controller.
 */
package com.tradplus.ads.mobileads;

public enum TradPlusErrorCode {
    NO_FILL,
    WARMUP,
    UNSPECIFIED,
    NO_CONNECTION,
    SERVER_ERROR,
    NO_CONFIG,
    FREQUENCY_LIMITED,
    NOTHING
}
