/*
 * Kinds of tracking hits; TrackingRequest names the kind when a hit fails.
 */
package com.tradplus.ads.common.event;

public class BaseEvent {
    public enum Name {
        REQ_REQUEST,
        IMPRESSION_REQUEST,
        CLICK_REQUEST,
        VIDEOFIN_REQUEST
    }
}
