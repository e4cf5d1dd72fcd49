package com.alnora.etl.dao;

/**
 * Builds SQL text. The method here opens no connection and runs nothing itself.
 */
public class ConnectionDAO {

	/**
	 * Builds, without running it, a T-SQL batch for SQL Server that scripts the tables matching
	 * the given database, schema and table names. Running the batch returns the generated script
	 * as a single value. A schema or table name of All matches every schema or table.
	 */
	public String getDDLSQLServerScript(String strDatabaseName, String strSchemaName, String strObjectName) {
		StringBuilder sqlStatement = new StringBuilder();

		// Quotes in the schema and object names are doubled twice because the values end up in a literal
		// inside the dynamic SQL that the script executes.
		sqlStatement.append("DECLARE @DatabaseName NVARCHAR(258) = '")
				.append(strDatabaseName == null ? null : strDatabaseName.replace("'", "''")).append("';\r\n");
		sqlStatement.append("DECLARE @SchemaName NVARCHAR(128) = '")
				.append(strSchemaName == null ? null : strSchemaName.replace("'", "''''")).append("';\r\n");
		// strObjectName is required. Unlike the other two arguments it is dereferenced without a
		// null check, so null throws NullPointerException here.
		sqlStatement.append("DECLARE @ObjectName NVARCHAR(2000) = '").append(strObjectName.replace("'", "''''"))
				.append("'\r\n");
		sqlStatement.append("DECLARE @linkedserver BIT = 0;\r\n");
		sqlStatement.append("DECLARE @linkedservername NVARCHAR(128) = NULL;\r\n");
		sqlStatement.append("DECLARE @sql NVARCHAR(MAX) = N'';\r\n");
		sqlStatement.append("DECLARE @sql1 NVARCHAR(MAX) = N'';\r\n");
		
		sqlStatement.append("DECLARE @inSchemaName NVARCHAR(MAX) = N'';\r\n");
		sqlStatement.append("DECLARE @inObjectName NVARCHAR(MAX) = N'';\r\n");
		// @DatabaseLiteral has to be taken before the ] doubling below, because it feeds string
		// literals such as DB_ID('...') where ]] would name a different database. Quotes are
		// doubled once more here because these literals sit inside the inner text. A database
		// called O'Brien arrives here as O'Brien, becomes O''Brien, and the inner batch reads it
		// back as O'Brien.
		sqlStatement.append("DECLARE @DatabaseLiteral NVARCHAR(MAX) = REPLACE(@DatabaseName, N'''', N'''''');\r\n");
		// From here on @DatabaseName is only placed between brackets, as in [db].sys.tables, so
		// each ] must be doubled to stay inside the identifier. A 128-character name made only of
		// ] grows to 256 characters, which still fits the NVARCHAR(258) declared for it.
		sqlStatement.append("SET @DatabaseName = REPLACE(@DatabaseName, N']', N']]');\r\n");
		
		sqlStatement.append(" \r\n");
		sqlStatement.append("\r\n");
		
		// The value All selects every schema: @inSchemaName becomes the column reference s.[name],
		// so the filter reads s.[name] = s.[name]. Any other value becomes a quoted literal, so
		// for schema dbo the filter reads s.[name] = 'dbo'. A schema name such as a'b, quadrupled
		// on the Java side, reaches the inner text as 'a''b'.
		sqlStatement.append(
				"SELECT @inSchemaName = CASE WHEN @SchemaName = N'All' THEN N's.[name]' ELSE '''' + @SchemaName + '''' END;\r\n");
		// Same rule for the table: All gives t.[name] = t.[name], and anything else is an exact
		// match on one table name.
		sqlStatement.append(
				"SELECT @inObjectName = CASE WHEN @ObjectName = N'All' THEN N't.[name]' ELSE '''' + @ObjectName + '''' END;\r\n");

		sqlStatement.append("\r\n");
		// @linkedserver is set to 0 above and nothing changes it, so this block always runs.
		sqlStatement.append("IF @linkedserver = 0\r\n");
		sqlStatement.append("BEGIN\r\n");
		sqlStatement.append("\r\n");
		// Everything from here to the closing END' is one string literal holding the inner batch.
		// That is why each quote inside it is written twice, and why values are inserted by
		// closing and reopening the literal, as in [' + @DatabaseName + ']. The inner batch runs
		// through EXEC in its own scope, so its own @sql does not collide with the outer one.
		sqlStatement.append("SELECT @sql = N'\r\n");
		sqlStatement.append("SET NOCOUNT ON;\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("--- options ---\r\n");
		// These options are fixed in the text, so changing what the script contains means editing
		// these values. Each one gates its section of the SELECT below.
		sqlStatement.append("DECLARE @UseTransaction BIT = 0; \r\n");
		sqlStatement.append("DECLARE @GenerateUseDatabase BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateFKs BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateIdentity BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateCollation BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateCreateTable BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateIndexes BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateConstraints BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateKeyConstraints BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateConstraintNameOfDefaults BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateDropIfItExists BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateDropFKIfItExists BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateDelete BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateInsertInto BIT = 0;\r\n");
		sqlStatement.append(
				"DECLARE @GenerateIdentityInsert INT = 0; --0 ignore set,but add column; 1 generate; 2 ignore set AND column\r\n");
		sqlStatement.append("DECLARE @GenerateSetNoCount INT = 0; --0 ignore set,1=set on, 2=set off \r\n");
		sqlStatement.append("DECLARE @GenerateMessages BIT = 0; --print with no wait\r\n");
		sqlStatement.append(
				"DECLARE @GenerateDataCompressionOptions BIT = 0; --TODO: generates the compression option only of the TABLE, not the indexes\r\n");
		sqlStatement.append(
				"                                                    --NB: the compression options reflects the design VALUE.\r\n");
		sqlStatement.append("                                                    --The actual compression of a the page is saved here\r\n");
		sqlStatement.append("--- variables ---\r\n");
		sqlStatement.append("DECLARE @DataTypeSpacer INT = 1; --this is just to improve the formatting of the script ...\r\n");
		sqlStatement.append("DECLARE @name SYSNAME;\r\n");
		// The inner @sql must start as an empty string rather than NULL. The loop appends with
		// @sql = @sql + ..., and appending to NULL would leave it NULL for every table.
		sqlStatement.append("DECLARE @sql NVARCHAR(MAX) = N'''';\r\n");
		sqlStatement.append("DECLARE @int INT = 1;\r\n");
		sqlStatement.append("DECLARE @maxint INT;\r\n");
		sqlStatement.append(
				"DECLARE @SourceDatabase NVARCHAR(MAX) = N''' + @DatabaseLiteral + '''; --this is used by the INSERT \r\n");
		sqlStatement.append(
				"DECLARE @TargetDatabase NVARCHAR(MAX) = N''' + @DatabaseLiteral + '''; --this is used by the INSERT AND USE <DBName>\r\n");
		// @cr is a carriage return alone, so lines in the generated script are separated by CR
		// without a line feed.
		sqlStatement.append("DECLARE @cr NVARCHAR(20) = NCHAR(13);\r\n");
		sqlStatement.append("DECLARE @tab NVARCHAR(20) = NCHAR(9);\r\n");
		sqlStatement.append("\r\n");
		// The IDENTITY column numbers the tables 1..n in the ORDER BY of the INSERT below, and the
		// WHILE loop walks them in that sequence by id.
		sqlStatement.append("DECLARE @Tables TABLE\r\n");
		sqlStatement.append("(\r\n");
		sqlStatement.append("      id INT IDENTITY(1,1)\r\n");
		sqlStatement.append("    , [name] SYSNAME\r\n");
		sqlStatement.append("    , [object_id] INT \r\n");
		sqlStatement.append("    , [database_id] SMALLINT\r\n");
		sqlStatement.append(");\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("BEGIN \r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    INSERT INTO @Tables([name], [object_id], [database_id])\r\n");
		// The stored name is schema.table, for example dbo.Orders. The emitted DDL takes its names
		// from OBJECT_SCHEMA_NAME and OBJECT_NAME instead.
		sqlStatement.append("    SELECT s.[name] + N''.'' + t.[name] AS [name]\r\n");
		sqlStatement.append("        , t.[object_id]\r\n");
		// Each row carries the database id so that OBJECT_SCHEMA_NAME and OBJECT_NAME resolve the
		// object in the scanned database rather than the current one.
		sqlStatement.append("        , DB_ID(''' + @DatabaseLiteral + ''') AS [database_id]\r\n");
		sqlStatement.append("    FROM [' + @DatabaseName + '].sys.tables t\r\n");
		sqlStatement.append("        JOIN [' + @DatabaseName + '].sys.schemas s ON t.[schema_id] = s.[schema_id]\r\n");
		// Tables with these names are never scripted, even when one is asked for by name.
		sqlStatement
				.append("    WHERE t.[name] NOT IN (''Tally'',''LOC_AND_SEG_CAP1'',''LOC_AND_SEG_CAP2'',''LOC_AND_SEG_CAP3'',''LOC_AND_SEG_CAP4'',''TableNames'')\r\n");
		sqlStatement.append("        AND s.[name] = ' + @inSchemaName + '\r\n");
		sqlStatement.append("\t \tAND t.[name] = ' + @inObjectName + '\r\n");
		sqlStatement.append("    ORDER BY s.[name], t.[name];\r\n");
		sqlStatement.append("\r\n");
		// With no matching table @maxint is 0, the loop never runs, and the returned script is an
		// empty string.
		sqlStatement.append("    SELECT @maxint = COUNT(0) \r\n");
		sqlStatement.append("    FROM @Tables;\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    WHILE @int <= @maxint\r\n");
		sqlStatement.append("    BEGIN\r\n");
		sqlStatement.append("\r\n");
		// The leading semicolon ends the previous statement, which a WITH clause requires. The
		// CTEs are rebuilt on every pass and serve only the one SELECT that follows.
		sqlStatement.append("        ;WITH \r\n");
		sqlStatement.append("        index_column AS \r\n");
		sqlStatement.append("        (\r\n");
		sqlStatement.append("            SELECT ic.[object_id]\r\n");
		sqlStatement.append(
				"                , OBJECT_NAME(ic.[object_id], DB_ID(N''' + @DatabaseLiteral + ''')) AS ObjectName\r\n");
		sqlStatement.append("                , ic.index_id\r\n");
		sqlStatement.append("                , ic.is_descending_key\r\n");
		sqlStatement.append("                , ic.is_included_column\r\n");
		sqlStatement.append("                , c.[name] \r\n");
		sqlStatement.append(
				"            FROM [' + @DatabaseName + '].sys.index_columns ic WITH (NOLOCK)\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns c WITH (NOLOCK) ON ic.[object_id] = c.[object_id] \r\n");
		sqlStatement.append("                    AND ic.column_id = c.column_id\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.tables t ON c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("        ) \r\n");
		// Because of the filter on @GenerateFKs, setting it to 0 leaves this CTE without rows.
		sqlStatement.append("        , fk_columns AS \r\n");
		sqlStatement.append("        (\r\n");
		sqlStatement.append("            SELECT k.constraint_object_id\r\n");
		sqlStatement.append("                , cname = c.[name]\r\n");
		sqlStatement.append("                , rcname = rc.[name]\r\n");
		sqlStatement.append(
				"            FROM [' + @DatabaseName + '].sys.foreign_key_columns k WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns rc WITH (NOWAIT) ON rc.[object_id] = k.referenced_object_id \r\n");
		sqlStatement.append("                    AND rc.column_id = k.referenced_column_id \r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns c WITH (NOWAIT) ON c.[object_id] = k.parent_object_id \r\n");
		sqlStatement.append("                    AND c.column_id = k.parent_column_id\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.tables t ON c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("            WHERE @GenerateFKs = 1\r\n");
		sqlStatement.append("        )\r\n");		
		// Each pass appends one table's script to @sql. The pieces follow script order: USE, SET
		// NOCOUNT and the transaction opening, then drops, CREATE TABLE with its primary key,
		// foreign keys, indexes, DELETE or TRUNCATE, INSERT, and the transaction close. Every
		// piece resolves to a string or N'' rather than NULL, because a single NULL term would
		// blank the whole concatenation.
		sqlStatement.append("        SELECT @sql = @sql +\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append(
				"            --------------------  USE DATABASE   --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE WHEN @GenerateUseDatabase = 1\r\n");
		sqlStatement.append("                    THEN N''USE '' + @TargetDatabase + N'';'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		// This cast cuts the USE line to 200 characters.
		sqlStatement.append("                AS NVARCHAR(200))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  SET NOCOUNT   --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE @GenerateSetNoCount \r\n");
		sqlStatement.append(
				"                    WHEN 1 THEN N''SET NOCOUNT ON;'' + @cr\r\n");
		sqlStatement.append(
				"                    WHEN 2 THEN N''SET NOCOUNT OFF;'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  USE TRANSACTION  --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE WHEN @UseTransaction = 1\r\n");
		sqlStatement.append("                    THEN \r\n");
		sqlStatement.append("                        N''SET XACT_ABORT ON'' + @cr\r\n");
		sqlStatement.append("                        + N''BEGIN TRY'' + @cr\r\n");
		sqlStatement.append("                        + N''BEGIN TRAN'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP SYNONYM   --------------------------------------------------------------------------------------------------\r\n");
		// Object type SN matches a synonym with the same schema and name, which is dropped first
		// because it would block CREATE TABLE. Type U below matches user tables only.
		sqlStatement.append("                CASE WHEN @GenerateDropIfItExists = 1\r\n");
		sqlStatement.append(
				"                THEN CAST(N''IF OBJECT_ID('''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''',''''SN'''') IS NOT NULL DROP SYNONYM '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                ELSE CAST(N'''' AS NVARCHAR(MAX))   END \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP TABLE IF EXISTS --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CASE WHEN @GenerateDropIfItExists = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    --Drop TABLE if EXISTS\r\n");
		sqlStatement.append(
				"                    CAST(N''IF OBJECT_ID('''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''',''''U'''') IS NOT NULL DROP TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                    + @cr\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP CONSTRAINT IF EXISTS --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                    N''RAISERROR(''''DROP CONSTRAINTS OF %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("                ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append("                CASE WHEN @GenerateDropFKIfItExists = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    --Drop foreign keys\r\n");
		// FOR XML PATH('') with TYPE and .value(...) joins the rows into one string, and reading
		// it back through .value keeps characters such as & and < unescaped. With no matching rows
		// the result is NULL, which ISNULL turns into an empty string.
		sqlStatement.append("                    ISNULL(((\r\n");
		sqlStatement.append("                        SELECT \r\n");
		sqlStatement.append("                            CAST(\r\n");
		sqlStatement.append(
				"                                N''ALTER TABLE '' + QUOTENAME(s.[name]) + N''.'' + QUOTENAME(t.[name]) + N'' DROP CONSTRAINT '' + RTRIM(f.[name]) + N'';'' + @cr\r\n");
		sqlStatement.append("                            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.tables t\r\n");
		sqlStatement.append(
				"                            INNER JOIN [' + @DatabaseName + '].sys.foreign_keys f ON f.parent_object_id = t.[object_id]\r\n");
		sqlStatement.append(
				"                            INNER JOIN [' + @DatabaseName + '].sys.schemas s ON s.[schema_id] = f.[schema_id]\r\n");
		sqlStatement.append("                        WHERE f.referenced_object_id = t.[object_id]\r\n");
		sqlStatement.append("                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''))\r\n");
		sqlStatement.append("                    , N'''') + @cr\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            --------------------- CREATE TABLE -----------------------------------------------------------------------------------------------------------------\r\n");
		// RAISERROR at severity 10 is informational. WITH NOWAIT sends the message to the client
		// at once instead of at the end of the batch.
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATE TABLE %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr           \r\n");
		sqlStatement.append("            ELSE CAST(N'''' AS NVARCHAR(MAX)) END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateCreateTable = 1 THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		// Every column line is built with a leading tab and comma. STUFF(...,1,2,@tab + ' ')
		// replaces the first line's tab and comma with a tab and a space, so tab,[a] INT becomes
		// tab [a] INT while later lines keep their comma.
		sqlStatement.append(
				"                    N''CREATE TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + @cr + N''('' + @cr + STUFF((\r\n");
		sqlStatement.append("                    SELECT \r\n");
		sqlStatement.append("                        CAST(\r\n");
		// REPLICATE with a negative count returns NULL, which ISNULL turns into ''. With
		// @DataTypeSpacer at 1 no padding is ever added. If it were 20, a column quoted as [id] (4
		// characters) would get 16 spaces before its type.
		sqlStatement.append(
				"                            @tab + N'','' + QUOTENAME(c.[name]) + N'' '' + ISNULL(REPLICATE('' '',@DataTypeSpacer - LEN(QUOTENAME(c.[name]))),'''') \r\n");
		sqlStatement.append("                            +  \r\n");
		sqlStatement.append(
				"                            CASE WHEN c.is_computed = 1\r\n");
		sqlStatement.append(
				"                                THEN N'' AS '' + cc.[definition] \r\n");
		sqlStatement.append("                                ELSE UPPER(tp.[name]) + \r\n");
		sqlStatement.append(
				"                                    CASE WHEN tp.[name] IN (N''varchar'', N''char'', N''varbinary'', N''binary'', N''text'')\r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CASE WHEN c.max_length = -1 THEN N''MAX'' ELSE CAST(c.max_length AS NVARCHAR(5)) END + N'')''\r\n");
		sqlStatement.append(
				"                                            WHEN tp.[name] IN (N''NVARCHAR'', N''nchar'', N''ntext'')\r\n");
		// max_length is stored in bytes, and these Unicode types use two bytes per character, so
		// NVARCHAR(50) is stored as 100 and halved back to 50. A max_length of -1 stands for MAX
		// in both branches.
		sqlStatement.append(
				"                                            THEN N''('' + CASE WHEN c.max_length = -1 THEN N''MAX'' ELSE CAST(c.max_length / 2 AS NVARCHAR(5)) END + N'')''\r\n");
		sqlStatement.append(
				"                                            WHEN tp.[name] IN (N''datetime2'', N''time2'', N''datetimeoffset'') \r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CAST(c.scale AS NVARCHAR(5)) + N'')''\r\n");
		sqlStatement.append("                                            WHEN tp.[name] = N''decimal'' \r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CAST(c.[precision] AS NVARCHAR(5)) + N'','' + CAST(c.scale AS NVARCHAR(5)) + N'')''\r\n");
		sqlStatement.append("                                        ELSE N''''\r\n");
		sqlStatement.append("                                    END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN c.collation_name IS NOT NULL AND @GenerateCollation = 1 THEN N'' COLLATE '' + c.collation_name ELSE N'''' END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN c.is_nullable = 1 THEN N'' NULL'' ELSE N'' NOT NULL'' END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN dc.[definition] IS NOT NULL THEN CASE WHEN @GenerateConstraintNameOfDefaults = 1 THEN N'' CONSTRAINT '' + QUOTENAME(dc.[name]) ELSE N'''' END + N'' DEFAULT'' + dc.[definition] ELSE N'''' END + \r\n");
		sqlStatement.append(
				"                                    CASE WHEN ic.is_identity = 1 AND @GenerateIdentity = 1 THEN N'' IDENTITY('' + CAST(ISNULL(ic.seed_value, N''0'') AS NCHAR(1)) + N'','' + CAST(ISNULL(ic.increment_value, N''1'') AS NCHAR(1)) + N'')'' ELSE N'''' END \r\n");
		sqlStatement.append("                            END + @cr\r\n");
		sqlStatement.append("                        AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append(
				"                    FROM [' + @DatabaseName + '].sys.columns c WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                        INNER JOIN [' + @DatabaseName + '].sys.types tp WITH (NOWAIT) ON c.user_type_id = tp.user_type_id\r\n");
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.computed_columns cc WITH (NOWAIT) ON c.[object_id] = cc.[object_id] \r\n");
		sqlStatement.append("                            AND c.column_id = cc.column_id\r\n");
		// default_object_id is 0 for columns without a default, so only columns that have one join
		// a default constraint.
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.default_constraints dc WITH (NOWAIT) ON c.default_object_id != 0 \r\n");
		sqlStatement.append("                            AND c.[object_id] = dc.parent_object_id \r\n");
		sqlStatement.append("                            AND c.column_id = dc.parent_column_id\r\n");
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.identity_columns ic WITH (NOWAIT) ON c.is_identity = 1 \r\n");
		sqlStatement.append("                            AND c.[object_id] = ic.[object_id] \r\n");
		sqlStatement.append("                            AND c.column_id = ic.column_id\r\n");
		sqlStatement.append("                    WHERE c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                    ORDER BY c.column_id\r\n");
		sqlStatement.append("                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, @tab + N'' '') AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE CAST(N'''' AS NVARCHAR(MAX)) END \r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            ---------------------- Key Constraints ----------------------------------------------------------------\r\n");		
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                CASE WHEN @GenerateKeyConstraints <> 1 THEN N'''' \r\n");
		sqlStatement.append("                ELSE \r\n");
		sqlStatement.append(
				"                    ISNULL((SELECT @tab + N'', CONSTRAINT '' + QUOTENAME(k.[name]) + N'' PRIMARY KEY '' + ISNULL(kidx.[type_desc], N'''') + N''('' + \r\n");
		sqlStatement.append("                                (SELECT STUFF((\r\n");
		sqlStatement.append(
				"                                    SELECT N'', '' + QUOTENAME(c.[name]) + N'' '' + CASE WHEN ic.is_descending_key = 1 THEN N''DESC'' ELSE N''ASC'' END\r\n");
		sqlStatement.append(
				"                                    FROM [' + @DatabaseName + '].sys.index_columns ic WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                                        JOIN [' + @DatabaseName + '].sys.columns c WITH (NOWAIT) ON c.[object_id] = ic.[object_id] \r\n");
		sqlStatement.append("                                            AND c.column_id = ic.column_id\r\n");
		sqlStatement.append("                                    WHERE ic.is_included_column = 0\r\n");
		sqlStatement.append("                                        AND ic.[object_id] = k.parent_object_id \r\n");
		sqlStatement.append("                                        AND ic.index_id = k.unique_index_id     \r\n");
		sqlStatement.append("                                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N''''))\r\n");
		sqlStatement.append("                        + N'')'' + @cr\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.key_constraints k WITH (NOWAIT) \r\n");
		sqlStatement.append("                            LEFT JOIN [' + @DatabaseName + '].sys.indexes kidx ON k.parent_object_id = kidx.[object_id] \r\n");
		sqlStatement.append("                                AND k.unique_index_id = kidx.index_id\r\n");
		sqlStatement.append("                        WHERE k.parent_object_id = t.[object_id] \r\n");
		// Only constraints of type PK are emitted. The ')' after ISNULL closes the column list
		// opened by CREATE TABLE, so it is added whether or not a primary key exists.
		sqlStatement.append("                            AND k.[type] = N''PK''), N'''') + N'')''  + @cr\r\n");
		sqlStatement.append("                END \r\n");
		sqlStatement.append("            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("            CASE \r\n");
		// Compression is read from the first partition of index_id 1, the clustered index. A heap
		// has index_id 0 and never matches, so it gets no compression clause. The ELSE branch
		// still emits a line break.
		sqlStatement.append(
				"                WHEN @GenerateDataCompressionOptions = 1 AND (SELECT TOP 1 data_compression_desc FROM [' + @DatabaseName + '].sys.partitions WHERE OBJECT_ID = t.[object_id] AND index_id = 1) <> N''NONE''\r\n");
		sqlStatement.append(
				"                THEN N''WITH (DATA_COMPRESSION='' + (SELECT TOP 1 data_compression_desc FROM [' + @DatabaseName + '].sys.partitions WHERE OBJECT_ID = t.[object_id] AND index_id = 1) + N'')'' + @cr\r\n");
		sqlStatement.append("                ELSE N'''' + @cr\r\n");
		sqlStatement.append("            END AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            --------------------- FOREIGN KEYS -----------------------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATING FK OF  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                ISNULL((SELECT (\r\n");
		sqlStatement.append("                    SELECT @cr +\r\n");
		sqlStatement.append(
				"                    N''ALTER TABLE '' +  QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) +  N'' WITH'' \r\n");
		// A foreign key that is untrusted in the source is added WITH NOCHECK, so existing rows
		// are not validated; a trusted one is added WITH CHECK. The CHECK CONSTRAINT statement at
		// the end of each key enables it either way.
		sqlStatement.append("                    + CASE WHEN fk.is_not_trusted = 1 \r\n");
		sqlStatement.append(
				"                        THEN N'' NOCHECK'' \r\n");
		sqlStatement.append(
				"                        ELSE N'' CHECK'' \r\n");
		sqlStatement.append("                    END + \r\n");
		sqlStatement.append(
				"                    N'' ADD CONSTRAINT '' + QUOTENAME(fk.[name])  + N'' FOREIGN KEY('' \r\n");
		sqlStatement.append("                    + STUFF((\r\n");
		sqlStatement.append(
				"                        SELECT N'', '' + QUOTENAME(k.cname) + N''''\r\n");
		sqlStatement.append("                        FROM fk_columns k\r\n");
		sqlStatement
				.append("                        WHERE k.constraint_object_id = fk.[object_id]\r\n");
		sqlStatement.append("                            AND fk.[object_id] = t.[object_id]\r\n");
		sqlStatement.append(
				"                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''')\r\n");
		sqlStatement.append("                    + N'')'' +\r\n");
		sqlStatement.append(
				"                    N'' REFERENCES '' + QUOTENAME(SCHEMA_NAME(ro.[schema_id])) + N''.'' + QUOTENAME(ro.[name]) + N'' (''\r\n");
		sqlStatement.append("                    + STUFF((\r\n");
		sqlStatement.append("                        SELECT N'', '' + QUOTENAME(k.rcname) + N''''\r\n");
		sqlStatement.append("                        FROM fk_columns k\r\n");
		sqlStatement
				.append("                        WHERE k.constraint_object_id = fk.[object_id]\r\n");
		sqlStatement.append("                            AND fk.[object_id] = t.[object_id]\r\n");
		sqlStatement.append(
				"                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''')\r\n");
		sqlStatement.append("                    + N'')''\r\n");
		sqlStatement.append("                    + CASE \r\n");
		// The referential action codes are 0 for no action (which falls to ELSE and adds nothing),
		// 1 for cascade, 2 for set null and 3 for set default. The update clause below uses the
		// same codes.
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 1 THEN N'' ON DELETE CASCADE'' \r\n");
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 2 THEN N'' ON DELETE SET NULL''\r\n");
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 3 THEN N'' ON DELETE SET DEFAULT'' \r\n");
		sqlStatement.append("                        ELSE N'''' \r\n");
		sqlStatement.append("                    END\r\n");
		sqlStatement.append("                    + CASE \r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 1 THEN N'' ON UPDATE CASCADE''\r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 2 THEN N'' ON UPDATE SET NULL''\r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 3 THEN N'' ON UPDATE SET DEFAULT''  \r\n");
		sqlStatement.append("                        ELSE N'''' \r\n");
		sqlStatement.append("                    END \r\n");
		sqlStatement.append(
				"                    + @cr + N''ALTER TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' CHECK CONSTRAINT '' + QUOTENAME(fk.[name])  + N'''' + @cr\r\n");
		sqlStatement.append(
				"                FROM [' + @DatabaseName + '].sys.foreign_keys fk WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                    JOIN [' + @DatabaseName + '].sys.objects ro WITH (NOWAIT) ON ro.[object_id] = fk.referenced_object_id\r\n");
		sqlStatement.append("                WHERE fk.parent_object_id = t.[object_id]\r\n");
		sqlStatement.append("                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')), N'''')\r\n");
		sqlStatement.append("            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            --------------------- INDEXES ----------------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateIndexes = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATING INDEXES OF  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr           \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateIndexes = 1 THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    ISNULL(((SELECT\r\n");
		sqlStatement.append(
				"                        @cr + N''CREATE'' + CASE WHEN i.is_unique = 1 THEN N'' UNIQUE '' ELSE N'' '' END \r\n");
		sqlStatement.append(
				"                                + i.[type_desc] + N'' INDEX '' + QUOTENAME(i.[name]) + N'' ON '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' ('' +\r\n");
		sqlStatement.append("                                STUFF((\r\n");
		sqlStatement.append("                                SELECT N'', '' + QUOTENAME(c.[name]) + N'''' + CASE WHEN c.is_descending_key = 1 THEN N'' DESC'' ELSE N'' ASC'' END\r\n");
		sqlStatement.append("                                FROM index_column c\r\n");
		sqlStatement.append("                                WHERE c.is_included_column = 0\r\n");
		sqlStatement.append("                                    AND c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                                    AND c.index_id = i.index_id\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''') + N'')''  \r\n");
		// When an index has no included columns the STUFF term is NULL, which makes the whole
		// INCLUDE clause NULL, and ISNULL then drops it.
		sqlStatement.append("                                + ISNULL(@cr + N''INCLUDE ('' + \r\n");
		sqlStatement.append("                                    STUFF((\r\n");
		sqlStatement.append("                                    SELECT N'', '' + QUOTENAME(c.[name]) + N''''\r\n");
		sqlStatement.append("                                    FROM index_column c\r\n");
		sqlStatement.append("                                    WHERE c.is_included_column = 1\r\n");
		sqlStatement.append("                                        AND c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                                        AND c.index_id = i.index_id\r\n");
		sqlStatement.append("                                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''') + N'')'', N'''')  + @cr\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.indexes i WITH (NOWAIT)\r\n");
		sqlStatement.append("                        WHERE i.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                            AND i.is_primary_key = 0\r\n");
		// Types 1 and 2 are clustered and nonclustered rowstore indexes. Primary keys are skipped
		// here because they are written inside CREATE TABLE.
		sqlStatement.append("                            AND i.[type] in (1,2)\r\n");
		sqlStatement.append("                            AND @GenerateIndexes = 1\r\n");
		sqlStatement.append("                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                    ), N'''')\r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            ------------------------  @GenerateDelete     ----------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDelete = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''TRUNCATING  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateDelete = 1 THEN\r\n");
		sqlStatement.append("                CAST(\r\n");
		// Tables referenced by any foreign key get DELETE FROM, since SQL Server refuses TRUNCATE
		// TABLE on a table that a foreign key references.
		sqlStatement.append("                    (CASE WHEN EXISTS (SELECT TOP 1 [name] FROM [' + @DatabaseName + '].sys.foreign_keys WHERE referenced_object_id = t.[object_id]) THEN \r\n");
		sqlStatement.append("                        N''DELETE FROM '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr\r\n");
		sqlStatement.append("                    ELSE\r\n");
		sqlStatement.append("                        N''TRUNCATE TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr\r\n");
		sqlStatement.append("                    END)\r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            ------------------------- @GenerateInsertInto ----------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''INSERTING INTO  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateInsertInto = 1\r\n");
		sqlStatement.append("            THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		// IDENTITY_INSERT is switched on only in mode 1 and only when the table has an identity
		// column. The matching OFF follows the INSERT under the same test.
		sqlStatement.append("                        CASE WHEN EXISTS (SELECT TOP 1 c.[name] FROM [' + @DatabaseName + '].sys.columns c WHERE c.[object_id] = t.[object_id] AND c.is_identity = 1) AND @GenerateIdentityInsert = 1 THEN \r\n");
		sqlStatement.append("                            N''SET IDENTITY_INSERT '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' ON;'' + @cr\r\n");
		sqlStatement.append("                        ELSE N'''' END \r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        N''INSERT INTO '' + QUOTENAME(@TargetDatabase) + N''.'' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N''('' \r\n");
		sqlStatement.append("                        + @cr\r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        (\r\n");
		// The list is built as tab, comma, name and CR for each column. SUBSTRING from position 3
		// drops the first tab and comma, and the tab and space in front take their place. Only
		// 99,999 characters from that point are kept.
		sqlStatement.append("                            @tab + N'' '' + SUBSTRING(\r\n");
		sqlStatement.append("                                (\r\n");
		sqlStatement.append("                                SELECT @tab + '',''+ QUOTENAME(c.[name]) + @cr \r\n");
		sqlStatement.append("                                FROM [' + @DatabaseName + '].sys.columns c \r\n");
		sqlStatement.append("                                WHERE c.[object_id] = t.[object_id] \r\n");
		// Timestamp and computed columns cannot be written by INSERT, so they are left out. The
		// INSERT column list and the SELECT list use identical filters so they stay aligned column
		// for column.
		sqlStatement.append("                                    AND c.system_type_ID <> 189 /*timestamp*/ \r\n");
		sqlStatement.append("                                    AND c.is_computed = 0\r\n");
		// Identity columns are listed only when @GenerateIdentityInsert is 0 or 1. With 2 they are
		// left out, and the target assigns new values.
		sqlStatement.append("                                    AND (c.is_identity = 0 or @GenerateIdentityInsert in (0,1))\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                            ,3,99999)\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("                        )\r\n");
		sqlStatement.append("                        + N'')'' + @cr + N''SELECT '' \r\n");
		sqlStatement.append("                        + @cr\r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        (\r\n");
		sqlStatement.append("                            @tab + N'' '' + SUBSTRING(\r\n");
		sqlStatement.append("                                (\r\n");
		sqlStatement.append("                                SELECT @tab + '',''+ QUOTENAME(c.[name]) + @cr \r\n");
		sqlStatement.append("                                FROM [' + @DatabaseName + '].sys.columns c \r\n");
		sqlStatement.append("                                WHERE c.[object_id] = t.[object_id] \r\n");
		sqlStatement.append("                                    AND c.system_type_ID <> 189 /*timestamp*/ \r\n");
		sqlStatement.append("                                    AND c.is_computed = 0                     \r\n");
		sqlStatement.append("                                    AND (c.is_identity = 0 or @GenerateIdentityInsert  in (0,1))\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                            ,3,99999)\r\n");
		sqlStatement.append("                        )\r\n");
		sqlStatement.append(
				"                        + N''FROM '' + @SourceDatabase +  N''.'' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id]))            \r\n");
		sqlStatement.append("                        + N'';'' + @cr\r\n");
		sqlStatement.append("                        + CASE WHEN EXISTS (SELECT TOP 1 c.[name] FROM [' + @DatabaseName + '].sys.columns c WHERE c.[object_id] = t.[object_id] AND c.is_identity = 1) AND @GenerateIdentityInsert = 1 THEN \r\n");
		sqlStatement.append(
				"                            N''SET IDENTITY_INSERT '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' OFF;''+ @cr\r\n");
		sqlStatement.append("                        ELSE N'''' END              \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            --------------------  USE TRANSACTION  --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                CASE WHEN @UseTransaction = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    @cr + N''COMMIT TRAN; ''\r\n");
		sqlStatement.append("                    + @cr + N''END TRY''\r\n");
		sqlStatement.append("                    + @cr + N''BEGIN CATCH''\r\n");
		sqlStatement.append("                    + @cr + N''  IF XACT_STATE() IN (-1,1)''\r\n");
		sqlStatement.append("                    + @cr + N''      ROLLBACK TRAN;''\r\n");
		sqlStatement.append("                    + @cr + N''''\r\n");
		sqlStatement.append("                    + @cr + N''  SELECT   ERROR_NUMBER() AS ErrorNumber  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_SEVERITY() AS ErrorSeverity  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_STATE() AS ErrorState  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_PROCEDURE() AS ErrorProcedure  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_LINE() AS ErrorLine  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_MESSAGE() AS ErrorMessage; ''\r\n");
		sqlStatement.append("                    + @cr + N''END CATCH''\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		// The closing block is cast to 700 characters, and the fixed text it holds must stay under
		// that or its tail is cut.
		sqlStatement.append("            AS NVARCHAR(700))\r\n");
		sqlStatement.append("        FROM @Tables t\r\n");
		sqlStatement.append("        WHERE ID = @int\r\n");
		sqlStatement.append("        ORDER BY [name]; \r\n");
		sqlStatement.append("    \r\n");
		// Advancing @int is what ends the loop after the table whose id equals @maxint.
		sqlStatement.append("        SET @int = @int + 1;\r\n");
		sqlStatement.append("    \r\n");
		sqlStatement.append("    END\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    /*EXEC [master].dbo.PrintMax @sql;*/\r\n");
		// The generated script comes back as a one-row, one-column result set.
		sqlStatement.append("\tSELECT @SQL\r\n");
		sqlStatement.append("/* see below for PrintMax code*/\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("END'\r\n");
		sqlStatement.append("\r\n");
		// Runs the inner batch; its result set becomes the result of the whole batch.
		sqlStatement.append("EXEC (@sql);\r\n");
		sqlStatement.append("END");

		return sqlStatement.toString();
	}

}
