package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class JiangETLExportFile {

	interface MapExportColumns {
		/**
		 * The default writes nothing and returns null.
		 */
		default String writeField(int intFieldCount, String strLine, String strFileOutputTmp) {
			return null;
		}
	}

	String strJobName;
	HashMap<String, String> mapConnection;
	Connection connSQLTmp;
	PreparedStatement pstmt = null;
	PreparedStatement pstmt2;
	PreparedStatement pstmt3;
	PreparedStatement pstmt5;
	java.util.LinkedHashMap<String, Integer> lstFileOutput = new java.util.LinkedHashMap<String, Integer>();
	ArrayList<String> lstColumns = null;
	
	Logger logger = null;
	String strSQL = "";
	int intDestinyCount = 0;
	String strUserName = "";
	JiangUtils jUtils = null;
	BufferedWriter bw = null;
	SimpleDateFormat dateMongoDBWithTimezoneToFile = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

	/**
	 * Can be called more than once: each statement is nulled after cancel, and each sits in its
	 * own try so one failure does not stop the rest.
	 */
	public void stopETLExport() {
		if (bw != null) {
			try {
				bw.close();
			} catch (Exception e) {}
		}

		try {
			if (pstmt != null) {
				pstmt.cancel();
				pstmt = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt2 != null) {
				pstmt2.cancel();
				pstmt2 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt3 != null) {
				pstmt3.cancel();
				pstmt3 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt5 != null) {
				pstmt5.cancel();
				pstmt5 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			// The connection is closed last, after its statements are cancelled.
			if (connSQLTmp != null && !connSQLTmp.isClosed()) {
				connSQLTmp.close();
				connSQLTmp = null;
				logger.debug("[JiangETLExportFile][" + strJobName
						+ "][execute] Interrupted Connection !");
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}
	}

	/**
	 * Uses its own connection from jUtils, not connSQLTmp, and commits it explicitly before
	 * closing.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount,
			long longFileSize, String strCheckSum, long longModifiedDate) throws Exception {
		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			// FILESIZE stores readable text; the exact byte count goes in FILESIZE_IN_BYTES.
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			pstmt.setString(9, strCheckSum);
			pstmt.setString(10, String.valueOf(longFileSize));
			// longModifiedDate is epoch milliseconds.
			pstmt.setTimestamp(11, new Timestamp(longModifiedDate));
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
		}
	}

	public int getDestinyCount() {
		return intDestinyCount;
	}
	public int getSourceCount() {
		return intDestinyCount;
	}

	public ArrayList<String> getLstColumns() {
		return lstColumns;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public java.util.LinkedHashMap<String, Integer> getLstFiles() {
		return lstFileOutput;
	}

	/**
	 * Tried in order, first match wins. parse with a ParsePosition returns null on failure instead
	 * of throwing and accepts a matching prefix, so "01/02/2020 10:00:00" is taken by f1 and keeps
	 * midnight; put longer patterns first to change that.
	 */
	public Calendar parseDateTime(String s) throws Exception {
	    // Test several formats
		SimpleDateFormat f1 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
	    SimpleDateFormat f2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
	    SimpleDateFormat f3 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
	    SimpleDateFormat f4 = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss.ms", Locale.ENGLISH);
	    SimpleDateFormat f5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.zzzzzzz", Locale.ENGLISH);
	    Date d = null;

	    try {
	        d = f1.parse(s, new ParsePosition(0));
	    } catch (Exception ex){}

	    if (d == null) {
	        try {
	            d = f2.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }

	    if (d == null) {
	        try {
	            d = f3.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }
	    
	    if (d == null) {
	        try {
	            d = f4.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }
	    
	    if (d == null) {
	        try {
	            d = f5.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }

	    if (d != null){
	    	GregorianCalendar gcal = new GregorianCalendar();
	    	gcal.setTime(d);
	    	return gcal;
	    } else {
	    	// Fall back to a timestamp in milliseconds
	    	try {
	    		long timestamp = Long.parseLong(s);
	    		GregorianCalendar gcal = new GregorianCalendar();
	    		gcal.setTimeInMillis(timestamp);
	    		return gcal;
	    	} catch(Exception ex){
	    		throw new Exception("Unable to parse the date, see documentation for correct usage");
	    	}
	    }

	}

	/**
	 * On any parse failure the input comes back unchanged. The output uses the default time zone's
	 * offset, e.g. "01/02/2020" in a UTC+02 zone gives "2020-01-02T00:00:00.000+02".
	 */
	private String convertMongoDate(String val) {
		Calendar calTimeTmp;
		try {
			calTimeTmp = parseDateTime(val);
			String finalStr = dateMongoDBWithTimezoneToFile.format(calTimeTmp.getTime());
			return finalStr;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
}
