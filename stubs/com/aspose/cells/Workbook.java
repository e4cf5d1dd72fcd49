/*
 * Stand-in for com.aspose.cells.Workbook (Aspose.Cells for Java, a commercial library served only
 * by its vendor's repository). JiangETLSQLLoader uses it for one thing: to turn an .xlsb file into
 * an .xlsx file it can read. This stand-in does that with Apache POI's XSSFB (binary workbook)
 * reader: it reads every sheet of the .xlsb and writes the cell values into a new .xlsx workbook
 * (numbers as numbers, everything else as the text the .xlsb shows). Only the three members the
 * loader calls are here.
 */
package com.aspose.cells;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.binary.XSSFBSharedStringsTable;
import org.apache.poi.xssf.binary.XSSFBSheetHandler;
import org.apache.poi.xssf.binary.XSSFBStylesTable;
import org.apache.poi.xssf.eventusermodel.XSSFBReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Workbook {

	/** SaveFormat.XLSX, the only format the loader asks for. */
	private static final int SAVE_FORMAT_XLSX = 6;

	private XSSFWorkbook workbook;

	public Workbook(String fileName) throws Exception {
		workbook = new XSSFWorkbook();
		try (OPCPackage pkg = OPCPackage.open(fileName, PackageAccess.READ)) {
			XSSFBReader reader = new XSSFBReader(pkg);
			XSSFBSharedStringsTable sharedStrings = new XSSFBSharedStringsTable(pkg);
			XSSFBStylesTable styles = reader.getXSSFBStylesTable();
			XSSFBReader.SheetIterator it = (XSSFBReader.SheetIterator) reader.getSheetsData();
			while (it.hasNext()) {
				try (InputStream is = it.next()) {
					XSSFSheet sheet = workbook.createSheet(it.getSheetName());
					new XSSFBSheetHandler(is, styles, it.getXSSFBSheetComments(), sharedStrings, new SheetWriter(sheet), new DataFormatter(), false).parse();
				}
			}
		}
	}

	public void save(String fileName, int saveFormat) throws Exception {
		if (saveFormat != SAVE_FORMAT_XLSX) {
			throw new UnsupportedOperationException("Only XLSX (" + SAVE_FORMAT_XLSX + ") is written, not format " + saveFormat + ".");
		}
		try (OutputStream os = new FileOutputStream(fileName)) {
			workbook.write(os);
		}
	}

	public void dispose() {
		try {
			workbook.close();
		} catch (Exception ex) {
			// nothing to release beyond the in-memory workbook
		}
	}

	private static class SheetWriter implements SheetContentsHandler {
		private final XSSFSheet sheet;
		private XSSFRow row;

		SheetWriter(XSSFSheet sheet) {
			this.sheet = sheet;
		}

		public void startRow(int rowNum) {
			row = sheet.createRow(rowNum);
		}

		public void endRow(int rowNum) {
		}

		public void cell(String cellReference, String formattedValue, XSSFComment comment) {
			if (formattedValue == null) {
				return;
			}
			XSSFCell cell = row.createCell(new CellReference(cellReference).getCol());
			try {
				cell.setCellValue(Double.parseDouble(formattedValue));
			} catch (NumberFormatException ex) {
				cell.setCellValue(formattedValue);
			}
		}

		public void headerFooter(String text, boolean isHeader, String tagName) {
		}
	}
}
