/*
 * Throws a NullPointerException without a message when the given object is null.
 */
package com.tradplus.ads.common;

public class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
