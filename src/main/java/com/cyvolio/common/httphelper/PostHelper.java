/*
 * Sends one blocking multipart form POST built from a map of text fields and a map of files.
 * execute checks its arguments, buildEntity assembles the body, and the outcome is kept for the
 * getters. On failure the response is null and the caught exception is stored. As in the GET
 * helper, the exception field is never cleared, so a non-null response is the success signal.
 */
package com.cyvolio.common.httphelper;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostHelper {
    private HttpResponse mResponse = null;

    private Exception mException = null;

    /**
     * @param url URL of http post method
     * @param fb input file body map
     * @param sb input string body map
     */
    public void execute(String url, Map<String, File> fb,
            Map<String, String> sb) {
        // Missing arguments throw before any network work starts; empty maps are accepted and
        // produce a body with no parts of that kind.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null!");
        }

        if (fb == null) {
            throw new IllegalArgumentException("fb is null!");
        }

        if (sb == null) {
            throw new IllegalArgumentException("sb is null!");
        }

        // Building the entity inside the try means an encoding failure is recorded in mException
        // instead of reaching the caller.
        try {
            HttpPost post = new HttpPost(url);
            HttpEntity entity = buildEntity(fb, sb);
            post.setEntity(entity);
            HttpClient client = new DefaultHttpClient();
            mResponse = client.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            mResponse = null;
        }
    }

    private HttpEntity buildEntity(Map<String, File> fb,
            Map<String, String> sb) throws UnsupportedEncodingException {
        MultipartEntity me = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        // Text fields go in before files, each encoded as UTF-8; within each map, parts follow the
        // map's iteration order.
        Iterator<Map.Entry<String, String>> iterator = sb.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String val = entry.getValue();

            StringBody stringBody = new StringBody(val,
                    Charset.forName("UTF-8"));
            me.addPart(key, stringBody);
        }

        Iterator<Map.Entry<String, File>> fileIterator = fb.entrySet().iterator();
        while (fileIterator.hasNext()) {
            Map.Entry<String, File> entry = fileIterator.next();
            String key = entry.getKey();
            File val = entry.getValue();

            // FileBody reads the file when the entity is written during client.execute, so an
            // unreadable file fails there and is caught by execute.
            FileBody fileBody = new FileBody(val);

            me.addPart(key, fileBody);
        }

        return me;
    }

    /**
     * @return the response of http post
     */
    public HttpResponse getResponse() {
        return mResponse;
    }

    /**
     * @return the exception of http post
     */
    public Exception getException() {
        return mException;
    }
}
