package com.altator.item;

/**
 * One programme of a day's schedule. Both fields default to "".
 */
public class JadwalItem
{
	private String time;
	private String title;
	
	public JadwalItem()
	{
		this.time = "";
		this.title = "";
	}
	
	public void setTime(String time)
	{
		this.time = time;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTime()
	{
		return this.time;
	}
	
	public String getTitle()
	{
		return this.title;
	}
}
