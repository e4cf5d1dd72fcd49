package com.alnora.etl.update;

import java.util.regex.Pattern;

public class CheckUpdate {

	/**
	 * Pads every part of a dotted version to maxWidth, so that two versions compare with
	 * String.compareTo ("10.0.1" and "9.5" become "  10   0   1" and "   9   5").
	 */
	public static String normalisedVersion(String version, String separator, int maxWidth) {
		String[] split = Pattern.compile(separator, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}
}
