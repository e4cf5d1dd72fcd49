package com.alnora.etl.client.desktop.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text of the cron wizard.
 */
public class JWizardCronDateFormaUtil {
	
	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
