package com.solrotia.android.communicator.util;

/**
 * {@link UrlShortener Url Shortener} that makes no call: the links are given as they are.
 */
public final class DefaultUrlProvider implements UrlShortener {

  @Override
  public final String shorten(String longUrl) {
    return longUrl;
  }
}
