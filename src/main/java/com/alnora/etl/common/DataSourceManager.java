package com.alnora.etl.common;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection pools of the metadata database in this JVM, by name: "jetlServer" in the server,
 * web and cache JVMs, "jetlClient" in the job JVMs.
 */
public class DataSourceManager {

	private final ConcurrentHashMap<String, ComboPooledDataSource> mapPool = new ConcurrentHashMap<String, ComboPooledDataSource>();
	private Logger logger = new Logger();

	/**
	 * Builds the pool poolName for the database, or replaces the one of that name.
	 */
	public void C3P0DataSourceConfig(String tipoConexao, String driverClass, String url, String user, String password, String poolName) {
		try {
			ComboPooledDataSource dataSource = new ComboPooledDataSource(poolName);
			dataSource.setDataSourceName(poolName);
			dataSource.setDriverClass(driverClass);
			dataSource.setJdbcUrl(url);
			dataSource.setUser(user);
			dataSource.setPassword(password);
			dataSource.setMinPoolSize(1);
			dataSource.setMaxPoolSize(50);
			dataSource.setTestConnectionOnCheckout(true);
			ComboPooledDataSource dataSourceOld = mapPool.put(poolName, dataSource);
			if (dataSourceOld != null) {
				dataSourceOld.close();
			}
			logger.info(new StringBuilder("[C3P0DataSourceConfig] Pool ").append(poolName).append(" (").append(tipoConexao).append(") - ").append(url).toString());
		} catch (Exception ex) {
			logger.error(new StringBuilder("[C3P0DataSourceConfig] Error - ").append(ex.toString()).toString());
		}
	}

	/**
	 * The pool of this JVM: jetlServer where there is one, else jetlClient; null when none is built.
	 */
	public ComboPooledDataSource getPool() {
		ComboPooledDataSource dataSource = mapPool.get("jetlServer");
		return dataSource != null ? dataSource : mapPool.get("jetlClient");
	}

	public Connection getConnection() throws SQLException {
		ComboPooledDataSource dataSource = getPool();
		if (dataSource == null) {
			throw new SQLException("No connection pool of the metadata database in this JVM.");
		}
		return dataSource.getConnection();
	}
}
