package com.alnora.etl.dao;
import com.alnora.etl.common.Logger;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

public class ConnectionDAO {
	
	Logger logger = new Logger();
	
	//================================================================================================
	// Builds a PostgreSQL DO block that assembles the CREATE TABLE DDL (columns, constraints and
	// indexes) of the given table and stores it in the temporary table tmp_v_table_ddl.
	//================================================================================================
	public String getDDLPostgreSQLScript(String strDatabaseName, String strSchemaName, String strObjectName){		
		
		// The database name becomes the first part of three-part catalog names, so it is quoted as
		// an identifier, not a literal.
		strDatabaseName = quoteIdentifier(strDatabaseName);
		// Schema and table names go inside single-quoted literals. Doubling ' keeps each one
		// literal, e.g. O'Hara becomes O''Hara. A null name becomes the text null.
		String strSchemaLiteral = String.valueOf(strSchemaName).replace("'", "''");
		String strTableLiteral = String.valueOf(strObjectName).replace("'", "''");
		// The tag must not appear in any text spliced into the body, or the DO body would end
		// early there. It is checked against the exact inserted strings, so the database name is
		// checked in its quoted form.
		String strTag = dollarQuoteTag(strDatabaseName, strSchemaLiteral, strTableLiteral);
			
		// A DO block returns no rows, so the DDL is left in the temporary table tmp_v_table_ddl.
		// Only the session that ran this script can read it.
		return "DO " + strTag + "\r\n" + 
				"  DECLARE\r\n" + 
				"  	in_schema_name varchar = '" + strSchemaLiteral + "';\r\n" + 
				"  	in_table_name varchar = '" + strTableLiteral + "';\r\n" + 
				"    -- the ddl we're building\r\n" + 
				"    v_table_ddl text;\r\n" + 
				"\r\n" + 
				"    -- data about the target table\r\n" + 
				"    v_table_oid int;\r\n" + 
				"\r\n" + 
				"    -- records for looping\r\n" + 
				"    v_column_record record;\r\n" + 
				"    v_constraint_record record;\r\n" + 
				"    v_index_record record;\r\n" + 
				"  BEGIN\r\n" + 
				"    -- grab the oid of the table; https://www.postgresql.org/docs/8.3/catalog-pg-class.html\r\n" + 
				"    SELECT c.oid INTO v_table_oid\r\n" + 
				"    FROM " + strDatabaseName + ".pg_catalog.pg_class c\r\n" + 
				"    LEFT JOIN " + strDatabaseName + ".pg_catalog.pg_namespace n ON n.oid = c.relnamespace\r\n" + 
				"    WHERE 1=1\r\n" + 
				"      AND c.relkind = 'r' -- r = ordinary table; https://www.postgresql.org/docs/9.3/catalog-pg-class.html\r\n" + 
				"      AND c.relname = in_table_name -- the table name\r\n" + 
				"      AND n.nspname = in_schema_name; -- the schema\r\n" + 
				"\r\n" + 
				"    -- throw an error if table was not found\r\n" + 
				"    IF (v_table_oid IS NULL) THEN\r\n" + 
				"      RAISE EXCEPTION 'table does not exist';\r\n" + 
				"    END IF;\r\n" + 
				"\r\n" + 
				"    -- start the create definition\r\n" + 
				"    v_table_ddl := 'CREATE TABLE ' || in_schema_name || '.' || in_table_name || ' (' || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- define all of the columns in the table; https://stackoverflow.com/a/8153081/3068233\r\n" + 
				"    FOR v_column_record IN\r\n" + 
				"      SELECT\r\n" + 
				"        c.column_name,\r\n" + 
				"        c.data_type,\r\n" + 
				"        c.character_maximum_length,\r\n" + 
				"        c.is_nullable,\r\n" + 
				"        c.column_default\r\n" + 
				"      FROM " + strDatabaseName + ".information_schema.columns c\r\n" + 
				"      WHERE (table_schema, table_name) = (in_schema_name, in_table_name)\r\n" + 
				"      ORDER BY ordinal_position\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl || '  ' -- note: two char spacer to start, to indent the column\r\n" + 
				"        || v_column_record.column_name || ' '\r\n" + 
				"        || v_column_record.data_type || CASE WHEN v_column_record.character_maximum_length IS NOT NULL THEN ('(' || v_column_record.character_maximum_length || ')') ELSE '' END || ' '\r\n" + 
				"        || CASE WHEN v_column_record.is_nullable = 'NO' THEN 'NOT NULL' ELSE 'NULL' END\r\n" + 
				"        || CASE WHEN v_column_record.column_default IS NOT null THEN (' DEFAULT ' || v_column_record.column_default) ELSE '' END\r\n" + 
				"        || ',' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- define all the constraints in the; https://www.postgresql.org/docs/9.1/catalog-pg-constraint.html && https://dba.stackexchange.com/a/214877/75296\r\n" + 
				"    FOR v_constraint_record IN\r\n" + 
				"      SELECT\r\n" + 
				"        con.conname as constraint_name,\r\n" + 
				"        con.contype as constraint_type,\r\n" + 
				"        CASE\r\n" + 
				"          WHEN con.contype = 'p' THEN 1 -- primary key constraint\r\n" + 
				"          WHEN con.contype = 'u' THEN 2 -- unique constraint\r\n" + 
				"          WHEN con.contype = 'f' THEN 3 -- foreign key constraint\r\n" + 
				"          WHEN con.contype = 'c' THEN 4\r\n" + 
				"          ELSE 5\r\n" + 
				"        END as type_rank,\r\n" + 
				"        " + strDatabaseName + ".pg_catalog.pg_get_constraintdef(con.oid) as constraint_definition\r\n" + 
				"      FROM " + strDatabaseName + ".pg_catalog.pg_constraint con\r\n" + 
				"      JOIN " + strDatabaseName + ".pg_catalog.pg_class rel ON rel.oid = con.conrelid\r\n" + 
				"      JOIN " + strDatabaseName + ".pg_catalog.pg_namespace nsp ON nsp.oid = connamespace\r\n" + 
				"      WHERE nsp.nspname = in_schema_name\r\n" + 
				"      AND rel.relname = in_table_name\r\n" + 
				"      ORDER BY type_rank\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl || '  ' -- note: two char spacer to start, to indent the column\r\n" + 
				"        || 'CONSTRAINT' || ' '\r\n" + 
				"        || v_constraint_record.constraint_name || ' '\r\n" + 
				"        || v_constraint_record.constraint_definition\r\n" + 
				"        || ',' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- drop the last comma before ending the create statement\r\n" + 
				"    v_table_ddl = substr(v_table_ddl, 0, length(v_table_ddl) - 1) || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- end the create definition\r\n" + 
				"    v_table_ddl := v_table_ddl || ');' || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- suffix create statement with all of the indexes on the table\r\n" + 
				"    FOR v_index_record IN\r\n" + 
				"      SELECT indexdef\r\n" + 
				"      FROM " + strDatabaseName + ".pg_catalog.pg_indexes\r\n" + 
				"      WHERE (schemaname, tablename) = (in_schema_name, in_table_name)\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl\r\n" + 
				"        || v_index_record.indexdef\r\n" + 
				"        || ';' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- return the ddl\r\n" + 
				"    /*return v_table_ddl;*/\r\n" + 
				"    create temporary table tmp_v_table_ddl (table_ddd text);\r\n" + 
				"	\r\n" + 
				"   	insert into tmp_v_table_ddl values (v_table_ddl);\r\n" + 
				"    \r\n" + 
				"  END;\r\n" + 
				strTag;
    }
	
