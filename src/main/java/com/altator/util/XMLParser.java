package com.altator.util;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-parses the content into the handler. The handlers match on local names, so the parser is
 * namespace-aware.
 */
public class XMLParser {

	private DefaultHandler handler;
	private InputStream content;

	public void setHandler(DefaultHandler handler) {
		this.handler = handler;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public void parse() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(content, handler);
	}
}
