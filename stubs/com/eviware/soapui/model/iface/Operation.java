/*
 * Stand-in for com.eviware.soapui.model.iface.Operation (soapUI): an operation of a WSDL binding.
 */
package com.eviware.soapui.model.iface;

public interface Operation {
	String getName();

	/** A SOAP request for this operation built from the WSDL's schema, "?" in each value. */
	String createRequest(boolean buildOptional);
}
