package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x FacebookException (the SDK can't be had here).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
