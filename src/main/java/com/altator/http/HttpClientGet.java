/*
 * Performs one blocking HTTP GET through the shared client and buffers the whole response body in
 * memory, unzipping it when the server reports gzip. connect returns whether it finished and
 * stores the bytes for getByteData; disconnect aborts the current request, for example from
 * another thread.
 */
package com.altator.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientGet {

	private byte[] httpResult;
	private HttpRequestBase httpRequest;
	/**
	 * Two minutes, used for both the socket and the connect timeout.
	 */
	private int timeOut = 120000;
	private int length = 256;

	public byte[] getByteData() {
		return this.httpResult;
	}

	public boolean connect(String url, String auth) {
		// Cleared first so a failed call leaves getByteData returning null rather than an earlier
		// response.
		httpResult = null;
		boolean success = false;
		try {
			final HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
			httpRequest = new HttpGet(url);

			// These timeouts are set on the shared client's params, so they apply to every request
			// made through that client.
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeOut);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					timeOut);
			
			httpRequest.setHeader("User-Agent", "videostream/Android (videostream on Android)");
			httpRequest.setHeader("Accept", "text/plain,text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			if (auth != null)
				httpRequest.setHeader("Authorization", auth.replaceAll("\n", ""));

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			InputStream inStream = httpResponse.getEntity().getContent();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[length];

			Header[] header = httpResponse.getHeaders("content-encoding");
			// Only the first content-encoding header is checked, and it must be exactly "gzip";
			// any other value is copied raw.
			if (header != null && header.length > 0
					&& header[0].getValue().equals("gzip")) {

				int rd = 0;
				GZIPInputStream gz = new GZIPInputStream(inStream);

				while ((rd = gz.read(buf, 0, length)) != -1) {
					bos.write(buf, 0, rd);
				}

				gz.close();
			} else {
				int rd = 0;

				while ((rd = inStream.read(buf, 0, length)) != -1) {
					bos.write(buf, 0, rd);
				}
			}

			bos.flush();
			httpResult = bos.toByteArray();
			inStream.close();
			success = true;
		} catch (Exception e) {
			// any failure is reported as an unsuccessful connect
		}
		return success;
	}

	public void disconnect() {
		if (httpRequest != null)
			httpRequest.abort();
	}

}
