/*
 * Carries only a message string, which can be set but has no getter here.
 */
package com.alnora.etl.dao;

public class PortConnectionTest {
	
	private String message;
	
	public void setMessage(String message) {
		this.message = message;
	}
}
