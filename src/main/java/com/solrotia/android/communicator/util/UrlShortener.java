package com.solrotia.android.communicator.util;

import java.io.IOException;

import org.json.JSONException;

/**
 * Basic Url Shortener interface which will allow for multiple implementations.
 */
public interface UrlShortener {
  /**
   * Shortens the given url.
   *
   * @param longUrl the url to shorten
   * @return the shortened url
   */
  String shorten(String longUrl) throws IOException, JSONException;
}
