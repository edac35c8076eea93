/*
 * Reads a stream URL from one of two top-level JSON arrays, chosen by which public method is
 * called.
 */
package com.altator.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveParser
{
	private final String TRANSTV = "transtv";
	private final String TRANS7 = "trans7";
	private final String URL = "url";
	private JSONObject mJSONResult;
	
	public LiveParser(byte[] data) throws Exception
	{
		mJSONResult = new JSONObject(new String(data));
	}
	
	public String parseTrans7() throws Exception
	{
		String url = "";
		if (!mJSONResult.isNull(TRANS7))
		{
			JSONArray jArray = mJSONResult.getJSONArray(TRANS7);
			int count = jArray.length();
			// Only the first two entries are examined, and a later entry with a url overrides an
			// earlier one. [{url:a},{url:b},{url:c}] returns b, [{url:a},{}] returns a, and an
			// empty or missing array returns "".
			if (count > 2)count = 2;
			for (int i=0;i<count;i++)
			{
				JSONObject jTemp = jArray.getJSONObject(i);
				if (!jTemp.isNull(URL)) url = jTemp.getString(URL); 
			}
			return url;
		}
		return url;
	}
	
	public String parseTransTV() throws Exception
	{
		String url = "";
		if (!mJSONResult.isNull(TRANSTV))
		{
			JSONArray jArray = mJSONResult.getJSONArray(TRANSTV);
			int count = jArray.length();
			if (count > 2)count = 2;
			for (int i=0;i<count;i++)
			{
				JSONObject jTemp = jArray.getJSONObject(i);
				if (!jTemp.isNull(URL)) url = jTemp.getString(URL); 
			}
			return url;
		}
		return url;
	}
}
