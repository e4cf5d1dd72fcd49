/*
 * Describes one loader type by numeric ID and short description, along with an example
 * configuration text.
 */
package com.alnora.etl.dao;

public class LoaderType {
	
	private String shdesc;
	private int loaderTypeID;
	/**
	 * Kept as a single String, so whatever format the example uses is left to the code that sets
	 * it.
	 */
	private String configExample;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setLoaderTypeID(int loaderTypeID) {
		this.loaderTypeID = loaderTypeID;
	}
	
	public void setConfigExample(String configExample) {
		this.configExample = configExample;
	}
}
