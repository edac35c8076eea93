/*
 * Holds a channel's id and name, both empty strings until a parser sets them.
 */
package com.altator.item;

public class ChannelItem
{
	public String mStrName;
	public String mStrID;
	
	public ChannelItem()
	{
		mStrName = "";
		mStrID = "";
	}
}
