/*
 * Shared network constants: codes for an unknown failure and for no connection, a retry count of
 * zero used by RespCallback, and three timeout values.
 */
package com.prirara.api;

public class ApiConstants {

    public static final int CODE_UNKNOWN = -100000000;

    public static final int CODE_NET_UNCONNECTED = -1;

    /**
     * With zero, RespCallback reports the first failure at once and never retries.
     */
    public static final int REQUEST_RETRIES = 0;

    public static final int TIMEOUT_CONNECTION = 5;

    public static final int TIMEOUT_READ = 30;

    public static final int TIMEOUT_WRITE = 30;

}
