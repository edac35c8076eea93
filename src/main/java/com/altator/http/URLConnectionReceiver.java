/*
 * Receives request broadcasts, copies their extras into a ThreadPoolObject and queues it on
 * URLConnector as a POST or a GET. Missing int extras become 0 and a missing save flag becomes
 * false.
 */
package com.altator.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class URLConnectionReceiver extends BroadcastReceiver{
	private URLConnector urlConn;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if( bundle==null )
			return;
		
		ThreadPoolObject to = new ThreadPoolObject();
		to.setContext( context );
		to.setCallerId( bundle.getString( "callerId" ) );
		to.setActionId( bundle.getInt( "actionId" ) );
		to.setUrl( bundle.getString( "url" ) );
		to.setMethod( bundle.getString( "method" ) );
		to.setPage( bundle.getInt( "page" ) );
		to.setSave( bundle.getBoolean( "save", false ) );
		to.setID( bundle.getString( "mode" ) );
		to.setAuthentication( bundle.getString( "Authorization" ) );
		if (bundle.getString( "content" )!=null)	to.setContent( bundle.getString( "content" ) );
		if (bundle.getByteArray( "file" )!=null)	to.setFile( bundle.getByteArray( "file" ) );
		if (bundle.getString( "contentType" )!=null)	to.setContentType( bundle.getString( "contentType" ) );		

		// Intents without a url are dropped here, after the object has been built.
		if( bundle!=null && bundle.getString("url")!=null ){				
			try {		
				urlConn = URLConnector.getInstance();				
				// If getMethod() returns null, the resulting NullPointerException is caught and
				// the request is not queued.
				if( to.getMethod().equals("POST") )
					urlConn.doPost( to );
				else
					urlConn.doGet( to );	//load								
			} catch (NullPointerException e) {
				// requests without a method are ignored
			}
		}
	}
	
}
