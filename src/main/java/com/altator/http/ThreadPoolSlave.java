package com.altator.http;

import android.content.Intent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request on its own thread and broadcasts the body to the caller as the byte[] extra
 * "HTTP_RESPONSE", null when the request failed.
 */
public class ThreadPoolSlave extends Thread {
	private URLConnector conn;
	private ThreadPoolObject to;

	public ThreadPoolSlave( ThreadPoolObject to ){
		super();
		this.to = to;
		conn = URLConnector.getInstance();
		this.start();
	}

	@Override
	public void run() {
		conn.addRunThread();
		byte[] data = null;
		if( to.getMethod().equals("POST") ){
			data = doPost();
		}else{
			HttpClientGet get = new HttpClientGet();
			if( get.connect( to.getUrl(), to.getAuthentication() ) )
				data = get.getByteData();
		}
		Intent i = new Intent( to.getCallerId() );
		i.putExtra( "HTTP_RESPONSE", data );
		to.getContext().sendBroadcast( i );
		conn.removeRunThread();
	}

	/**
	 * Sends the content as the form body as it is: the caller has already URL-encoded each value
	 * ("a=1&b=2").
	 */
	private byte[] doPost(){
		try {
			StringEntity entity = new StringEntity( to.getContent(), "UTF-8" );
			entity.setContentType( to.getContentType() != null ? to.getContentType() : "application/x-www-form-urlencoded" );
			HttpPost post = new HttpPost( to.getUrl() );
			post.setEntity( entity );
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute( post );
			return EntityUtils.toByteArray( response.getEntity() );
		} catch (Exception e) {
			return null;
		}
	}
}
