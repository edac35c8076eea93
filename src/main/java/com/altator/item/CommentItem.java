/*
 * Holds one comment with its author, content, image and date, plus its replies as a list of
 * CommentItem that starts empty.
 */
package com.altator.item;

import java.util.ArrayList;

public class CommentItem
{
	public String mStrID;
	public String mStrName;
	public String mStrContent;
	public String mStrImg;
	public String mStrDate;
	public ArrayList<CommentItem> mListReply;
	
	public CommentItem()
	{
		mStrID = "";
		mStrName = "";
		mStrContent = "";
		mStrImg = "";
		mStrDate = "";
		mListReply = new ArrayList<CommentItem>();
	}
}
