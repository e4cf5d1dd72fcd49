package com.alnora.etl.common;

import java.nio.charset.Charset;

public class JiangConstants {

	/** Version of this software; every socket client sends it first and the server compares it. */
	public static String strVersion = "1.0.0";

	/** The server conf file, relative to the home directory (the mains replace it by "/conf/" + their argument). */
	public static String strServerConfFile = "/conf/jetl.server.properties";

	/** The Quartz properties file, relative to the home directory. */
	public static String strConfQuartzSchedule = "/conf/jetl.quartz.properties";

	/**
	 * Removes the terminal escape sequences (colours, cursor moves, window titles) and the other
	 * control characters that an SSH shell writes around its output.
	 */
	public static String replaceJSCHStringEscape(String line) {
		if (line == null) {
			return null;
		}
		return line.replaceAll("\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)", "")
				.replaceAll("\u001B\\[[0-?]*[ -/]*[@-~]", "")
				.replaceAll("\u001B[@-Z\\\\-_]", "")
				.replaceAll("[\\x00-\\x08\\x0B-\\x1F\\x7F]", "");
	}

	/**
	 * The first of the charsets in which the text is kept as it is when encoded and decoded again,
	 * or null when none keeps it.
	 */
	public static String charset(String value, String[] charsets) {
		for (String strCharset : charsets) {
			Charset charset = Charset.forName(strCharset);
			if (value.equals(new String(value.getBytes(charset), charset))) {
				return strCharset;
			}
		}
		return null;
	}
}
