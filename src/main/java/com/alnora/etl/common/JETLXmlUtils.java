package com.alnora.etl.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Preview of the rows of an XML file for the loader (see JETLLoaderUtils for the result).
 */
public class JETLXmlUtils {

	private HashMap<String, String> mapConnection;
	private String strUserName;
	private String strHomeDir;
	private Logger logger;

	public JETLXmlUtils(HashMap<String, String> mapConnection, String strUserName, String strHomeDir, Logger logger) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.strHomeDir = strHomeDir;
		this.logger = logger;
	}

	/**
	 * The rows are the elements that the XPath ROW_PATH selects (the children of the root element
	 * when absent); the columns are each row's attributes and child elements (their text), or the
	 * row element's own text when it has neither. fgHeader is not used: the names are the column
	 * names.
	 */
	public Object simulateLoaderXmlFile(String strFileName, String strConfig, String strFgHeader, int intStart, int intEnd, String strEncoding) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		Document document;
		try (InputStream is = new FileInputStream(strFileName)) {
			InputSource source = new InputSource(is);
			if (strEncoding != null && !strEncoding.isEmpty()) {
				source.setEncoding(strEncoding);
			}
			document = factory.newDocumentBuilder().parse(source);
		}
		String strRowPath = JETLLoaderUtils.getConfigValue(strConfig, "ROW_PATH", "/*/*");
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(strRowPath, document, XPathConstants.NODESET);
		logger.info(new StringBuilder("[JETLXmlUtils][simulateLoaderXmlFile] ").append(strRowPath).append(" - ").append(nodes.getLength()).append(" row(s).").toString());
		ArrayList<LinkedHashMap<String, String>> lstRows = new ArrayList<LinkedHashMap<String, String>>();
		for (int i = Math.max(intStart, 1); i <= intEnd && i <= nodes.getLength(); i++) {
			Node row = nodes.item(i - 1);
			LinkedHashMap<String, String> mapRow = new LinkedHashMap<String, String>();
			NamedNodeMap attributes = row.getAttributes();
			for (int j = 0; attributes != null && j < attributes.getLength(); j++) {
				mapRow.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					mapRow.put(child.getNodeName(), child.getTextContent());
				}
			}
			if (mapRow.isEmpty()) {
				mapRow.put(row.getNodeName(), row.getTextContent());
			}
			lstRows.add(mapRow);
		}
		return JETLLoaderUtils.buildView(lstRows);
	}
}