	// Quotes a name as a PostgreSQL identifier
	private static String quoteIdentifier(String strName) {
		// Embedded double quotes are doubled, e.g. my"db becomes "my""db". A null name becomes
		// "null" in quotes.
		return "\"" + String.valueOf(strName).replace("\"", "\"\"") + "\"";
	}
	
	// Picks a dollar-quote tag that does not occur in any of the given parts
	private static String dollarQuoteTag(String... parts) {
		// Tries $$ first, then $ddl0$, $ddl1$ and so on until no part contains the tag. Parts must
		// not be null, since contains is called on each. The loop ends because a finite string can
		// hold only finitely many tags.
		String tag = "$$";
		int n = 0;
		boolean clash = true;
		while (clash) {
			clash = false;
			for (String part : parts) {
				if (part.contains(tag)) {
					clash = true;
				}
			}
			if (clash) {
				// For example, a table name containing $$ gives $ddl0$. If that also occurs,
				// $ddl1$ is tried, and every part is checked again.
				tag = "$ddl" + (n++) + "$";
			}
		}
		return tag;
	}
	
	// Used for cleaning up memory
	public void runGarbageCollection() {
        Runtime r = Runtime.getRuntime();
        
        //Calling Garbage collector
        r.gc();
        
        // MemoryMXBean.gc() repeats the same request. Any failure is only logged and never passed
        // to the caller.
        try {
        	MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        	memoryBean.gc();
        } catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        }
    }
}
