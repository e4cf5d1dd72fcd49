/*
 * Stand-in for com.eviware.soapui.impl.wsdl.WsdlInterface (soapUI): one SOAP binding of a WSDL 1.1
 * document, with its operations and the endpoint of the service port that uses it.
 */
package com.eviware.soapui.impl.wsdl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.eviware.soapui.model.iface.Operation;

public class WsdlInterface {
	static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
	static final String SOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
	static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

	private final String name;
	private final boolean soap12;
	private String endpoint;
	private final ArrayList<Element> schemas;
	private final LinkedHashMap<String, WsdlOperation> operations = new LinkedHashMap<String, WsdlOperation>();

	private WsdlInterface(String name, boolean soap12, ArrayList<Element> schemas) {
		this.name = name;
		this.soap12 = soap12;
		this.schemas = schemas;
	}

	public String getName() {
		return name;
	}

	String getEndpoint() {
		return endpoint;
	}

	boolean isSoap12() {
		return soap12;
	}

	public WsdlOperation getOperationByName(String operationName) {
		return operations.get(operationName);
	}

	public Operation[] getAllOperations() {
		return operations.values().toArray(new Operation[0]);
	}

	/**
	 * Empty in this stub; soapUI's interface releases its operations and resources here.
	 */
	public void release() {
	}

