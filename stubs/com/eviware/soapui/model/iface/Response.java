/*
 * Stand-in for com.eviware.soapui.model.iface.Response (soapUI): the answer of a submitted request.
 */
package com.eviware.soapui.model.iface;

public interface Response {
	String getContentAsXml();
}
