/*
 * Holds one advertisement's fields as plain strings: image URL, text, target URL, email, file URL
 * and msisdn. Every field starts as an empty string, so readers get "" rather than null for any
 * tag the response lacked.
 */
package com.altator.item;

public class AdsItem
{
	private String urlAdsImage;
	private String adsText;
	private String url;
	private String email;
	private String urlFile;
	private String msisdn;
	
	/**
	 * The empty defaults matter to AdsHandler, which builds each value by concatenating onto the
	 * current one.
	 */
	public AdsItem()
	{
		this.urlAdsImage = "";
		this.adsText = "";
		this.url = "";
		this.email = "";
		this.urlFile = "";
		this.msisdn = "";
	}
	
	public void setUrlAdsImage(String urlAds)
	{
		this.urlAdsImage = urlAds;
	}
	
	public void setAdsText(String adsText)
	{
		this.adsText = adsText;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setUrlFile(String urlFile)
	{
		this.urlFile = urlFile;
	}
	
	public void setMsisdn(String msisdn)
	{
		this.msisdn = msisdn;
	}
	
	public String getUrlAdsImage()
	{
		return this.urlAdsImage;
	}
	
	public String getAdsText()
	{
		return this.adsText;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	public String getUrlFile()
	{
		return this.urlFile;
	}
	
	public String getMsisdn()
	{
		return this.msisdn;
	}
}
