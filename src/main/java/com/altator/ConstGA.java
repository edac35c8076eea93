/*
 * Names for analytics screens and events; CommentActivity joins GA_COMMENT, GA_SEND and GA_REPLY
 * with the title, ids and "/" to form screen names and event actions.
 */
package com.altator;

public interface ConstGA {
	
	public static final String GA_MAINACTIVITY = "Home";
	public static final String GA_VIDEOS = "Videos";
	public static final String GA_VOD = "VOD";
	public static final String GA_LIVE = "Live_";
	public static final String GA_JADWAL = "Jadwal_";
	public static final String GA_SETTINGS = "Settings";
	public static final String GA_HISTORY = "History";
	public static final String GA_SEARCH = "Search";
	public static final String GA_VIDEO_DETAIL = "Video_Detail";
	public static final String GA_COMMENT = "Comment";
	public static final String GA_SEND = "Send";
	public static final String GA_REPLY = "Reply";
	public static final String GA_NEXT = "next";
	public static final String GA_PREV = "prev";
	public static final String GA_ADS = "Banner";
	public static final String GA_SHARE_VIDEO = "Share";
	
	public static final String mStrLoginDetikID = "Login detikID";
	
}
