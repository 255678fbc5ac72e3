/*
 * Shortens a URL with one HTTPS GET to the bit.ly v3 shorten endpoint and returns the data.url
 * field of its JSON reply. The constructor reads the login and API key from resources once, and
 * shorten reuses them for every call. Inside shorten, the query is built, the status must be 200
 * and a body must be present, then the body is read in full and parsed. A non-200 status or
 * missing body surfaces as IOException, and unparsable or incomplete JSON surfaces as
 * JSONException.
 */
package com.solrotia.android.communicator.util;

import android.content.Context;
import android.content.res.Resources;

import com.solrotia.android.communicator.ResourceIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link UrlShortener Url Shortener} service interface which shortens
 * using the bit.ly hosted url shortener service.
 */
public final class BitlyUrlShortener implements UrlShortener {
  final public String bitlyUsername, bitlyApiKey;

  public BitlyUrlShortener(Context ctx) {
    Resources resources = ctx.getResources();

    this.bitlyUsername = resources.getString(ResourceIds._BITLY_USERNAME);
    this.bitlyApiKey = resources.getString(ResourceIds._BITLY_APIKEY);
  }

  /**
   * Calls the bitly service to shorten the supplied longUrl
   *
   * @param longUrl the url to shorten
   * @return the shortened url
   */
  @Override
  public final String shorten(String longUrl) throws IOException, JSONException {
    // longUrl is UTF-8 form-encoded so its own ?, & and = characters stay inside the single
    // longUrl parameter. For example, "a b&c" is sent as "a+b%26c".
    String sBitlyUrl = "https://api.bitly.com/v3/shorten?login="+this.bitlyUsername+"&apiKey="+this.bitlyApiKey+"&format=json&longUrl="+ URLEncoder.encode(longUrl, "UTF-8");

    HttpClient httpClient = new DefaultHttpClient();
    HttpGet bitlyHttpGet = new HttpGet(sBitlyUrl);
    HttpResponse bitlyHttpResponse = httpClient.execute(bitlyHttpGet);
    int iResponseCode = bitlyHttpResponse.getStatusLine().getStatusCode();
    if (iResponseCode == HttpStatus.SC_OK) { //if the call returns a status code of 200 (OK) - continue on
      HttpEntity bitlyHttpEntity = bitlyHttpResponse.getEntity();
      if (bitlyHttpEntity != null) {
        InputStream inputStream = bitlyHttpEntity.getContent();
        // readLine strips line breaks, so the body is rejoined without them; the JSON parser does
        // not need them.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer strBuff = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
          strBuff.append(line);
        }
        String sSrvResponse = strBuff.toString();

        JSONObject srvResponseJson = new JSONObject(sSrvResponse);
        // The reply must look like {"data":{"url":...}}; if either key is missing, JSONException
        // is thrown rather than null being returned.
        return srvResponseJson.getJSONObject("data").getString("url");

      }
      else {
        throw new IOException("BitlyAO.shorten, empty JSON response");
      }
    }
    else {
      throw new IOException("BitlyAO.shorten REMOTE FAIL, non 200 response code");
    }
  }
}
