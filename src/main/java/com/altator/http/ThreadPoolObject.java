/*
 * Carries one request's settings. Each setter stores its value and each getter returns it, with no
 * checks, so nulls pass straight through. ThreadPoolSlave reads the method to choose POST or GET,
 * and the url, authentication, content and content type to build the request. It then uses
 * callerId as the action of its reply broadcast and the context to send it.
 */
package com.altator.http;

import android.content.Context;

/**
 * One request as URLConnectionReceiver fills it from the Loader's broadcast.
 */
public class ThreadPoolObject {
	private Context context;
	/**
	 * ThreadPoolSlave uses this as the broadcast action, so the caller's receiver must listen for
	 * exactly this string.
	 */
	private String callerId;
	private int actionId;
	private String url;
	/**
	 * ThreadPoolSlave compares this with "POST" and sends any other value as a GET, so it must be
	 * set before the slave runs.
	 */
	private String method;
	private int page;
	private boolean save;
	private String ID;
	/**
	 * Passed to HttpClientGet.connect on the GET path only; doPost does not read it.
	 */
	private String authentication;
	private String content;
	private byte[] file;
	/**
	 * When this is null, doPost sends application/x-www-form-urlencoded.
	 */
	private String contentType;

	public void setContext( Context context ){
		this.context = context;
	}

	public void setCallerId( String callerId ){
		this.callerId = callerId;
	}

	public void setActionId( int actionId ){
		this.actionId = actionId;
	}

	public void setUrl( String url ){
		this.url = url;
	}

	public void setMethod( String method ){
		this.method = method;
	}

	public void setPage( int page ){
		this.page = page;
	}

	public void setSave( boolean save ){
		this.save = save;
	}

	public void setID( String ID ){
		this.ID = ID;
	}

	public void setAuthentication( String authentication ){
		this.authentication = authentication;
	}

	public void setContent( String content ){
		this.content = content;
	}

	public void setFile( byte[] file ){
		this.file = file;
	}

	public void setContentType( String contentType ){
		this.contentType = contentType;
	}

	public Context getContext(){
		return context;
	}

	public String getCallerId(){
		return callerId;
	}

	public String getUrl(){
		return url;
	}

	public String getMethod(){
		return method;
	}

	public String getAuthentication(){
		return authentication;
	}

	public String getContent(){
		return content;
	}

	public String getContentType(){
		return contentType;
	}
}
