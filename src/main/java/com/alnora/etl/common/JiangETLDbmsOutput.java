package com.alnora.etl.common;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The DBMS_OUTPUT lines that PL/SQL run on an Oracle connection writes. On other databases there
 * is no such buffer: enable and close do nothing and getMessage gives no lines.
 */
public class JiangETLDbmsOutput {

	private Connection connection;
	private Boolean blnOracle = null;
	private CallableStatement stmtGetLine = null;

	public JiangETLDbmsOutput(Connection connection) {
		this.connection = connection;
	}

	private boolean isOracle() throws SQLException {
		if (blnOracle == null) {
			blnOracle = connection.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") > -1;
		}
		return blnOracle;
	}

	/**
	 * Turns the buffer on with room for intBufferSize bytes.
	 */
	public void enable(int intBufferSize) throws SQLException {
		if (isOracle()) {
			try (CallableStatement stmt = connection.prepareCall("begin dbms_output.enable(?); end;")) {
				stmt.setInt(1, intBufferSize);
				stmt.executeUpdate();
			}
		}
	}

	/**
	 * The lines written since the last call, one element per line.
	 */
	public ArrayList<String> getMessage() throws SQLException {
		ArrayList<String> lstLines = new ArrayList<String>();
		if (isOracle()) {
			if (stmtGetLine == null) {
				stmtGetLine = connection.prepareCall("begin dbms_output.get_line(?, ?); end;");
				stmtGetLine.registerOutParameter(1, Types.VARCHAR);
				stmtGetLine.registerOutParameter(2, Types.INTEGER);
			}
			while (true) {
				stmtGetLine.executeUpdate();
				if (stmtGetLine.getInt(2) != 0) {
					break;
				}
				lstLines.add(stmtGetLine.getString(1) == null ? "" : stmtGetLine.getString(1));
			}
		}
		return lstLines;
	}

	/**
	 * Turns the buffer off; the connection stays open.
	 */
	public void close() throws SQLException {
		if (isOracle()) {
			if (stmtGetLine != null) {
				stmtGetLine.close();
				stmtGetLine = null;
			}
			try (CallableStatement stmt = connection.prepareCall("begin dbms_output.disable; end;")) {
				stmt.executeUpdate();
			}
		}
	}
}
