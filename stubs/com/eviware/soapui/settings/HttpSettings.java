/*
 * Stand-in for com.eviware.soapui.settings.HttpSettings (soapUI): the setting names the project uses.
 */
package com.eviware.soapui.settings;

public interface HttpSettings {
	String RESPONSE_COMPRESSION = HttpSettings.class.getSimpleName() + "@response-compression";
}
