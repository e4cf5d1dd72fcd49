/*
 * Stand-in for com.eviware.soapui.impl.wsdl.WsdlProject (soapUI): holds the interfaces read from
 * the WSDLs imported into it.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.ArrayList;

public class WsdlProject {
	private final ArrayList<WsdlInterface> interfaces = new ArrayList<WsdlInterface>();

	/** Reads the WSDL at url (http(s), file: URL or a path) and returns one interface per SOAP binding. */
	public WsdlInterface[] importWsdl(String url, boolean createRequests) throws Exception {
		WsdlInterface[] arrInterfaces = WsdlInterface.load(url);
		if (arrInterfaces.length == 0) {
			throw new Exception("No SOAP binding found in " + url);
		}
		for (WsdlInterface iface : arrInterfaces) {
			interfaces.add(iface);
		}
		return arrInterfaces;
	}

	public void release() {
		for (WsdlInterface iface : interfaces) {
			iface.release();
		}
		interfaces.clear();
	}
}
