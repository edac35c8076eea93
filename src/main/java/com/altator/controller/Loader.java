/*
 * Turns each content request into a broadcast intent aimed at URLConnectionReceiver, which queues
 * it for background fetching. Each load method only builds a URL and hands it to doLoad, which
 * sends a GET carrying the caller id and an encoded credential; post sends a POST with a body
 * instead. The caller id given at construction is attached to every request this instance sends.
 */
package com.altator.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.altator.http.URLConnectionReceiver;

public class Loader {
	
	private Context 				context;
	public static final int		mIntCompressed = 1;
	private final String 		mStrDomain = "http://api.videoportal.example";
		
	private String callerId;
	private String auth;
	
	public Loader( Context pContext, String ID ){		
		context = pContext;
		callerId = ID;				
		final String user = "android";	    
	    final String pass = "YOUR_API_PASSWORD";   
	    final String concat = user + ':' + pass;
	    // Base64 of user:pass; the DEFAULT flag ends the encoded string with a line break, which
	    // HttpClientGet strips before setting the header.
	    auth = Base64.encodeToString(concat.getBytes(), Base64.DEFAULT);
	}	
	
	public void loadJadwal( String tvChannel, String date ){
		final String url = 
				"http://android.newsportal.example/videostream/schedule.php?date=" + date + "&tv=" + tvChannel;
		doLoad( url );
	}
	
	public void loadData() {
		final String url = 
				"http://api.videoportal.example/category?list=kanal";
		doLoad( url );
	}
	
	public void loadLive( String stream ) {
		final String url = 
				"http://api.videoportal.example/live?stream=" + stream;
		doLoad( url );
	}	
	
	public void loadCategory() {
		final String url = 
				mStrDomain + "/category?list=kanal";
		doLoad( url );
	}

	public void loadRecently( String kanal, int page ) {
		final String url = 
				mStrDomain + "/video/recently?limit=10&kanal="+kanal+"&page=" + page;
		doLoad( url );
	}
	
	public void loadSpecial( int page ) {
		final String url = 
				mStrDomain + "/video/special?limit=10&page=" + page;
		doLoad( url );
	}

	public void loadSearch(String query, int page) {
		final String url =
				mStrDomain + "/video/search?q=" + query + "&limit=10&page=" + page;
		doLoad( url );
	}
	
	/**
	 * Takes a complete URL from the caller and sends it unchanged with the same GET extras.
	 */
	public void loadVideo( String url ) {
		doLoad(url);
	}
	
	public void loadComment( String idVideo, String idKanal ) {
		final String url = 
				"http://comment.videoportal.example/?idnews=" + idVideo + "&idkanal=" + idKanal;
		doLoad( url );
	}
	
	/**
	 * The second argument picks the endpoint by exact string match; unlike doLoad, no
	 * Authorization extra is attached.
	 */
	public void post( String strContent, String dStrID ){
		String URL = "";
		if ( dStrID.equals("Signing In...") ) 
			 URL = "http://android.newsportal.example/detikid/detikid.php";
		else if ( dStrID.equals("SEND_COMMENTS") ) 
			 URL = "http://android.newsportal.example/videostream/insert_comment.php";
		Intent i = new Intent( context, URLConnectionReceiver.class );
		i.putExtra( "callerId", 	 	callerId );
		i.putExtra( "url", 		 	    URL );				
		i.putExtra( "method", 		 	"POST" );
		i.putExtra( "content", 	 	    strContent );
		
		context.sendBroadcast( i );
	}
	
	/**
	 * These extra keys must match the names URLConnectionReceiver reads, and it drops intents that
	 * have no url.
	 */
	private void doLoad( String url ){
		Intent i = new Intent( context, URLConnectionReceiver.class );
		i.putExtra( "url", 		 	  	url );		
		i.putExtra( "method", 		 	"GET" );		
		i.putExtra( "callerId", 	 	callerId );
		i.putExtra( "Authorization", 	auth );
		
		context.sendBroadcast( i );
	}
}
