package com.alnora.etl.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preview of the rows of a JSON file for the loader (see JETLLoaderUtils for the result).
 */
public class JsonUtils {

	private HashMap<String, String> mapConnection;
	private String strUserName;
	private String strHomeDir;

	public JsonUtils(HashMap<String, String> mapConnection, String strUserName, String strHomeDir) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.strHomeDir = strHomeDir;
	}

	/**
	 * The rows are the elements of the array at ROW_PATH (member names joined by ".", e.g.
	 * "data.items"; the root when absent), or the one object found there; the columns are the
	 * members of each element (nested objects and arrays as JSON text). fgHeader is not used: the
	 * member names are the column names.
	 */
	public Object simulateLoaderJsonFile(String strFileName, String strConfig, String strFgHeader, int intStart, int intEnd, String strEncoding) throws Exception {
		JsonElement element;
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(strFileName), strEncoding == null || strEncoding.isEmpty() ? "UTF-8" : strEncoding)) {
			element = JsonParser.parseReader(reader);
		}
		String strRowPath = JETLLoaderUtils.getConfigValue(strConfig, "ROW_PATH", "");
		for (String strMember : strRowPath.isEmpty() ? new String[0] : strRowPath.split("\\.")) {
			element = element.getAsJsonObject().get(strMember);
			if (element == null) {
				throw new Exception("ROW_PATH not found in the JSON file: " + strRowPath);
			}
		}
		JsonArray arrRows = new JsonArray();
		if (element.isJsonArray()) {
			arrRows = element.getAsJsonArray();
		} else {
			arrRows.add(element);
		}
		ArrayList<LinkedHashMap<String, String>> lstRows = new ArrayList<LinkedHashMap<String, String>>();
		for (int i = Math.max(intStart, 1); i <= intEnd && i <= arrRows.size(); i++) {
			JsonElement row = arrRows.get(i - 1);
			LinkedHashMap<String, String> mapRow = new LinkedHashMap<String, String>();
			if (row.isJsonObject()) {
				for (Map.Entry<String, JsonElement> entry : row.getAsJsonObject().entrySet()) {
					mapRow.put(entry.getKey(), getText(entry.getValue()));
				}
			} else {
				mapRow.put("VALUE", getText(row));
			}
			lstRows.add(mapRow);
		}
		return JETLLoaderUtils.buildView(lstRows);
	}

	private static String getText(JsonElement value) {
		return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
