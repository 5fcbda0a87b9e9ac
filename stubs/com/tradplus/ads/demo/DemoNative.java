/*
 * Stand-in for an ad network's native adapter (an ad service, not rebuilt here): loads as
 * DemoBanner does.
 */
package com.tradplus.ads.demo;

public class DemoNative extends DemoBanner {
}
