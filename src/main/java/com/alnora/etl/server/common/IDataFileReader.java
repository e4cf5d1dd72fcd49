/*
 * Contract for reading a data file's rows in batches and reporting a row number.
 */
package com.alnora.etl.server.common;

import java.util.List;

public interface IDataFileReader {
	
	public List<String[]> readRows( int qtdRowsRead ) throws Exception;

	public int rowNum();
}
