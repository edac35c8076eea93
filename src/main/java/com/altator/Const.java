/*
 * Holds the string and number constants shared across the app: the preferences file and its keys,
 * the database name, version and table, the broadcast actions passed to Loader, progress texts,
 * and intent extra keys. CommentActivity uses mStrPref, LOADING, GET_COMMENTS, SEND_COMMENTS and
 * the ID, NAME, COMMENT_ID and URL extras, and Database uses the mStrDB group.
 */
package com.altator;

public interface Const {
	
	public static final int DEVICE_ID = 4;
	
	/**
	 * Name of the SharedPreferences file that CommentActivity opens and passes to DetikID.
	 */
	public static final String mStrPref = 		"Settings";
	public static final String mStrKeyword = 	"Keyword";
	public static final String mStrValue = 		"Value";
	public static final String mStrQuality = 	"Quality";
	public static final String mStrSpecial = 	"Special Show";
	public static final String CHANNEL_TAG = 	"CHANNEL_TAG";
	public static final String CHANNEL_NAME = 	"CHANNEL_NAME";
	public static final String CHANNEL_TRANSTV = 	"transtv";
	public static final String CHANNEL_TRANS7 = 	"trans7";

	public static final String HLS = 			"hls";
	public static final String RTSP = 			"rtsp";
	
	public static final String HIGH = 			"high";
	public static final String LOW = 			"low";
	
	/**
	 * The file name, version and table used by Database; raising mIntDBVersion makes onUpgrade
	 * drop and recreate the table.
	 */
	public static final String mStrDB = 		"Main_DB";
	public static final int mIntDBVersion = 1;
	public static final String mStrTableHistory = "History";
	
	public static final String COUNT = 			"count";
	public static final String PROGRAM = 		"program";
	public static final String SYNOPSIS = 		"synopsis";
	public static final String HITS = 			"hits";
	public static final String IMG = 			"img";
	public static final String MODE_VIDEO = 	"video";
	public static final String MODE_HISTORY = 	"history";
	public static final String MODE_SEARCH = 	"search";
	public static final String MAX_PAGE =		"max_page";

	public static final String GET_JADWAL = 	"GET_JADWAL";
	public static final String GET_RECENT = 	"GET_RECENT";
	public static final String GET_DETAIL = 	"GET_DETAIL";
	public static final String GET_ADS = 		"GET_ADS";
	public static final String GET_LIVE = 		"GET_LIVE";
	/**
	 * Each serves both as the Loader request kind and as the IntentFilter action that
	 * CommentActivity listens on.
	 */
	public static final String GET_COMMENTS =	"GET_COMMENTS";
	public static final String SEND_COMMENTS =	"SEND_COMMENTS";
	public static final String GET_CHANNEL = 	"GET_CHANNEL";
	
	public static final String SignIn = 		"Signing In...";
	public static final String Buffering = 		"Buffering";
	/**
	 * Message shown in the progress dialogs while a request is pending.
	 */
	public static final String LOADING = 		"Loading...";
	
	public static final String PAGE = 			"page";
	public static final String MODE = 			"mode";
	
	public static final String CacheDir = 		"mytrans";
	
	public static final String DetikId = 		"username";
	public static final String DetikEmail = 	"email";
	public static final String DetikPassword = 	"password";
	
	public static final String DeleteCache = 	"Removing cache";
	public static final String Delete =			"Delete";
	/**
	 * Intent extra keys that CommentActivity.settings reads for the video to comment on.
	 */
	public static final String COMMENT_ID = 	"comment_id";
	
	public static final String ID = 			"id";
	public static final String NAME = 			"name";
	public static final String URL = 			"url";
	
	public static final String ID_ADMOB = 		"ADMOB_PUBLISHER_ID";
}
