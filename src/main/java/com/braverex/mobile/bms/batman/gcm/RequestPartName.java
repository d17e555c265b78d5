package com.braverex.mobile.bms.batman.gcm;

/**
 * Define token name for request/response part. This is a part of application protocol.
 */
@SuppressWarnings("WeakerAccess")
public class RequestPartName {

    /**
     * Type of this message (command).
     */
    public static final String TYPE = "TYPE";

    // Extra of request.
    public static final String ID = "id";
    /**
     * These are case-sensitive wire names shared with the server. TYPE is upper case and the rest
     * are lower case, and renaming any of them breaks the protocol.
     */
    public static final String COMMAND_ID = "command_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    // Extra of response.
    public static final String STATUS = "status";
    public static final String RESULT = "result";
    public static final String FILE = "file";

}
