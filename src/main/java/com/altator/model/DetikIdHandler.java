/*
 * SAX handler that collects error_message into slot 0 and email into slot 1 of a two-slot array.
 * It recognises them only inside a rec element, and missing values stay null. getData returns the
 * array itself, so read it after parsing.
 */
package com.altator.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DetikIdHandler extends DefaultHandler
{
	private final String REC = "rec";
	private final String ERROR_MESSAGE = "error_message";
	private final String EMAIL = "email";
	
	private boolean isRec, isErrorMsg, isEmail;
	private String []data;
	 
	public DetikIdHandler()
	{
		data = new String[2];
	}
	
	public String []getData()
	{
		return data;
	}
	
	public void startElement(String ns, String name, String qName, Attributes atts) throws SAXException 
	{
		if (REC.equals(name)) isRec = true;
		// This is not an else branch, so the rec tag itself is also tested against the child
		// names, which never match it.
		if (isRec)
		{
			if (ERROR_MESSAGE.equals(name)) isErrorMsg = true;
			else if (EMAIL.equals(name)) isEmail = true;
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if (isErrorMsg) data[0] = new String(ch, start, length); 
		else if (isEmail) data[1] = new String(ch, start, length);
	}
	
	public void endElement(String namespaceURI, String name, String qName) throws SAXException 
	{
		if (REC.equals(name)) isRec = false;
		if (isRec) 
		{
			if (ERROR_MESSAGE.equals(name)) isErrorMsg = false;
			if (EMAIL.equals(name)) isEmail = false;
		}
	}
}
