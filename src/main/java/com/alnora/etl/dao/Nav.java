/*
 * Carries a single message string, which can be set but not read back through this class.
 */
package com.alnora.etl.dao;

public class Nav {
	
	private String message;
	
	public void setMessage(String message) {
		this.message = message;
	}
}
