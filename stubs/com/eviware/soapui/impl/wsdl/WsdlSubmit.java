/*
 * Stand-in for com.eviware.soapui.impl.wsdl.WsdlSubmit (soapUI): one submitted request and its response.
 */
package com.eviware.soapui.impl.wsdl;

import java.net.HttpURLConnection;

import com.eviware.soapui.model.iface.Response;

public class WsdlSubmit<T> {
	private final T request;
	private volatile HttpURLConnection connection;
	private Response response;

	WsdlSubmit(T request) {
		this.request = request;
	}

	void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	void setResponse(Response response) {
		this.response = response;
	}

	public T getRequest() {
		return request;
	}

	public Response getResponse() {
		return response;
	}

	/**
	 * Only disconnects; soapUI's submit also records a canceled status.
	 */
	public void cancel() {
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
