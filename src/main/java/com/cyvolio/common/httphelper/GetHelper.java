/*
 * Runs one blocking HTTP GET with a new Apache client and keeps the outcome for later reads
 * through the getters. On success the response is stored; on any failure the response is null and
 * the caught exception is stored.
 */
package com.cyvolio.common.httphelper;

import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetHelper {
    private HttpResponse mResponse = null;

    private Exception mException = null;

    /**
     * @param url URL of http get method
     */
    public void execute(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null!");
        }

        HttpGet req = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();

        try {
            mResponse = client.execute(req);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing resets mException on a later successful call, so a non-null response from
            // getResponse is what signals success.
            mException = e;
            mResponse = null;
        }
    }

    /**
     * @return the response of http get
     */
    public HttpResponse getResponse() {
        return mResponse;
    }

    /**
     * @return the exception of http get
     */
    public Exception getException() {
        return mException;
    }
}
