/*
 * Stand-in for android.net.http.AndroidHttpClient, which left the SDK (android-all 35 lacks it): the
 * members StatManager calls, handing the request on to Apache httpclient.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient mClient;

	private AndroidHttpClient(String userAgent) {
		mClient = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
