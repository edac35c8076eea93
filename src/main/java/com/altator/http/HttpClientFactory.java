/*
 * Lazily builds one shared HttpClient whose connection manager is thread-safe, so concurrent
 * request threads can reuse it.
 */
package com.altator.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

	private static DefaultHttpClient client;

	public static synchronized DefaultHttpClient getThreadSafeClient() {

		if (client != null)
			return client;

		// This first client only lends its default params and scheme registry to the real one
		// built below.
		client = new DefaultHttpClient();
		final ClientConnectionManager mgr = client.getConnectionManager();

		final HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);

		return client;
	}
}
