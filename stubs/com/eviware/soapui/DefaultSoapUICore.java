/*
 * Stand-in for com.eviware.soapui.DefaultSoapUICore (soapUI, served by no registry with its config
 * classes). It only holds the settings the project sets.
 */
package com.eviware.soapui;

import com.eviware.soapui.model.settings.Settings;

public class DefaultSoapUICore {
	private final Settings settings = new Settings();

	public static DefaultSoapUICore createDefault() {
		return new DefaultSoapUICore();
	}

	public Settings getSettings() {
		return settings;
	}
}
