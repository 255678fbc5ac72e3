/*
 * Checked exception that lets callers tell username or password failures apart from other errors;
 * its four constructors pass message and cause straight to Exception.
 */
package com.solrotia.android.communicator.util;

/**
 * Denotes an exception specific to username and/or password failures.
 */
public class UsernamePasswordException extends Exception {
  public UsernamePasswordException() {
    super();
  }

  public UsernamePasswordException(String detailMessage) {
    super(detailMessage);
  }

  public UsernamePasswordException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public UsernamePasswordException(Throwable throwable) {
    super(throwable);
  }
}
