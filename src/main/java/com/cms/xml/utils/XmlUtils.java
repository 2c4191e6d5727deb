package com.cms.xml.utils;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Contains a bunch of helper methods that operate on XML.
 */
public class XmlUtils {

    final static String TAG = XmlUtils.class.getName();
    /**
     * Holds the last value set by getNumResults and is shared by every caller.
     */
    static int numResults = 0;

    /**
     * Parses an XML String and returns an XML Doucment. This is helper method
     * which takes string as a parameter and parses into an XMl Document
     *
     * @param xml XML string
     * @return Document parsed Document
     */
    public static final Document parseXml(String xml) {

        // Returns null on any configuration, parse or read error, so callers must check the result
        // before use.
        Document doc = null;
        DocumentBuilderFactory docBuilderFactory = null;
        DocumentBuilder docBuilder = null;

        docBuilderFactory = DocumentBuilderFactory.newInstance();

        // keep the parser from resolving external entities
        try {
            // A parser without these features still parses, using its default settings.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }

        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = docBuilder.parse(is);

        } catch (ParserConfigurationException e) {
            AppLog.e(TAG, "XML parse error: " + e.getMessage());
            return doc;
        } catch (SAXException e) {
            AppLog.e(TAG, "Wrong XML file structure: " + e.getMessage());
            return doc;
        } catch (IOException e) {
            AppLog.e(TAG, "I/O exeption: " + e.getMessage());
            return doc;
        }

        AppLog.i(XmlUtils.class.getName(), "XML Document Created by parsing http response.");
        return doc;
    }

    /**
     * Gets the text inside an XML node
     *
     * @param elem
     * @return the text inside an XML node
     */
    public static final String getNodeText(Node elem) {
        // Returns only the first direct text child's value. Returns "" for a null node or one with
        // no text child, and a CDATA-only element also yields "".
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Posts to a URL
     *
     * @param url
     * @return String form of the Fetched data.
     */
    public static String postRequest(String url) {
        AppLog.i(TAG, "Requesting >>" + url);
        // On any caught error the literal "failed" is returned as the body, so callers must
        // compare against that string.
        String datas = "failed";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            datas = EntityUtils.toString(entity);
        } catch (UnsupportedEncodingException e) {
            AppLog.e(TAG, "HTTP_Unsupport Encoding ERROR ------" + e.toString());
        } catch (MalformedURLException e) {
            AppLog.e(TAG, "Malformed URL ERROR ------" + e.toString());
        } catch (IOException e) {
            AppLog.e(TAG, "IOE Exception ERROR ------" + e.toString());
        }
        return datas;
    }

    /**
     * Reads the count attribute of the document's root element.
     *
     * @param doc
     * @return int NumResults from the document
     */
    public static int getNumResults(Document doc) {
        // Gives -1 when doc is null or the root has no numeric "count" attribute. The result is
        // also stored in the static numResults.
        int numResults = -1;
        try {
            NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
            numResults = Integer.valueOf(attrs.getNamedItem("count").getNodeValue());
        } catch (Exception e) {
            AppLog.e("ERROR fetching numResults ", e.toString());
        }
        XmlUtils.numResults = numResults;
        return numResults;
    }

    /**
     * Returns the value of an attribute of the document's root element
     *
     * @param doc
     * @param node
     * @return String
     */
    public static String getAttributeValue(Document doc, String node) {
        // Gives "NA" when doc is null or the attribute is absent.
        String value = "NA";
        try {
            NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
            value = attrs.getNamedItem(node).getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("ERROR fetching document Node", e.toString());
        }
        return value;
    }

    /**
     * Gets the content from a child tag
     *
     * @param entry
     * @param tagName
     * @return String
     */
    public static String getChildText(Element entry, String tagName) {
        // getElementsByTagName searches all descendants, so this takes the first match at any
        // depth. It returns "" when there is none.
        return getNodeText(entry.getElementsByTagName(tagName).item(
                0));
    }
}
