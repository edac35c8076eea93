/*
 * Parses a JSON response into a list of ChannelItem, one per object in the "result" array, copying
 * categories_id and categories_name when they are present.
 */
package com.altator.model;

import com.altator.item.ChannelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelParser
{
	private final String RESULT = "result";
	private final String ID = "categories_id";
	private final String NAME = "categories_name";
	private JSONObject mJSONResult;
	
	public ChannelParser(byte[] data) throws Exception
	{
		// The bytes are decoded with the platform default charset, and malformed JSON throws here.
		mJSONResult = new JSONObject(new String(data));
	}

	public ArrayList<ChannelItem> parse() throws Exception
	{
		ArrayList<ChannelItem> item = new ArrayList<ChannelItem>();
		// A missing or null result key yields an empty list rather than an error.
		if (!mJSONResult.isNull(RESULT))
		{
			JSONArray jArray = mJSONResult.getJSONArray(RESULT);
			int count = jArray.length();
			for (int i = 0; i< count; i++)
			{
				ChannelItem data = new ChannelItem();
				JSONObject temp = jArray.getJSONObject(i);
				if (!temp.isNull(ID)) data.mStrID = temp.getString(ID);
				if (!temp.isNull(NAME)) data.mStrName = temp.getString(NAME);
				item.add(data);
			}
			return item;
		}
		else return item;
	}
}