	static WsdlInterface[] load(String url) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc;
		if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(url).exists()) {
			try (InputStream is = new URL(url).openStream()) {
				doc = dbf.newDocumentBuilder().parse(is, url);
			}
		} else {
			doc = dbf.newDocumentBuilder().parse(new File(url));
		}
		Element defs = doc.getDocumentElement();
		String strTns = defs.getAttribute("targetNamespace");

		ArrayList<Element> schemas = new ArrayList<Element>();
		// Only schemas written inline in this one WSDL are collected, and wsdl:import, xsd:import
		// and xsd:include are not followed, whereas soapUI loads the imported documents too; so a
		// type defined in another document is not found by findGlobal here.
		NodeList nlSchemas = defs.getElementsByTagNameNS(WsdlOperation.XSD, "schema");
		for (int i = 0; i < nlSchemas.getLength(); i++) {
			schemas.add((Element) nlSchemas.item(i));
		}

		// message name -> parts (name, element QName or null)
		HashMap<String, ArrayList<Object[]>> mapMessages = new HashMap<String, ArrayList<Object[]>>();
		for (Element msg : children(defs, WSDL, "message")) {
			ArrayList<Object[]> parts = new ArrayList<Object[]>();
			for (Element part : children(msg, WSDL, "part")) {
				parts.add(new Object[] { part.getAttribute("name"), part.hasAttribute("element") ? qname(part, part.getAttribute("element")) : null });
			}
			mapMessages.put(msg.getAttribute("name"), parts);
		}
		// portType name -> operation name -> input message name
		HashMap<String, HashMap<String, String>> mapPortTypes = new HashMap<String, HashMap<String, String>>();
		for (Element pt : children(defs, WSDL, "portType")) {
			HashMap<String, String> ops = new HashMap<String, String>();
			for (Element op : children(pt, WSDL, "operation")) {
				Element input = child(op, WSDL, "input");
				ops.put(op.getAttribute("name"), input == null ? "" : qname(input, input.getAttribute("message")).getLocalPart());
			}
			mapPortTypes.put(pt.getAttribute("name"), ops);
		}

		LinkedHashMap<String, WsdlInterface> mapInterfaces = new LinkedHashMap<String, WsdlInterface>();
		for (Element binding : children(defs, WSDL, "binding")) {
			Element soapBinding = child(binding, SOAP11, "binding");
			boolean blnSoap12 = false;
			if (soapBinding == null) {
				soapBinding = child(binding, SOAP12, "binding");
				blnSoap12 = true;
			}
			if (soapBinding == null) {
				continue;
			}
			String strSoapNs = blnSoap12 ? SOAP12 : SOAP11;
			String strStyle = soapBinding.getAttribute("style").equals("") ? "document" : soapBinding.getAttribute("style");
			WsdlInterface iface = new WsdlInterface(binding.getAttribute("name"), blnSoap12, schemas);
			HashMap<String, String> ops = mapPortTypes.getOrDefault(qname(binding, binding.getAttribute("type")).getLocalPart(), new HashMap<String, String>());
			for (Element op : children(binding, WSDL, "operation")) {
				String strOpName = op.getAttribute("name");
				Element soapOp = child(op, strSoapNs, "operation");
				String strAction = soapOp == null ? "" : soapOp.getAttribute("soapAction");
				String strOpStyle = (soapOp == null || soapOp.getAttribute("style").equals("")) ? strStyle : soapOp.getAttribute("style");
				String strRpcNs = strTns;
				Element input = child(op, WSDL, "input");
				Element body = input == null ? null : child(input, strSoapNs, "body");
				if (body != null && !body.getAttribute("namespace").equals("")) {
					strRpcNs = body.getAttribute("namespace");
				}
				ArrayList<Object[]> parts = mapMessages.getOrDefault(ops.getOrDefault(strOpName, ""), new ArrayList<Object[]>());
				String[] arrPartNames = new String[parts.size()];
				for (int i = 0; i < parts.size(); i++) {
					arrPartNames[i] = (String) parts.get(i)[0];
				}
				QName inputElement = parts.isEmpty() ? null : (QName) parts.get(0)[1];
				iface.operations.put(strOpName, new WsdlOperation(iface, strOpName, strAction, strOpStyle.equals("rpc"), strRpcNs, inputElement, arrPartNames));
			}
			mapInterfaces.put(iface.name, iface);
		}
		for (Element service : children(defs, WSDL, "service")) {
			for (Element port : children(service, WSDL, "port")) {
				WsdlInterface iface = mapInterfaces.get(qname(port, port.getAttribute("binding")).getLocalPart());
				Element address = child(port, iface != null && iface.soap12 ? SOAP12 : SOAP11, "address");
				// Only the first SOAP address found for a binding becomes its endpoint; soapUI
				// keeps the address of every port that uses the binding as one of the interface's
				// endpoints.
				if (iface != null && address != null && iface.endpoint == null) {
					iface.endpoint = address.getAttribute("location");
				}
			}
		}
		return mapInterfaces.values().toArray(new WsdlInterface[0]);
	}

	Element findGlobal(String kind, QName qname) {
		for (Element schema : schemas) {
			if (!schema.getAttribute("targetNamespace").equals(qname.getNamespaceURI() == null ? "" : qname.getNamespaceURI())) {
				continue;
			}
			for (Element el : children(schema, WsdlOperation.XSD, kind)) {
				if (el.getAttribute("name").equals(qname.getLocalPart())) {
					return el;
				}
			}
		}
		return null;
	}

	String targetNamespaceOf(Element el) {
		Element schema = schemaOf(el);
		return schema == null ? "" : schema.getAttribute("targetNamespace");
	}

	/** A local element is qualified when its form or its schema's elementFormDefault says so. */
	boolean isQualified(Element el) {
		if (el.hasAttribute("form")) {
			return el.getAttribute("form").equals("qualified");
		}
		Element schema = schemaOf(el);
		return schema != null && schema.getAttribute("elementFormDefault").equals("qualified");
	}

	private static Element schemaOf(Element el) {
		Node n = el;
		while (n != null && !(n instanceof Element && "schema".equals(n.getLocalName()) && WsdlOperation.XSD.equals(n.getNamespaceURI()))) {
			n = n.getParentNode();
		}
		return (Element) n;
	}

	static QName qname(Element context, String value) {
		String strPrefix = value.indexOf(":") > -1 ? value.substring(0, value.indexOf(":")) : null;
		String strLocal = value.indexOf(":") > -1 ? value.substring(value.indexOf(":") + 1) : value;
		String strNs = context.lookupNamespaceURI(strPrefix);
		return new QName(strNs == null ? "" : strNs, strLocal);
	}

	static Element child(Element parent, String namespace, String localName) {
		ArrayList<Element> list = children(parent, namespace, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	static ArrayList<Element> children(Element parent, String namespace, String localName) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && namespace.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
