/*
 * Stand-in for com.eviware.soapui.impl.wsdl.WsdlRequest (soapUI): a request of an operation, sent
 * by HTTP POST to the endpoint of the WSDL's service port.
 */
package com.eviware.soapui.impl.wsdl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class WsdlRequest {
	private final WsdlOperation operation;
	private final String name;
	private String username;
	private String password;
	private String requestContent = "";

	WsdlRequest(WsdlOperation operation, String name) {
		this.operation = operation;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public String getRequestContent() {
		return requestContent;
	}

	/** Posts the request content; the call returns when the response is read (async is not supported). */
	public WsdlSubmit<WsdlRequest> submit(WsdlSubmitContext context, boolean async) throws Exception {
		WsdlSubmit<WsdlRequest> submit = new WsdlSubmit<WsdlRequest>(this);
		HttpURLConnection conn = (HttpURLConnection) new URL(operation.getEndpoint()).openConnection();
		submit.setConnection(conn);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (operation.isSoap12()) {
			conn.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8;action=\"" + operation.getSoapAction() + "\"");
		} else {
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			conn.setRequestProperty("SOAPAction", "\"" + operation.getSoapAction() + "\"");
		}
		if (username != null && !username.equals("")) {
			String strCredentials = username + ":" + (password == null ? "" : password);
			conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(strCredentials.getBytes(StandardCharsets.UTF_8)));
		}
		try (OutputStream os = conn.getOutputStream()) {
			os.write(requestContent.getBytes(StandardCharsets.UTF_8));
		}
		int intStatus = conn.getResponseCode();
		InputStream is = intStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (is != null) {
			try (InputStream in = is) {
				in.transferTo(baos);
			}
		}
		// A SOAP fault comes with status 500 and is a response like any other; an error without a body is not.
		if (intStatus >= 400 && baos.size() == 0) {
			throw new Exception("HTTP " + intStatus + " from " + operation.getEndpoint());
		}
		String strContent = baos.toString(StandardCharsets.UTF_8);
		submit.setResponse(() -> strContent);
		return submit;
	}
}
