// A small stand-in for the chat SDK (com.hyphenate), written for this app: the error codes that
// login, logout and the connection listener report. 2 and 301-303 are the values LoginAty switches
// on; the others are this stand-in's own, distinct so Tab2TestAty can switch on them.
package com.hyphenate;

public class EMError {

    public static final int NETWORK_ERROR = 2;

    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;

    public static final int USER_AUTHENTICATION_FAILED = 201;
    public static final int USER_NOT_FOUND = 202;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 203;
    public static final int USER_REMOVED = 204;

    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int SERVER_TIMEOUT = 301;
    public static final int SERVER_BUSY = 302;
    public static final int SERVER_UNKNOWN_ERROR = 303;
}
