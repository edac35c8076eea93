/*
 * SAX handler that fills one AdsItem from an ad XML document. startElement raises a flag for a
 * recognised tag, characters appends text to the matching field while that flag is set, and
 * endElement lowers the flag again. getAdsData returns that same AdsItem, and its fields keep
 * growing if the handler parses more than one document.
 */
package com.altator.model;

import com.altator.item.AdsItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdsHandler extends DefaultHandler
{
    private final String IMAGE = "image";
    private final String TEXT = "text";
    private final String URL = "url";
    private final String EMAIL = "email";
    private final String URL_FILE = "urlfile";
    private final String MSISDN = "msisdn";
    
    private boolean isImage, isText, isUrl, isEmail, isUrlFile, isMsisdn;
    private AdsItem data;
    
    public AdsHandler()
    {
      data = new AdsItem();
    }
    
    /**
     * Matches on localName only. Any other tag sets no flag, so its text is dropped.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes)
        throws SAXException
    {
      if (localName.equals(IMAGE)) isImage = true;
      else if (localName.equals(TEXT)) isText = true;
      else if (localName.equals(URL)) isUrl = true;
      else if (localName.equals(EMAIL)) isEmail = true;
      else if (localName.equals(URL_FILE)) isUrlFile = true;
      else if (localName.equals(MSISDN)) isMsisdn = true;
    }
    
    public void characters(char[] ch, int start, int length)throws SAXException
    {
      // Text is appended rather than assigned because SAX may split one element's text across
      // several calls: "abc" delivered as "ab" then "c" still yields "abc".
      String value = new String(ch, start, length);
      // Only the flag earliest in this chain receives the text, so if recognised tags nest, the
      // one listed first wins.
      if (isImage)
      {
    	if (!value.equals("")) data.setUrlAdsImage(data.getUrlAdsImage() + value);
      }
      else if (isText)
      {
    	if (!value.equals("")) data.setAdsText(data.getAdsText()+ value);
      }
      else if (isUrl)
      {
      	if (!value.equals("")) data.setUrl(data.getUrl()+ value);
      }
      else if (isEmail)
      {
        if (!value.equals("")) data.setEmail(data.getEmail() + value);
      }
      else if (isUrlFile)
      {
    	if (!value.equals("")) data.setUrlFile(data.getUrlFile() + value);
      }
      else if (isMsisdn)
      {
        if (!value.equals("")) data.setMsisdn(data.getMsisdn() + value);
      }
    }
    
    public void endElement(String uri, String localName, String name)throws SAXException
    {
      if (localName.equals(IMAGE)) isImage = false;
      else if (localName.equals(TEXT)) isText = false;
      else if (localName.equals(URL)) isUrl = false;
      else if (localName.equals(EMAIL)) isEmail = false;
      else if (localName.equals(URL_FILE)) isUrlFile = false;
      else if (localName.equals(MSISDN)) isMsisdn = false;
    }
    
    public AdsItem getAdsData() 
    {
      return data;
    }
}
