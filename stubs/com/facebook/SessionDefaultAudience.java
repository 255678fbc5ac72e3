package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x SessionDefaultAudience.
 */
public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
