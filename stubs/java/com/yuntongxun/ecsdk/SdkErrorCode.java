// Stand-in for the cloud communications SDK's error codes (not served by any registry);
// written from this app's calls. The values other than 200 are this stand-in's own.
package com.yuntongxun.ecsdk;

public final class SdkErrorCode {

    /** The request succeeded. */
    public static final int REQUEST_SUCCESS = 200;

    /** The same account signed in elsewhere and this session was ended. */
    public static final int SOFTWARE_KICKED_OFF = 520001;

    /** The connection to the service could not be made. */
    public static final int CONNECT_FAILED = 520002;

    /** Login parameters missing or invalid, or the SDK not initialized. */
    public static final int INVALID_PARAMS = 520003;

    private SdkErrorCode() {
    }
}
