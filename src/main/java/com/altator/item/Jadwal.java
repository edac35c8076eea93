package com.altator.item;

import java.util.ArrayList;

/**
 * One day's schedule of one station. Fields start non-null, so a day without programmes gives an
 * empty list.
 */
public class Jadwal
{
	private String date;
	private String channel;
	private ArrayList<JadwalItem> listItem;
	
	public Jadwal()
	{
		this.date = "";
		this.channel = "";
		this.listItem = new ArrayList<JadwalItem>();
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}
	
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	
	public void setListItem(ArrayList<JadwalItem> listItem)
	{
		this.listItem = listItem;
	}
	
	public ArrayList<JadwalItem> getListItem()
	{
		return this.listItem;
	}
}
