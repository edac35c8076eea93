/*
 * Holds a video's stream and web URLs, an adult flag and its related videos, all with non-null
 * defaults.
 */
package com.altator.item;

import java.util.ArrayList;

public class VideoDetailItem
{
	public String mStrVideoUrl;
	public String mStrWebUrl;
	public boolean mBoolAdult;
	public ArrayList<VideoItem> mVideoRelated;
	
	public VideoDetailItem()
	{
		mStrVideoUrl = "";
		mStrWebUrl = "";
		mBoolAdult = false;
		mVideoRelated = new ArrayList<VideoItem>();
	}
}
