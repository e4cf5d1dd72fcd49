/*
 * Stand-in for com.eviware.soapui.SoapUI (soapUI, served by no registry with its config classes).
 * Only the members the project calls: the core holder, the standalone flag and the settings.
 */
package com.eviware.soapui;

import com.eviware.soapui.model.settings.Settings;

public class SoapUI {
	private static DefaultSoapUICore soapUICore = DefaultSoapUICore.createDefault();
	private static boolean standalone = false;

	public static void setSoapUICore(DefaultSoapUICore core) {
		soapUICore = core;
	}

	public static void setStandalone(boolean _standalone) {
		standalone = _standalone;
	}

	public static boolean isStandalone() {
		return standalone;
	}

	public static Settings getSettings() {
		return soapUICore.getSettings();
	}
}
