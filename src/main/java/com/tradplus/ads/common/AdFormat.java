/*
 * Formats a TradPlusView can take; a new view starts as BANNER.
 */
package com.tradplus.ads.common;

/**
 * A NATIVE view waits for an ad size before it loads.
 */
public enum AdFormat {
    BANNER,
    NATIVE
}
