/*
 * SAX handler that reads the reply to a comment submission into a three-slot array: error_message
 * in slot 0, email in slot 1 and insert_data in slot 2. These child tags are flagged only while
 * inside a rec element. A slot that gets no text stays null.
 */
package com.altator.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentSendHandler extends DefaultHandler
{
	private final String REC = "rec";
	private final String ERROR_MSG = "error_message";
	private final String EMAIL = "email";
	private final String INSERT_DATA = "insert_data";
	
	private boolean isRec, isErrorMsg, isEmail, isInsert;
	private String []data;
	 
	public CommentSendHandler()
	{
		data = new String[3];
	}
	
	public String []getData()
	{
		return data;
	}
	
	public void startElement(String ns, String name, String qName, Attributes atts) throws SAXException 
	{
		if (REC.equals(name)) isRec = true;
		else if (isRec)
		{
			if (ERROR_MSG.equals(name)) isErrorMsg = true;
			else if (EMAIL.equals(name)) isEmail = true;
			else if (INSERT_DATA.equals(name)) isInsert = true;
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// Each slot holds the text of the last characters call made while its flag was raised.
		if (isErrorMsg) data[0] = new String(ch, start, length); 
		else if (isEmail) data[1] = new String(ch, start, length);
		else if (isInsert) data[2] = new String(ch, start, length);
	}
	
	public void endElement(String namespaceURI, String name, String qName) throws SAXException 
	{
		if (REC.equals(name)) isRec = false;
		// Child flags are lowered only while still inside rec.
		if (isRec) 
		{
			if (ERROR_MSG.equals(name)) isErrorMsg = false;
			else if (EMAIL.equals(name)) isEmail = false;
			else if (INSERT_DATA.equals(name)) isInsert = false;
		}
	}
}
