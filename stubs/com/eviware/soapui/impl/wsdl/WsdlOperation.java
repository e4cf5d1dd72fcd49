/*
 * Stand-in for com.eviware.soapui.impl.wsdl.WsdlOperation (soapUI): an operation of a SOAP binding,
 * with the request template built from the WSDL's schema.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.eviware.soapui.model.iface.Operation;

public class WsdlOperation implements Operation {
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private final WsdlInterface iface;
	private final String name;
	private final String soapAction;
	private final boolean rpc;
	private final String rpcNamespace;
	private final QName inputElement;
	private final String[] rpcParts;

	WsdlOperation(WsdlInterface iface, String name, String soapAction, boolean rpc, String rpcNamespace, QName inputElement, String[] rpcParts) {
		this.iface = iface;
		this.name = name;
		this.soapAction = soapAction;
		this.rpc = rpc;
		this.rpcNamespace = rpcNamespace;
		this.inputElement = inputElement;
		this.rpcParts = rpcParts;
	}

	public String getName() {
		return name;
	}

	String getSoapAction() {
		return soapAction == null ? "" : soapAction;
	}

	String getEndpoint() throws Exception {
		if (iface.getEndpoint() == null) {
			throw new Exception("The WSDL names no endpoint for " + name);
		}
		return iface.getEndpoint();
	}

	boolean isSoap12() {
		return iface.isSoap12();
	}

	public WsdlRequest addNewRequest(String requestName) {
		return new WsdlRequest(this, requestName);
	}

	/**
	 * Empty in this stub; soapUI's operation releases its requests here.
	 */
	public void release() {
	}

	/**
	 * buildOptional is ignored here: every element is written whatever its minOccurs, and XSD
	 * attributes are never written. soapUI leaves out optional elements when the flag is false and
	 * writes attributes with a "?" value.
	 */
	public String createRequest(boolean buildOptional) {
		LinkedHashMap<String, String> mapPrefixes = new LinkedHashMap<String, String>();
		StringBuilder sbBody = new StringBuilder();
		if (rpc) {
			String strPrefix = prefix(mapPrefixes, rpcNamespace);
			sbBody.append("      <").append(strPrefix).append(name).append(">\n");
			for (String strPart : rpcParts) {
				sbBody.append("         <").append(strPart).append(">?</").append(strPart).append(">\n");
			}
			sbBody.append("      </").append(strPrefix).append(name).append(">\n");
		} else if (inputElement != null) {
			Element el = iface.findGlobal("element", inputElement);
			if (el == null) {
				sbBody.append("      <").append(prefix(mapPrefixes, inputElement.getNamespaceURI())).append(inputElement.getLocalPart()).append(">?</")
				.append(prefix(mapPrefixes, inputElement.getNamespaceURI())).append(inputElement.getLocalPart()).append(">\n");
			} else {
				renderElement(el, inputElement.getNamespaceURI(), true, 2, 0, mapPrefixes, sbBody);
			}
		}
		String strEnv = isSoap12() ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
		StringBuilder sb = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"").append(strEnv).append("\"");
		for (java.util.Map.Entry<String, String> entry : mapPrefixes.entrySet()) {
			sb.append(" xmlns:").append(entry.getValue()).append("=\"").append(entry.getKey()).append("\"");
		}
		sb.append(">\n   <soapenv:Header/>\n   <soapenv:Body>\n").append(sbBody).append("   </soapenv:Body>\n</soapenv:Envelope>");
		return sb.toString();
	}

	private static String prefix(LinkedHashMap<String, String> mapPrefixes, String namespace) {
		if (namespace == null || namespace.equals("")) {
			return "";
		}
		if (!mapPrefixes.containsKey(namespace)) {
			mapPrefixes.put(namespace, mapPrefixes.isEmpty() ? "ns" : "ns" + mapPrefixes.size());
		}
		return mapPrefixes.get(namespace) + ":";
	}

	private void renderElement(Element el, String namespace, boolean qualified, int indent, int depth, LinkedHashMap<String, String> mapPrefixes, StringBuilder sb) {
		if (el.hasAttribute("ref")) {
			QName ref = WsdlInterface.qname(el, el.getAttribute("ref"));
			Element refEl = iface.findGlobal("element", ref);
			if (refEl != null) {
				renderElement(refEl, ref.getNamespaceURI(), true, indent, depth, mapPrefixes, sb);
			}
			return;
		}
		String strTag = (qualified ? prefix(mapPrefixes, namespace) : "") + el.getAttribute("name");
		String strIndent = "   ".repeat(indent);
		Element complex = WsdlInterface.child(el, XSD, "complexType");
		if (complex == null && el.hasAttribute("type")) {
			QName type = WsdlInterface.qname(el, el.getAttribute("type"));
			if (!XSD.equals(type.getNamespaceURI())) {
				complex = iface.findGlobal("complexType", type);
			}
		}
		if (complex == null || depth > 8) {
			sb.append(strIndent).append("<").append(strTag).append(">?</").append(strTag).append(">\n");
			return;
		}
		sb.append(strIndent).append("<").append(strTag).append(">\n");
		renderParticles(complex, namespace, indent + 1, depth + 1, mapPrefixes, sb);
		sb.append(strIndent).append("</").append(strTag).append(">\n");
	}

	private void renderParticles(Element parent, String namespace, int indent, int depth, LinkedHashMap<String, String> mapPrefixes, StringBuilder sb) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !XSD.equals(n.getNamespaceURI())) {
				continue;
			}
			Element child = (Element) n;
			String strLocal = child.getLocalName();
			if (strLocal.equals("element")) {
				String strTns = iface.targetNamespaceOf(child);
				renderElement(child, strTns, iface.isQualified(child), indent, depth, mapPrefixes, sb);
			} else if (strLocal.equals("extension") && child.hasAttribute("base")) {
				Element base = iface.findGlobal("complexType", WsdlInterface.qname(child, child.getAttribute("base")));
				if (base != null) {
					renderParticles(base, namespace, indent, depth + 1, mapPrefixes, sb);
				}
				renderParticles(child, namespace, indent, depth, mapPrefixes, sb);
			} else if (strLocal.equals("sequence") || strLocal.equals("all") || strLocal.equals("choice")
					|| strLocal.equals("complexContent")) {
				renderParticles(child, namespace, indent, depth, mapPrefixes, sb);
			}
		}
	}
}
