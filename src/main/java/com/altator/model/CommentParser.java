/*
 * Turns a JSON comment feed into a list of CommentItem. parse walks the top-level data array,
 * builds each comment with parseComment and adds its replies from childs.data to mListReply.
 * Replies are read one level deep only. A missing data key gives an empty list.
 */
package com.altator.model;

import com.altator.item.CommentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser
{
	private final String DATA = "data";
	private final String ID = "id";
	private final String FROM = "from";
	private final String NAME = "name";
	private final String PROFILE_IMAGE = "profile_image";
	private final String CONTENT = "content";
	private final String DATE = "date";
	private final String CHILDS = "childs";
	
	private JSONObject mJSONResult;
	
	public CommentParser(byte[] data) throws Exception
	{
		mJSONResult = new JSONObject(new String(data));
	}
	
	public ArrayList<CommentItem> parse() throws Exception
	{
		ArrayList<CommentItem> list = new ArrayList<CommentItem>();
		if (!mJSONResult.isNull(DATA))
		{
			JSONArray array = mJSONResult.getJSONArray(DATA);
			int count = array.length();
			for (int i=0;i<count;i++)
			{
				JSONObject temp = array.getJSONObject(i);
				CommentItem result = parseComment(temp);
				// A comment without childs, or whose childs has no data array, keeps an empty
				// reply list.
				if (!temp.isNull(CHILDS)) 
				{
					JSONObject data = temp.getJSONObject(CHILDS);
					if (!data.isNull(DATA))
					{
						JSONArray childs = data.getJSONArray(DATA);
						int child_count = childs.length();
						for (int x=0;x<child_count;x++)
						{
							JSONObject child_temp = childs.getJSONObject(x);
							result.mListReply.add(parseComment(child_temp));
						}
					}
				}
				list.add(result);
			}
			return list;
		}
		else return list;
	}
	
	private CommentItem parseComment(JSONObject obj)
	{
		CommentItem item = new CommentItem();
		// A failure part-way keeps the fields read so far and leaves "" in the rest, so one bad
		// field does not abort the list.
		try
		{
			if (!obj.isNull(ID)) item.mStrID = obj.getString(ID);
			if (!obj.isNull(CONTENT))item.mStrContent = obj.getString(CONTENT);
			if (!obj.isNull(FROM))
			{
				JSONObject temp = obj.getJSONObject(FROM);
				if (!temp.isNull(NAME)) item.mStrName = temp.getString(NAME);
				if (!temp.isNull(PROFILE_IMAGE)) item.mStrImg = temp.getString(PROFILE_IMAGE);
			}
			// Keeps only the text before the first plus sign, so "10:00:00+0700" becomes
			// "10:00:00".
			if (!obj.isNull(DATE)) item.mStrDate = obj.getString(DATE).split("\\+")[0];
		}
		catch (Exception e) {}
		return item;
	}
}
