/*
 * Fetches XML text by HTTP POST, parses it into a DOM and reads values from it. It can read
 * root-element attributes, including a count kept in a static field, and the text of the first
 * matching descendant element. Most helpers turn failure into a marker value ("failed", null, -1,
 * "NA" or "") instead of throwing, so callers must check results.
 */
package com.cms.xml;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLToSQLite
{
	static final String LOG_TAG = XMLToSQLite.class.getName();

	/**
	 * Holds the last value returned by numResults, or -1 after a failed read.
	 */
	static int	totalGroupsFromXML							= 0;
			
	/**
	 * External-entity features are switched off before the parser is built; a parser that lacks
	 * them only logs this and still parses. Any parse failure returns null.
	 */
	public static final Document XMLfromString(String xml)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = null;

		// Do not resolve external entities in downloaded XML
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			Log.d(LOG_TAG, "Parser does not support entity features: " + e.getMessage());
		}
		dbf.setExpandEntityReferences(false);

		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		}
		catch (ParserConfigurationException e)
		{
			Log.d(LOG_TAG, "XML parse error: " + e.getMessage());
			return null;
		}
		catch (SAXException e)
		{
			Log.d(LOG_TAG, "Wrong XML file structure: " + e.getMessage());
			return null;
		}
		catch (IOException e)
		{
			Log.d(LOG_TAG, "I/O exeption: " + e.getMessage());
			return null;
		}
		Log.d(XMLToSQLite.class.getName(), "XML Document Created by parsing http response.");
		return doc;
	}

	/**
	 * Returns the value of the first direct text child. It returns "" for a null, childless or
	 * text-less node. CDATA sections are a separate node type, so they are skipped.
	 */
	public static final String getElementValue(Node elem)
	{
		Node kid;
		if (elem != null)
		{
			if (elem.hasChildNodes())
			{
				for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling())
				{
					if (kid.getNodeType() == Node.TEXT_NODE)
					{
						return kid.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Sends a POST with no body and returns the response body, or "failed" on an I/O error. The
	 * connection manager is shut down in finally, so each call uses a fresh client.
	 */
	public static String getXML(String url)
	{
		Log.d(LOG_TAG, "Requesting >>" + url.toString());
		String line = "failed";

		DefaultHttpClient httpClient = new DefaultHttpClient();

		try
		{
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			line = EntityUtils.toString(httpEntity);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e(LOG_TAG, "HTTP_Unsupport Encoding ERROR ------" + e.toString());
			line = "failed";
		}
		catch (MalformedURLException e)
		{
			Log.e(LOG_TAG, "Malformed URL ERROR ------" + e.toString());
			line = "failed";
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "IOE Exception ERROR ------" + e.toString());
			line = "failed";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return line;
	}

	/**
	 * Reads the root's integer "count" attribute. A missing attribute, a non-number or a null
	 * document all give -1, which is also stored in totalGroupsFromXML.
	 */
	public static int numResults(Document doc)
	{
		int res = -1;
		try
		{
			Node results = doc.getDocumentElement();
			res = Integer.valueOf(results.getAttributes().getNamedItem("count").getNodeValue());
		}
		catch (Exception e)
		{
			res = -1;
			Log.e("ERROR fetching numResults ", e.toString());
		}
		totalGroupsFromXML = res;
		return res;
	}

	/**
	 * Returns "NA" when the document or the named root attribute is missing.
	 */
	public static String getAttribute(Document doc, String att)
	{
		String res;
		try
		{
			Node results = doc.getDocumentElement();
			res = results.getAttributes().getNamedItem(att).getNodeValue();
		}
		catch (Exception e)
		{
			res = "NA";
			e.printStackTrace();
			Log.e("ERROR fetching document Node", e.toString());
		}
		return res;
	}

	/**
	 * getElementsByTagName searches all descendants in document order, so the first match is used
	 * even if it is nested. When nothing matches, item(0) is null and "" comes back.
	 */
	public static String getValue(Element item, String tagName)
	{
		NodeList n = item.getElementsByTagName(tagName);
		return getElementValue(n.item(0));
	}
}
