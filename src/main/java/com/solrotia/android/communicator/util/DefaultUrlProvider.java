/*
 * Shortens one URL per call by POSTing {"longUrl": ...} as JSON and returning the "id" field of
 * the reply. Network, status and parsing failures are all thrown, and ConvioEvent.updateUrls
 * catches them to fall back to long links.
 */
package com.solrotia.android.communicator.util;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link UrlShortener Url Shortener} service interface which shortens
 * using Google's url shortener service, with the skin's Google API key.
 */
public final class DefaultUrlProvider implements UrlShortener {

  @Override
  public final String shorten(String longUrl) throws IOException, JSONException {
    // The API key is URL-encoded so that characters such as + or & in it cannot break the query
    // string.
    HttpPost googlHttpPost = new HttpPost("https://www.googleapis.com/urlshortener/v1/url?key="
        + URLEncoder.encode(Skin.getGoogleApiKey(), "UTF-8"));
    googlHttpPost.setHeader("Content-Type", "application/json");
    // The long URL travels inside a JSON string, so its own ? and & need no further escaping.
    googlHttpPost.setEntity(new StringEntity(new JSONObject().put("longUrl", longUrl).toString(), "UTF-8"));
    HttpResponse googlHttpResponse = new DefaultHttpClient().execute(googlHttpPost);
    // Any status other than 200, or a 200 without a body, becomes an IOException.
    if (googlHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK || googlHttpResponse.getEntity() == null) {
      throw new IOException("DefaultUrlProvider.shorten REMOTE FAIL, non 200 response code");
    }
    // Expects {"id": <short url>, "longUrl": ...}.
    return new JSONObject(EntityUtils.toString(googlHttpResponse.getEntity())).getString("id");
  }
}
