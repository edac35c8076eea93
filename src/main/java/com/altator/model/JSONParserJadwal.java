/*
 * Parses a schedule JSON object into a Jadwal inside the constructor. It reads the date and
 * station strings, then builds one JadwalItem per schedules_data entry with its start time and
 * program name. getJadwal returns the result built there.
 */
package com.altator.model;

import com.altator.item.Jadwal;
import com.altator.item.JadwalItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserJadwal
{
	private final String SCHEDULES_DATE = "schedules_date";
	private final String SCHEDULES_STATION = "schedules_station";
	private final String SCHEDULES_DATA = "schedules_data";
	private final String START_TIME = "start_time";
	private final String PROGRAMS_NAME = "programs_name";

	private Jadwal jadwal;

	public JSONParserJadwal(String data) throws JSONException
	{
	    jadwal = new Jadwal();
	    JSONObject obj = new JSONObject(data);
	    if(!obj.isNull(SCHEDULES_DATE))
	    {
	        jadwal.setDate(obj.getString(SCHEDULES_DATE));
	    }
	    if(!obj.isNull(SCHEDULES_STATION))
	    {
	        jadwal.setChannel(obj.getString(SCHEDULES_STATION));
	    }
	    // Unlike the two keys above, schedules_data is required: org.json throws JSONException if
	    // it is missing or is not an array.
	    JSONArray aObj = obj.getJSONArray(SCHEDULES_DATA);
	    // An empty array leaves setListItem uncalled, so the Jadwal keeps whatever list it started
	    // with.
	    if (aObj != null && aObj.length() > 0)
	    {
		   ArrayList<JadwalItem> lJItem = new ArrayList<JadwalItem>();
		   for (int i=0; i < aObj.length(); i++)
		   {
		      JSONObject jObj = aObj.getJSONObject(i);
		      JadwalItem jItem = new JadwalItem();
		      if(!jObj.isNull(START_TIME))
		      {
  		         jItem.setTime(jObj.getString(START_TIME));
		      }
		      if(!jObj.isNull(PROGRAMS_NAME))
		      {
  		         jItem.setTitle(jObj.getString(PROGRAMS_NAME));
		      }
		      lJItem.add(jItem);
		   }
		   jadwal.setListItem(lJItem);
	   }
	}

	public Jadwal getJadwal()
	{
	   return jadwal;
	}
}
