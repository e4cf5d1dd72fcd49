/*
 * Stand-in for com.eviware.soapui.model.settings.Settings (soapUI): a map of named values.
 */
package com.eviware.soapui.model.settings;

import java.util.concurrent.ConcurrentHashMap;

public class Settings {
	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	/**
	 * Values are kept only in memory here; soapUI stores its settings in XML.
	 */
	public void setBoolean(String id, boolean value) {
		values.put(id, String.valueOf(value));
	}

	public boolean getBoolean(String id) {
		return Boolean.parseBoolean(values.get(id));
	}
}
