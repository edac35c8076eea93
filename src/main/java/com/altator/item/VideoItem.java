/*
 * Holds one video's listing fields. The strings start empty and the hit count starts at zero, so
 * unset fields are never null.
 */
package com.altator.item;

public class VideoItem
{
	public String mStrUrl;
	public String mStrImg;
	public String mStrID;
	public String mStrTitle;
	public String mStrProgram;
	public String mStrIDComment;
	public String mStrSynopsis;
	public int mIntHits;
	
	public VideoItem()
	{
		mStrUrl = "";
		mStrImg = "";
		mStrID = "";
		mStrTitle = "";
		mStrProgram = "";
		mStrIDComment = "";
		mStrSynopsis = "";
		mIntHits = 0;
	}
}
