/*
 * Holds only the HTTP status of an error answer, such as 404.
 */
package com.tradplus.ads.volley;

public class NetworkResponse {
    public final int statusCode;

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
