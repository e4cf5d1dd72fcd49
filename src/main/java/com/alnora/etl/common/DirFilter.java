package com.alnora.etl.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Filter of a local folder listing by a file name mask, the same mask the FTP branches give to
 * listNames: "*" stands for any run of characters, "?" for one character, everything else is taken
 * as it is. For example "ARQ_*.txt" accepts "ARQ_20240101.txt" and "ARQ_.txt" but not "arq_1.txt".
 * Only files are accepted, never folders.
 */
public class DirFilter implements FilenameFilter {

	private Pattern pattern;

	public DirFilter(String strMask) {
		StringBuilder sbRegex = new StringBuilder();
		StringBuilder sbLiteral = new StringBuilder();
		for (char c : (strMask == null ? "*" : strMask).toCharArray()) {
			if (c == '*' || c == '?') {
				if (sbLiteral.length() > 0) {
					sbRegex.append(Pattern.quote(sbLiteral.toString()));
					sbLiteral.setLength(0);
				}
				sbRegex.append(c == '*' ? ".*" : ".");
			} else {
				sbLiteral.append(c);
			}
		}
		if (sbLiteral.length() > 0) {
			sbRegex.append(Pattern.quote(sbLiteral.toString()));
		}
		this.pattern = Pattern.compile(sbRegex.toString(), Pattern.DOTALL);
	}

	@Override
	public boolean accept(File dir, String name) {
		return matches(name) && new File(dir, name).isFile();
	}

	/** True when the name fits the mask. */
	public boolean matches(String name) {
		return pattern.matcher(name).matches();
	}
}
