package com.alnora.etl.common;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Preview of the rows of a table of a Word (.docx) document for the loader (see JETLLoaderUtils
 * for the result).
 */
public class WordUtils {

	private HashMap<String, String> mapConnection;
	private String strUserName;
	private String strHomeDir;
	private Logger logger;

	public WordUtils(HashMap<String, String> mapConnection, String strUserName, String strHomeDir, Logger logger) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.strHomeDir = strHomeDir;
		this.logger = logger;
	}

	/**
	 * The rows of table TABLE_INDEX (1-based, default 1) of the document, cells as text; with
	 * fgHeader "S" its first row holds the column names. The encoding is the document's own.
	 */
	public Object simulateLoaderWordFile(String strFileName, String strConfig, String strFgHeader, int intStart, int intEnd, String strEncoding) throws Exception {
		int intTable = Integer.parseInt(JETLLoaderUtils.getConfigValue(strConfig, "TABLE_INDEX", "1"));
		try (FileInputStream fis = new FileInputStream(strFileName); XWPFDocument document = new XWPFDocument(fis)) {
			if (intTable < 1 || intTable > document.getTables().size()) {
				throw new Exception("The document has no table " + intTable + ".");
			}
			XWPFTable table = document.getTables().get(intTable - 1);
			logger.info(new StringBuilder("[WordUtils][simulateLoaderWordFile] Table ").append(intTable).append(" - ").append(table.getNumberOfRows()).append(" row(s).").toString());
			List<String> lstHeader = null;
			ArrayList<List<String>> lstRows = new ArrayList<List<String>>();
			int intRow = 0;
			for (XWPFTableRow row : table.getRows()) {
				ArrayList<String> lstCells = new ArrayList<String>();
				for (XWPFTableCell cell : row.getTableCells()) {
					lstCells.add(cell.getText());
				}
				if ("S".equals(strFgHeader) && lstHeader == null) {
					lstHeader = lstCells;
					continue;
				}
				intRow++;
				if (intRow > intEnd) {
					break;
				}
				if (intRow >= intStart) {
					lstRows.add(lstCells);
				}
			}
			return JETLLoaderUtils.buildView(lstHeader, lstRows);
		}
	}
}
