/*
 * Stand-in for com.eviware.soapui.impl.WsdlInterfaceFactory (soapUI): imports a WSDL into a project.
 */
package com.eviware.soapui.impl;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

public class WsdlInterfaceFactory {
	public static WsdlInterface[] importWsdl(WsdlProject project, String url, boolean createRequests) throws Exception {
		return project.importWsdl(url, createRequests);
	}
}
