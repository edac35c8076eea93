package com.altator.http;

import android.content.Intent;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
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
	 * Sends the content ("a=1&b=2", each value URL-encoded) as form fields.
	 */
	private byte[] doPost(){
		try {
			ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
			for( String pair : to.getContent().split("&") ){
				int eq = pair.indexOf('=');
				if( eq > 0 )
					fields.add( new BasicNameValuePair( pair.substring(0, eq), URLDecoder.decode( pair.substring(eq + 1), "UTF-8" ) ) );
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity( fields, "UTF-8" );
			if( to.getContentType() != null )
				entity.setContentType( to.getContentType() );
			HttpPost post = new HttpPost( to.getUrl() );
			post.setEntity( entity );
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute( post );
			return EntityUtils.toByteArray( response.getEntity() );
		} catch (Exception e) {
			return null;
		}
	}
}
