/*
 * Sends GET and POST requests through one shared Apache HttpClient on a shared cached thread pool,
 * then posts each outcome to its handler on the main looper. get and post only build the request.
 * send runs it on a pool thread, reads the whole body into memory, and calls onSuccess for a 2xx
 * status or fail for anything else. fail also takes any IOException or RuntimeException thrown
 * while executing or reading. The pool and client are static, so all instances share their
 * connections, while each instance has its own main-looper Handler.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.common.httpclient.handler.HttpResponseHandler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request off the main thread and answers its handler on the main looper.
 */
public class AsyncHttpClient extends BaseHttpClient {
	/**
	 * A cached pool has no thread limit, so every queued request gets a thread at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT_MS = 20000;
	private static final DefaultHttpClient CLIENT = newClient();

	private static DefaultHttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		// At most 64 open connections in all and 16 to any one route; the thread-safe manager lets
		// the pool threads share them.
		ConnManagerParams.setMaxTotalConnections(params, 64);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(16));
		SchemeRegistry schemes = new SchemeRegistry();
		// Only plain http on port 80 is registered, so an https URL throws inside execute and ends
		// in onFailure.
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void get(String url, HttpResponseHandler handler) {
		send(new HttpGet(url), handler);
	}

	@Override
	public void post(Context context, String url, HttpEntity entity, String contentType,
			HttpResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// A null contentType sets no explicit header here.
		if (contentType != null) {
			post.setHeader("Content-Type", contentType);
		}
		send(post, handler);
	}

	private void send(final HttpUriRequest request, final HttpResponseHandler handler) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = CLIENT.execute(request);
					final int status = response.getStatusLine().getStatusCode();
					final Header[] headers = response.getAllHeaders();
					HttpEntity entity = response.getEntity();
					// A response without an entity is passed on as an empty array, not null.
					// Reading the entity to its end on the pool thread also releases its
					// connection.
					final byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
					// Only 200 to 299 count as success; for example, 304 and 404 both go to
					// onFailure with an HttpResponseException that carries the status and the
					// body.
					if (status >= 200 && status < 300) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onSuccess(status, headers, body);
							}
						});
					} else {
						fail(new HttpResponseException(status, response.getStatusLine().getReasonPhrase()), body, handler);
					}
				} catch (IOException e) {
					// Transport errors are posted with a null body, unlike a non-2xx status, so
					// onFailure must accept body == null.
					fail(e, null, handler);
				} catch (RuntimeException e) {
					fail(e, null, handler);
				}
			}
		});
	}

	private void fail(final Throwable error, final byte[] body, final HttpResponseHandler handler) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onFailure(error, body);
			}
		});
	}
}
