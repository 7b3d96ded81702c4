// Plain stand-in of the XmlTool helper library (not on Maven Central), on dom4j: flat XML documents
// with one child element per key and text values.
package com.shenzhouying.dom4jXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlTool {

	/**
	 * Encodes the map as &lt;root&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/root&gt; (null values as empty text).
	 */
	public static String xmlEncoder(HashMap map) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("root");
		for (Object entry : map.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			root.addElement(String.valueOf(e.getKey())).setText(e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		return document.asXML();
	}

	/**
	 * Decodes a flat document: each child element of the root becomes key = its text. Text that is not
	 * XML gives an empty map.
	 */
	public static Map<String, String> xmlDecoder(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			Element root = DocumentHelper.parseText(xml).getRootElement();
			for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
				Element element = it.next();
				map.put(element.getName(), element.getText());
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return map;
	}
}
