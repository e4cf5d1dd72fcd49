package com.alnora.etl.common;

import com.univocity.parsers.common.AbstractParser;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.fixed.FixedWidthFields;
import com.univocity.parsers.fixed.FixedWidthParser;
import com.univocity.parsers.fixed.FixedWidthParserSettings;
import com.univocity.parsers.tsv.TsvParser;
import com.univocity.parsers.tsv.TsvParserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Preview of the rows a loader would read from a file. Every simulate* method gives a list of
 * rows: the column names first, then the data rows numbered intStart to intEnd (1-based, both
 * included). The loader config is "KEY=VALUE" items joined by "<<JETL:SEP>>", as the loader job
 * reads it; fgHeader "S" means the first row (after SKIP_ROWS) holds the column names.
 */
public class JETLLoaderUtils {

	/**
	 * A delimited (FIELD_DELIMITER, default ";", "\t" for tab; ENCLOSED_CHARACTER) or FIXED_WIDTH
	 * (FIELDS=[name:start-end||...]) text file, as FILETYPE says; TRIM_COLUMNS=S trims values.
	 */
	public Object simulateLoaderFlatFile(String strFileName, String strConfig, String strFgHeader, int intStart, int intEnd, String strEncoding) throws Exception {
		String strFileType = getConfigValue(strConfig, "FILETYPE", "DELIMITED");
		String strFieldDelimiter = getConfigValue(strConfig, "FIELD_DELIMITER", ";").replace("JETL_DELIMITER", "<<JETL:SEP>>");
		String strEnclosedCharacter = getConfigValue(strConfig, "ENCLOSED_CHARACTER", "");
		boolean blnTrim = getConfigValue(strConfig, "TRIM_COLUMNS", "N").equals("S");
		int intSkipRows = Integer.parseInt(getConfigValue(strConfig, "SKIP_ROWS", "0"));
		boolean blnHeader = "S".equals(strFgHeader);
		AbstractParser<?> parser;
		if (strFileType.equals("FIXED_WIDTH")) {
			LinkedHashMap<String, Integer> mapWidths = new LinkedHashMap<String, Integer>();
			String strFields = getConfigValue(strConfig, "FIELDS", "");
			for (String strItem : strFields.substring(1, strFields.length() - 1).split(Pattern.quote("||"))) {
				String[] arrRange = strItem.split(":")[1].trim().split("-");
				mapWidths.put(strItem.split(":")[0].trim(), Integer.parseInt(arrRange[1]) - (Integer.parseInt(arrRange[0]) - 1));
			}
			FixedWidthParserSettings settings = new FixedWidthParserSettings(new FixedWidthFields(mapWidths));
			settings.setRecordEndsOnNewline(true);
			settings.setSkipTrailingCharsUntilNewline(true);
			settings.setHeaderExtractionEnabled(blnHeader);
			settings.setNumberOfRowsToSkip(intSkipRows);
			settings.trimValues(blnTrim);
			parser = new FixedWidthParser(settings);
		} else if (strFieldDelimiter.equals("\\t")) {
			TsvParserSettings settings = new TsvParserSettings();
			settings.setHeaderExtractionEnabled(blnHeader);
			settings.setNumberOfRowsToSkip(intSkipRows);
			settings.trimValues(blnTrim);
			settings.setMaxCharsPerColumn(-1);
			parser = new TsvParser(settings);
		} else {
			CsvParserSettings settings = new CsvParserSettings();
			settings.getFormat().setDelimiter(strFieldDelimiter);
			char chQuote = strEnclosedCharacter.isEmpty() ? '\0' : strEnclosedCharacter.charAt(0);
			settings.getFormat().setQuote(chQuote);
			settings.getFormat().setQuoteEscape(chQuote);
			settings.setHeaderExtractionEnabled(blnHeader);
			settings.setNumberOfRowsToSkip(intSkipRows);
			settings.trimValues(blnTrim);
			settings.setEmptyValue("");
			settings.setMaxCharsPerColumn(-1);
			parser = new CsvParser(settings);
		}
		ArrayList<List<String>> lstRows = new ArrayList<List<String>>();
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(strFileName), strEncoding == null || strEncoding.isEmpty() ? "UTF-8" : strEncoding)) {
			parser.beginParsing(reader);
			String[] arrRow;
			int intRow = 0;
			while (intRow < intEnd && (arrRow = parser.parseNext()) != null) {
				intRow++;
				if (intRow >= intStart) {
					lstRows.add(Arrays.asList(arrRow));
				}
			}
			String[] arrHeader = blnHeader ? parser.getRecordMetadata().headers() : null;
			parser.stopParsing();
			return buildView(arrHeader == null ? null : Arrays.asList(arrHeader), lstRows);
		}
	}

	/**
	 * A sheet (SHEETNAME, else the first) of an Excel workbook, cells as Excel shows them.
	 */
	public Object simulateLoaderExcelFile(String strFileName, String strConfig, String strFgHeader, int intStart, int intEnd) throws Exception {
		int intSkipRows = Integer.parseInt(getConfigValue(strConfig, "SKIP_ROWS", "0"));
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(new File(strFileName), null, true)) {
			String strSheetName = getConfigValue(strConfig, "SHEETNAME", null);
			Sheet sheet = strSheetName == null ? workbook.getSheetAt(0) : workbook.getSheet(strSheetName);
			if (sheet == null) {
				throw new Exception("Sheet cannot be found. Please check the Sheet Name in Loader Config.");
			}
			List<String> lstHeader = null;
			ArrayList<List<String>> lstRows = new ArrayList<List<String>>();
			int intRow = 0;
			for (int i = intSkipRows; i <= sheet.getLastRowNum() && intRow < intEnd; i++) {
				Row row = sheet.getRow(i);
				ArrayList<String> lstCells = new ArrayList<String>();
				for (int j = 0; row != null && j < row.getLastCellNum(); j++) {
					lstCells.add(row.getCell(j) == null ? "" : formatter.formatCellValue(row.getCell(j)));
				}
				if ("S".equals(strFgHeader) && lstHeader == null) {
					lstHeader = lstCells;
					continue;
				}
				intRow++;
				if (intRow >= intStart) {
					lstRows.add(lstCells);
				}
			}
			return buildView(lstHeader, lstRows);
		}
	}

	/**
	 * The value of the last item strKey=... of a loader config; strDefault when it has none.
	 */
	public static String getConfigValue(String strConfig, String strKey, String strDefault) {
		String strValue = strDefault;
		if (strConfig != null) {
			for (String strItem : strConfig.split("<<JETL:SEP>>")) {
				if (strItem.startsWith(strKey + "=")) {
					strValue = strItem.substring(strKey.length() + 1);
				}
			}
		}
		return strValue;
	}

	/**
	 * The column names (COLUMN_1, COLUMN_2... where lstHeader is null) followed by the rows.
	 */
	public static ArrayList<List<String>> buildView(List<String> lstHeader, List<List<String>> lstRows) {
		ArrayList<List<String>> lstView = new ArrayList<List<String>>();
		if (lstHeader == null) {
			int intColumns = 0;
			for (List<String> lstRow : lstRows) {
				intColumns = Math.max(intColumns, lstRow.size());
			}
			lstHeader = new ArrayList<String>();
			for (int i = 1; i <= intColumns; i++) {
				lstHeader.add("COLUMN_" + i);
			}
		}
		lstView.add(lstHeader);
		lstView.addAll(lstRows);
		return lstView;
	}

	/**
	 * Rows given as column name -> value maps: the names of all of them in order of first
	 * appearance, then each row's values under those names.
	 */
	public static ArrayList<List<String>> buildView(List<LinkedHashMap<String, String>> lstRows) {
		ArrayList<String> lstHeader = new ArrayList<String>();
		for (LinkedHashMap<String, String> mapRow : lstRows) {
			for (String strColumn : mapRow.keySet()) {
				if (!lstHeader.contains(strColumn)) {
					lstHeader.add(strColumn);
				}
			}
		}
		ArrayList<List<String>> lstValues = new ArrayList<List<String>>();
		for (LinkedHashMap<String, String> mapRow : lstRows) {
			ArrayList<String> lstRow = new ArrayList<String>();
			for (String strColumn : lstHeader) {
				lstRow.add(mapRow.get(strColumn));
			}
			lstValues.add(lstRow);
		}
		return buildView(lstHeader, lstValues);
	}
}
