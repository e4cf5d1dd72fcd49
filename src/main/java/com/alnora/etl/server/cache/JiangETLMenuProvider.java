/*
 * Builds the children of a navigation tree of ETL objects (jobs, job groups, exports, connections
 * and similar), either by querying the MariaDB repository directly or by reading a menu cache kept
 * by the cron thread. loadChilds switches on the parent node's type. The root yields fixed folder
 * nodes, each object folder runs one query listing names, ids and a lock flag, and a job-group
 * node lists its jobs. loadChildsFromCache serves the same requests by key lookup in the shared
 * cache map, then passes the result through filterCache. filterCache works on a copy, matches the
 * filter text case-insensitively and, for job groups, enforces profile-based restricted access.
 * Failures inside a branch's try block are not thrown; they come back as a single node of type
 * failed carrying the formatted message.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.client.desktop.common.JiangNodeType;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class JiangETLMenuProvider {

	/**
	 * Receives the error and retry messages of every branch. The same instance is handed to each
	 * JiangUtilsV2 this class creates, in the constructor and on reconnect.
	 */
	Logger logger = new Logger();
	
	/**
	 * Host part of the repository JDBC URL, filled once by the constructor through hostOf.
	 */
	String strHostName = "";
	
	/**
	 * Supplies every repository connection opened in loadChilds. The folderJob branch replaces it
	 * with a fresh instance after a closed-connection error, and later calls on this provider then
	 * use the new instance.
	 */
	JiangUtilsV2 jUtilsV2 = null;
	
	/**
	 * Reads JiangETLServerJobWorkflow.mapConnection, so that static map must already hold the
	 * "string-conexao" entry before a provider is built. Otherwise hostOf receives null and the
	 * constructor fails with a NullPointerException.
	 */
	public JiangETLMenuProvider() {
		strHostName = hostOf(JiangETLServerJobWorkflow.mapConnection.get("string-conexao"));
		
		jUtilsV2 = new JiangUtilsV2(JiangETLServerJobWorkflow.mapConnection, "JETL", true, launcherJETL.getHomeDir(), logger);
	}
	
	private static String hostOf(String strConn) {
		int start = strConn.indexOf("jdbc:mariadb://") + "jdbc:mariadb://".length();
		int end = strConn.indexOf(":", start);
		if (end == -1) {
			end = strConn.indexOf("/", start);
		}
		// Reached only when the URL has neither a port separator nor a path after the host, so the
		// rest of the string is taken as the host.
		if (end == -1) {
			end = strConn.length();
		}
		return strConn.substring(start, end);
	}
	
	/**
	 * Returns a new list of child nodes for the given parent, built straight from the repository
	 * with no cache involved. strFilterNode narrows the object folders by name. The folderJob
	 * branch adds the filter to the SQL only when it is non-empty, while the other object folders
	 * always bind it inside a LIKE pattern. The list order follows each query's ORDER BY.
	 */
	public LinkedList<JiangNode> loadChilds(JiangNode parent, String strFilterNode) {
		LinkedList<JiangNode> mapJiangNode = new LinkedList<JiangNode>();
		
		// Parent types with no case here, such as a plain leaf or a single job, fall through the
		// switch and get an empty list.
		switch (parent.getType()) {
			// Seventeen fixed folders, added in the order shown, which is the order the tree
			// displays them. Each label comes from a message key, and each node type selects the
			// case that later loads that folder's contents.
			case root: {
				JiangNode folderJob = new JiangNode(JiangUtilsV2.messageFormat("4.3"), JiangNodeType.folderJob);
				mapJiangNode.add(folderJob);
				
				JiangNode folderETL = new JiangNode(JiangUtilsV2.messageFormat("4.4"), JiangNodeType.folderETL);
				mapJiangNode.add(folderETL);
				
				JiangNode folderExport = new JiangNode(JiangUtilsV2.messageFormat("4.5"), JiangNodeType.folderExport);
				mapJiangNode.add(folderExport);
				
				JiangNode folderTransmission = new JiangNode(JiangUtilsV2.messageFormat("4.6"), JiangNodeType.folderTransmission);
				mapJiangNode.add(folderTransmission);
				
				JiangNode folderMail = new JiangNode(JiangUtilsV2.messageFormat("4.7"), JiangNodeType.folderMail);
				mapJiangNode.add(folderMail);
				
				JiangNode folderConnection = new JiangNode(JiangUtilsV2.messageFormat("4.11"), JiangNodeType.folderConnection);
				mapJiangNode.add(folderConnection);
				
				JiangNode folderLoader = new JiangNode(JiangUtilsV2.messageFormat("4.13"), JiangNodeType.folderLoader);
				mapJiangNode.add(folderLoader);
				
				JiangNode folderJobGroup = new JiangNode(JiangUtilsV2.messageFormat("4.15"), JiangNodeType.folderJobGroup);
				mapJiangNode.add(folderJobGroup);
				
				JiangNode folderTableau = new JiangNode(JiangUtilsV2.messageFormat("4.19"), JiangNodeType.folderTableau);
				mapJiangNode.add(folderTableau);
				
				JiangNode folderGoogleAnalytics = new JiangNode(JiangUtilsV2.messageFormat("4.20"), JiangNodeType.folderGoogleAnalytics);
				mapJiangNode.add(folderGoogleAnalytics);
				
				JiangNode folderSharepoint = new JiangNode(JiangUtilsV2.messageFormat("4.22"), JiangNodeType.folderSharepoint);
				mapJiangNode.add(folderSharepoint);
				
				JiangNode folderCleanup = new JiangNode(JiangUtilsV2.messageFormat("4.23"), JiangNodeType.folderCleanup);
				mapJiangNode.add(folderCleanup);
				
				JiangNode folderSqoop = new JiangNode(JiangUtilsV2.messageFormat("4.63"), JiangNodeType.folderSqoop);
				mapJiangNode.add(folderSqoop);
				
				JiangNode folderSpark = new JiangNode(JiangUtilsV2.messageFormat("4.67"), JiangNodeType.folderSpark);
				mapJiangNode.add(folderSpark);
				
				JiangNode folderDeploy = new JiangNode(JiangUtilsV2.messageFormat("4.70"), JiangNodeType.folderDeploy);
				mapJiangNode.add(folderDeploy);
				
				JiangNode folderOSCommand = new JiangNode(JiangUtilsV2.messageFormat("4.71"), JiangNodeType.folderOSCommand);
				mapJiangNode.add(folderOSCommand);
				
				JiangNode folderRestAPI = new JiangNode(JiangUtilsV2.messageFormat("4.72"), JiangNodeType.folderRestAPI);
				mapJiangNode.add(folderRestAPI);
				
			}
			break;
			// Three literal leaf nodes with no repository access; the filter is ignored here.
			case folder: {
				JiangNode leaf1 = new JiangNode("Leaf 1", JiangNodeType.leaf);
				mapJiangNode.add(leaf1);
				
				JiangNode leaf2 = new JiangNode("Leaf 2", JiangNodeType.leaf);
				mapJiangNode.add(leaf2);
				
				JiangNode leaf3 = new JiangNode("Leaf 3", JiangNodeType.leaf);
				mapJiangNode.add(leaf3);
			}
			break;
			// Lists job groups as expandable nodes of type jobJobGroup. It carries each group's
			// restricted-access flag and its allowed profiles, which filterCache later checks
			// against the caller's profiles. This is the only branch that retries after a lost
			// database connection.
			case folderJob: {
				try {
					// The try-with-resources closes the connection when the block ends, whether it
					// ends normally or by exception. The arguments are the same in every branch of
					// this method.
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						// The LEFT OUTER JOIN keeps groups that have no jobs. The LIKE clause is
						// appended only when a filter is given, so the statement then has two
						// placeholders, otherwise none.
						String strSQL = "SELECT DISTINCT A.JOB_GROUP_ID, A.SHDESC, A.FLG_RESTRICTED_ACCESS "
									  + "FROM JETL_R_JOB_GROUP A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
									  + "WHERE 1=1 " + (strFilterNode == null || strFilterNode.equals("") ? "" : " AND B.JOB_NAME LIKE ? OR A.SHDESC LIKE ? ")
									  + "ORDER BY A.SHDESC, B.JOB_NAME";
						
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						// This condition must stay identical to the one that built the SQL text.
						// Binding parameters to the unfiltered statement, which has no
						// placeholders, would make setString fail.
						if (strFilterNode != null && !strFilterNode.equals("")) {
							stmt.setString(1, "%" + strFilterNode + "%");
							stmt.setString(2, "%" + strFilterNode + "%");
						}
				    	ResultSet rsConexao = stmt.executeQuery();
				    	// The profile lookup is prepared once, before the loop, and re-executed
				    	// with a new group id for each restricted row, on the same connection as
				    	// the outer query.
				    	String strSQLProfile = "SELECT PROFILE_ID FROM JETL_L_JOB_GROUP_PROFILE WHERE JOB_GROUP_ID = ?";
				    	PreparedStatement pstmt = connSQL.prepareStatement(strSQLProfile);
				    	while (rsConexao.next()) {
				    		// The group's description is the display text and JOB_GROUP_ID is the
				    		// combo value. That value is later joined into the cache key
				    		// "JETL:MENU:JOB:<id>" and parsed back to an int by the jobJobGroup
				    		// branch.
				    		JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("SHDESC"), rsConexao.getString("JOB_GROUP_ID")), JiangNodeType.jobJobGroup);
				    		
				    		//verificar se o job group possui acesso restrito
				    		if (rsConexao.getString("FLG_RESTRICTED_ACCESS") != null && rsConexao.getString("FLG_RESTRICTED_ACCESS").equals("S")) {
				    			// Only the exact value "S" marks a group as restricted; null, "N"
				    			// or any other text leaves it unrestricted.
				    			jTreeItem.setFlgRestrictedAccess(true);
				    			
				    			//buscar lista de acessos permitidos
				    			pstmt.setInt(1, rsConexao.getInt("JOB_GROUP_ID"));
				    			
				    			// The inner result set is read completely and closed before the
				    			// outer cursor advances, so each group's profiles are collected in
				    			// isolation.
				    			ResultSet rsConexao2 = pstmt.executeQuery();
				    			ArrayList<String> lstAllowedAccess = new ArrayList<String>();
				    			while (rsConexao2.next()) {
				    				lstAllowedAccess.add(rsConexao2.getString("PROFILE_ID"));
				    			}
				    			rsConexao2.close();
				    			rsConexao2 = null;
				    			// An empty profile list is not stored, so the node keeps whatever
				    			// allowed list it had. filterCache then finds no profile to match
				    			// for a restricted group whose list is null, and hides it.
				    			if (lstAllowedAccess.size() > 0) {
				    				jTreeItem.setLstAllowedAccess(lstAllowedAccess);
				    			}
				    		}
				    		
							mapJiangNode.add(jTreeItem);
						}
				    	
				    	// Closes the result set before its statement and the profile statement
				    	// last. The connection itself is closed afterwards by the
				    	// try-with-resources.
				    	if (rsConexao != null) {
				    		rsConexao.close();
				    	}
				    	
				    	if (stmt != null) {
				    		stmt.close();
				    	}
				    	
				    	pstmt.close();
					}
				} catch (Exception ex) {
					//essas duas mensagens indicam conexão fechada com o MariaDB; nesse caso o sistema tenta reconectar após 10s automaticamente
					if (String.valueOf(ex.getMessage()).indexOf("java.sql.SQLException: Operation not permit on a closed resultSet") > -1
						||
						String.valueOf(ex.getMessage()).indexOf("execute() is called on closed connection") > -1
					) {
						// Only these two message fragments, which mark a closed result set or a
						// closed MariaDB connection, lead to a wait and a reconnect. Any other
						// exception goes straight to the failed-node path below.
						logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
						logger.info("Retry after 10 seconds");
						try {
							SleepUtils sleepUtils = new SleepUtils();
							// Waits 10000 ms, that is 10 seconds, before rebuilding the utility
							// object and trying again.
							sleepUtils.sleep(10000);
							
							//reconnect to MariaDB
							jUtilsV2 = new JiangUtilsV2(JiangETLServerJobWorkflow.mapConnection, "JETL", true, launcherJETL.getHomeDir(), logger);
							
							// Reruns the whole branch against the new JiangUtilsV2 and replaces
							// the partly filled list with its result. If that rerun hits the same
							// closed-connection messages, it waits and recurses again. Any other
							// failure in the rerun already comes back as a failed node from the
							// inner call.
							mapJiangNode = loadChilds(parent, strFilterNode);
						} catch (Exception ex2) {
							// Reached only when the wait or the reconstruction itself throws. The
							// failed node reports the original exception ex, not ex2.
							mapJiangNode.clear();
							mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
							logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
						}
					} else {
						// Rows added before the failure are discarded. The caller receives exactly
						// one node whose display text is the "##JETL_EXCEPTION##" marker and whose
						// value is the formatted error message.
						mapJiangNode.clear();
						mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
						logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
					}
				}
			}
			break;
			// Lists ETL definitions as leaves of type etl. The LEFT OUTER JOIN against the lock
			// table, restricted to the object type described as 'ETL', turns the presence of a
			// lock row into FLG_LOCKED 'S'; no lock row gives 'N'.
			case folderETL: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.ETL_ID, A.ETL_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_ETL A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.ETL_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'ETL') "
										+ "WHERE A.ETL_NAME LIKE ? "
										+ "ORDER BY ETL_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						// The filter is wrapped as a contains pattern; "sales" becomes "%sales%".
						// An empty filter gives "%%", which matches every non-null name.
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("ETL_NAME"), rsConexao.getString("ETL_ID")), JiangNodeType.etl);
							// The SQL CASE only produces 'S' or 'N', so this sets locked exactly
							// when a lock row joined. With 'S', the value is non-null and not "N",
							// so the result is true.
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					// Same failure contract as the other object folders: discard partial results
					// and return one failed node with the marker text. There is no reconnect
					// attempt here.
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists export definitions as nodes of type export, using lock rows of the object type
			// 'EXPORT'. Filtering, ordering and the lock flag follow the same rules as the ETL
			// folder.
			case folderExport: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.EXPORT_ID, A.EXPORT_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									  + "FROM JETL_T_EXPORT A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.EXPORT_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'EXPORT') "
						                      + "WHERE A.EXPORT_NAME LIKE ? "
									  + "ORDER BY A.EXPORT_NAME"; 
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							// The display text is the export name and the value is its id as a
							// string, the same name/id pairing used by every object folder.
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("EXPORT_NAME"), rsConexao.getString("EXPORT_ID")), JiangNodeType.export);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists transmissions as nodes of type transmission. Their lock rows are matched
			// through the object type described as 'TRANSMISSAO', so a transmission is marked
			// locked only when its lock row carries that object type.
			case folderTransmission: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.TRANSMISSION_ID, A.TRANSMISSION_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									  + "FROM JETL_T_TRANSMISSION A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.TRANSMISSION_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'TRANSMISSAO') "
									  + "WHERE A.TRANSMISSION_NAME LIKE ? "
									  + "ORDER BY A.TRANSMISSION_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("TRANSMISSION_NAME"), rsConexao.getString("TRANSMISSION_ID")), JiangNodeType.transmission);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists mail definitions as nodes of type mail; lock rows come from the object type
			// described as 'EMAIL'.
			case folderMail: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.MAIL_ID, A.MAIL_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									  + "FROM JETL_T_MAIL A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.MAIL_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'EMAIL') "
									  + " WHERE A.MAIL_NAME LIKE ? "
									  + "ORDER BY A.MAIL_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("MAIL_NAME"), rsConexao.getString("MAIL_ID")), JiangNodeType.mail);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists repository connections as nodes of type connection, locked when a row exists
			// for the object type 'CONNECTION'.
			case folderConnection: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									  + "FROM JETL_T_CONNECTION A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.CONNECTION_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'CONNECTION') "
									  + "WHERE A.CONNECTION_NAME LIKE ? "
									  + "ORDER BY A.CONNECTION_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("CONNECTION_NAME"), rsConexao.getString("CONNECTION_ID")), JiangNodeType.connection);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists loaders as nodes of type loader, with locks taken from the object type
			// 'LOADER'.
			case folderLoader: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.LOADER_ID, A.LOADER_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									  + "FROM JETL_T_LOADER A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.LOADER_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'LOADER') "
									  + "WHERE A.LOADER_NAME LIKE ? "
									  + "ORDER BY A.LOADER_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("LOADER_NAME"), rsConexao.getString("LOADER_ID")), JiangNodeType.loader);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists job groups again, this time as plain nodes of type jobGroup with a lock flag
			// from the object type 'JOB_GROUP'. These nodes do not load their jobs, and this
			// branch reads no restricted-access data.
			case folderJobGroup: {				
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.JOB_GROUP_ID, A.SHDESC, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
								+ "FROM JETL_R_JOB_GROUP A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.JOB_GROUP_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'JOB_GROUP') "
								+ "WHERE A.SHDESC LIKE ? " + "ORDER BY A.SHDESC";
			
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
						ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							// Uses the node type jobGroup, not jobJobGroup, so expanding one of
							// these nodes hits no case in this switch and returns an empty list.
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("SHDESC"), rsConexao.getString("JOB_GROUP_ID")), JiangNodeType.jobGroup);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists Tableau definitions as nodes of type tableau, locked through the object type
			// 'TABLEAU'.
			case folderTableau: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.TABLEAU_ID, A.TABLEAU_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_TABLEAU A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.TABLEAU_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'TABLEAU') "
										+ "WHERE A.TABLEAU_NAME LIKE ? "
										+ "ORDER BY A.TABLEAU_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("TABLEAU_NAME"), rsConexao.getString("TABLEAU_ID")), JiangNodeType.tableau);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists Google Analytics definitions as nodes of type googleAnalytics. Their lock rows
			// use the object type description 'GOOGLE ANALYTICS', written with a space.
			case folderGoogleAnalytics: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
						                + "FROM JETL_T_GOOGLE_ANALYTICS A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.GOOGLE_ANALYTICS_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'GOOGLE ANALYTICS') "
										+ "WHERE A.GOOGLE_ANALYTICS_NAME LIKE ? "
										+ "ORDER BY A.GOOGLE_ANALYTICS_NAME";
						
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
						ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("GOOGLE_ANALYTICS_NAME"), rsConexao.getString("GOOGLE_ANALYTICS_ID")), JiangNodeType.googleAnalytics);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists SharePoint definitions as nodes of type sharepoint, locked through the object
			// type 'SHAREPOINT'.
			case folderSharepoint: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_SHAREPOINT A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.SHAREPOINT_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'SHAREPOINT') "
										+ "WHERE A.SHAREPOINT_NAME LIKE ? "
										+ "ORDER BY SHAREPOINT_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("SHAREPOINT_NAME"), rsConexao.getString("SHAREPOINT_ID")), JiangNodeType.sharepoint);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists cleanup definitions as nodes of type cleanup, locked through the object type
			// 'CLEANUP'.
			case folderCleanup: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.CLEANUP_ID, A.CLEANUP_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_CLEANUP A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.CLEANUP_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'CLEANUP') "
										+ "WHERE A.CLEANUP_NAME LIKE ? "
										+ "ORDER BY A.CLEANUP_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("CLEANUP_NAME"), rsConexao.getString("CLEANUP_ID")), JiangNodeType.cleanup);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists Sqoop definitions as nodes of type sqoop, locked through the object type
			// 'SQOOP'.
			case folderSqoop: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.SQOOP_ID, A.SQOOP_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_SQOOP A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.SQOOP_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'SQOOP') "
					                    + "WHERE A.SQOOP_NAME LIKE ? "
										+ "ORDER BY A.SQOOP_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("SQOOP_NAME"), rsConexao.getString("SQOOP_ID")), JiangNodeType.sqoop);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists Spark definitions as nodes of type spark, locked through the object type
			// 'SPARK'.
			case folderSpark: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.SPARK_ID, A.SPARK_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_SPARK A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.SPARK_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'SPARK') "
										+ "WHERE A.SPARK_NAME LIKE ? "
					                    + "ORDER BY A.SPARK_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("SPARK_NAME"), rsConexao.getString("SPARK_ID")), JiangNodeType.spark);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists deploy definitions as nodes of type deploy, locked through the object type
			// 'DEPLOY'.
			case folderDeploy: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL = "SELECT A.DEPLOY_ID, A.DEPLOY_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_DEPLOY A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.DEPLOY_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'DEPLOY') "
										+ "WHERE A.DEPLOY_NAME LIKE ? "
										+ "ORDER BY A.DEPLOY_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("DEPLOY_NAME"), rsConexao.getString("DEPLOY_ID")), JiangNodeType.deploy);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists OS command definitions as nodes of type osCommand, locked through the object
			// type 'OS_COMMAND'.
			case folderOSCommand: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL =   "SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_OS_COMMAND A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.OS_COMMAND_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'OS_COMMAND') "
										+ "WHERE A.OS_COMMAND_NAME LIKE ? "
										+ "ORDER BY A.OS_COMMAND_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("OS_COMMAND_NAME"), rsConexao.getString("OS_COMMAND_ID")), JiangNodeType.osCommand);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists REST API definitions as nodes of type restAPI, locked through the object type
			// 'REST_API'.
			case folderRestAPI: {
				try {
					try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
						String strSQL =   "SELECT A.REST_API_ID, A.REST_API_NAME, CASE WHEN B.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
										+ "FROM JETL_T_REST_API A LEFT OUTER JOIN JETL_T_OBJECT_LOCK B ON A.REST_API_ID = B.OBJECT_ID AND B.OBJECT_TYPE_ID = (SELECT C.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE C WHERE C.SHDESC = 'REST_API') "
										+ "WHERE A.REST_API_NAME LIKE ? "
										+ "ORDER BY A.REST_API_NAME";
				    	
						PreparedStatement stmt = connSQL.prepareStatement(strSQL);
						stmt.setString(1, "%" + strFilterNode + "%");
				    	ResultSet rsConexao = stmt.executeQuery();
						while (rsConexao.next()) {
							JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("REST_API_NAME"), rsConexao.getString("REST_API_ID")), JiangNodeType.restAPI);
							jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
							mapJiangNode.add(jTreeItem);
						}
						
						if (rsConexao != null) {
							rsConexao.close();
						}
						
						if (stmt != null) {
							stmt.close();
						}
					}
				} catch (Exception ex) {
					mapJiangNode.clear();
					mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
			break;
			// Lists the jobs inside one job group, identified by the combo value of the expanded
			// node. A null user object skips the whole branch, so the result is an empty list. The
			// filter is not used in this branch.
			case jobJobGroup: {
				if ((JiangComboItem)parent.getUserObject() != null) {
					// This parse runs outside the try block. A value that is not a valid int
					// throws NumberFormatException to the caller instead of producing a failed
					// node.
					int jobGroupId = Integer.valueOf(((JiangComboItem)parent.getUserObject()).getValue());
					try {
						try (Connection connSQL = jUtilsV2.getConnection(0, JiangETLServerJobWorkflow.mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)) {
							// A plain Statement is used. The group id is written into the SQL text
							// as a quoted literal built from the parsed int, so only its decimal
							// digits and sign can appear there.
							Statement stmt = connSQL.createStatement();
					    	ResultSet rsConexao = stmt.executeQuery("SELECT A.JOB_GROUP_ID, A.SHDESC, B.JOB_ID, B.JOB_NAME, B.FG_ATV, CASE WHEN C.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED "
									    	  + "FROM JETL_R_JOB_GROUP A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
									    	  + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK C ON B.JOB_ID = C.OBJECT_ID AND C.OBJECT_TYPE_ID = (SELECT D.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE D WHERE D.SHDESC = 'JOB') "
									    	  + "WHERE A.JOB_GROUP_ID = '"+jobGroupId+"' "
									    	  + "ORDER BY A.SHDESC, B.JOB_NAME");
							while (rsConexao.next()) {
								// Because the jobs are LEFT OUTER JOINed, a group with no jobs
								// still returns one row whose job columns are null. That row is
								// skipped, leaving an empty list.
								if (rsConexao.getString("JOB_ID") != null) {
									JiangNode jTreeItem = new JiangNode(new JiangComboItem(rsConexao.getString("JOB_NAME"), rsConexao.getString("JOB_ID")), JiangNodeType.job);
									// Jobs count as enabled when FG_ATV is null or "S". Any other
									// value, such as "N", disables the node.
									jTreeItem.setFlgEnabled(rsConexao.getString("FG_ATV") == null || rsConexao.getString("FG_ATV").equals("S") ? true : false);
									// The lock flag reads lock rows of the object type 'JOB'. It
									// is true only when the CASE produced 'S'.
									jTreeItem.setFlgLocked(rsConexao.getString("FLG_LOCKED") != null && (!rsConexao.getString("FLG_LOCKED").equals("N") ? true : false));
									
									mapJiangNode.add(jTreeItem);
								}
							}
							
							if (rsConexao != null) {
								rsConexao.close();
							}
							
							if (stmt != null) {
								stmt.close();
							}
						}
					} catch (Exception ex) {
						mapJiangNode.clear();
						mapJiangNode.add(new JiangNode(new JiangComboItem("##JETL_EXCEPTION##", JiangUtilsV2.messageFormat("1.32", ex.toString())), JiangNodeType.failed));
						logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
					}
				}
			}
			break;
		}		
		
		// For folderJob this may be the list returned by a retry rather than the one created at
		// the top of the method.
		return mapJiangNode;
	}
	
	/** Method that allows the load of all nodes from the tree. Since they are cached from the MultiServerCron thread 
	 * 
	 * @param parent
	 * @param strFilterNode
	 */
	public LinkedList<JiangNode> loadChildsFromCache(JiangNode parent, String strFilterNode) {
		// Passes an empty access string, which the three-argument overload splits into a
		// one-element list holding "". A restricted job group is then kept only if one of its
		// allowed profiles is the empty string.
		return loadChildsFromCache(parent, strFilterNode, "");
	}
	
	/** Method that allows the load of all nodes from the tree. Since they are cached from the MultiServerCron thread 
	 * 
	 * @param parent
	 * @param strFilterNode
	 * @param strAccess profiles separated by ';'
	 */
	public LinkedList<JiangNode> loadChildsFromCache(JiangNode parent, String strFilterNode, String strAccess) {
		// Splits the caller's profiles on ';'; for example "ADMIN;OPS" becomes [ADMIN, OPS]. A
		// null strAccess throws NullPointerException here, before the cache is touched.
		List<String> lstAccess = Arrays.asList(strAccess.split(";"));
		
		LinkedList<JiangNode> mapJiangNode = new LinkedList<JiangNode>();
		
		//resgatar cache
		LinkedHashMap<String, LinkedList<JiangNode>> mapMenuCacheTmp = JiangETLServerJobWorkflow.multiServerCron.getMenuCache();
		
		// Each folder type maps to a fixed cache key filled by the cron thread. A key that is
		// absent makes get return null.
		switch (parent.getType()) {
			case root:
				// The root and folder lists are returned as the cache map holds them, with no
				// filtering; strFilterNode and the profiles are ignored for these two types.
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:ROOT");
				break;
				
			case folder:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:FOLDER");
				break;
				
			case folderJob:
				// Job groups are filtered by filterCache's folderJob rules. A group survives when
				// its own name or any of its jobs matches the filter, and a restricted group also
				// needs a matching profile.
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:JOB");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
			
			case folderETL:
				// Every remaining folder key goes through filterCache's default branch, which
				// removes entries whose name does not contain the filter text.
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:ETL");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderExport:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:EXPORT");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderTransmission:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:TRANSMISSION");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderMail:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:MAIL");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderConnection:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:CONNECTION");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderLoader:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:LOADER");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderJobGroup:
				// This key holds the plain job-group list, and it is filtered by name only. Access
				// checks apply only under folderJob.
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:JOB_GROUP");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderTableau:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:TABLEAU");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderGoogleAnalytics:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:GOOGLE_ANALYTICS");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderSharepoint:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:SHAREPOINT");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderCleanup:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:CLEANUP");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderSqoop:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:SQOOP");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderSpark:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:SPARK");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderDeploy:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:DEPLOY");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case folderOSCommand:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:OS_COMMAND");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
					
			case folderRestAPI:
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:REST_API");
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
				
			case jobJobGroup:
				// The key is built from the expanded group's id, so a group with value "12" reads
				// "JETL:MENU:JOB:12". The cast requires the node's user object to be a
				// JiangComboItem.
				mapJiangNode = mapMenuCacheTmp.get("JETL:MENU:JOB:" + ((JiangComboItem)parent.getUserObject()).getValue());
				
				//aplicar filtros se houver
				mapJiangNode = filterCache(parent, mapJiangNode, strFilterNode, mapMenuCacheTmp, lstAccess);
				break;
		} 
		
		// Returns null when the requested key was missing and the type skips filtering. The result
		// is otherwise a filtered copy, or the stored list for root and folder.
		return mapJiangNode;
	}
	
	/**
	 * Returns a filtered copy of the given cached list. The folderJob parent applies name-or-child
	 * matching plus restricted access. Every other parent type applies a name-only,
	 * case-insensitive contains match, and only when the filter is non-empty. mapMenuCacheTmp is
	 * read only to look up each group's job list, and lstAccess is read only for restricted
	 * groups.
	 */
	public LinkedList<JiangNode> filterCache(JiangNode parent, LinkedList<JiangNode> mapJiangNode, String strFilterNode, LinkedHashMap<String, LinkedList<JiangNode>> mapMenuCacheTmp, List<String> lstAccess) {
		//filtrar sobre uma copia para nao alterar o cache compartilhado
		if (mapJiangNode != null) {
			// Copying before any removal keeps the iterator removes below from changing the list
			// stored in the cache map, so later requests still see every node.
			mapJiangNode = new LinkedList<JiangNode>(mapJiangNode);
		}
		
		// The folderJob case declares blnFound, nodeTmp and itJiangNode, and the default case
		// reuses nodeTmp and itJiangNode, because both cases share one switch scope.
		switch (parent.getType()) {
			case folderJob:
				boolean blnFound = false;
				
				JiangNode nodeTmp = null;
				
				//caso seja em job
				Iterator<JiangNode> itJiangNode =  mapJiangNode.iterator();
				int countNode2 = 0;
				while (itJiangNode.hasNext()) {
					nodeTmp = itJiangNode.next();
					// An empty or null filter keeps every group at this step. Otherwise the match
					// is a lowercase substring test: filter "Daily" matches the group name "Daily
					// Loads" because "daily loads" contains "daily".
					if (strFilterNode == null || strFilterNode.equals("") || nodeTmp.getName().toLowerCase().indexOf(strFilterNode.toLowerCase()) > -1) {
						blnFound = true;
					} else {
						//verificar filtro em todos os jobs a procura de algum match
						for (countNode2 = 0; countNode2 < mapMenuCacheTmp.get("JETL:MENU:JOB:" + ((JiangComboItem)nodeTmp.getUserObject()).getValue()).size(); countNode2++) {
							if (mapMenuCacheTmp.get("JETL:MENU:JOB:" + ((JiangComboItem)nodeTmp.getUserObject()).getValue()).get(countNode2).getName().toLowerCase().indexOf(strFilterNode.toLowerCase()) > -1) {
								blnFound = true;
								break;
							}
						}
					}
					
					//validar acesso restrito o seu subnode
					if (blnFound && nodeTmp.getFlgRestrictedAccess()) {
						blnFound = false;
						List<String> lstAllowedAccess = nodeTmp.getLstAllowedAccess();
						if (lstAllowedAccess != null) {
							for(String strAccess : lstAllowedAccess) {
								if (lstAccess.contains(strAccess)) {
									blnFound = true;
									break;
								}
							}
						}
					}
					
					// Removing through the iterator is what allows deleting while iterating
					// without a ConcurrentModificationException. Only the copy made above is
					// affected.
					if (!blnFound) {
						//remover node da memoria
						itJiangNode.remove();
					}
					
					// Resets the flag so the next group starts unmatched; without this a kept
					// group would keep every group after it.
					blnFound = false;
				}
				break;
			
			default:
				//demais pastas: filtrar apenas pelo nome
				if (strFilterNode != null && !strFilterNode.equals("")) {
					nodeTmp = null;
					itJiangNode =  mapJiangNode.iterator();
					while (itJiangNode.hasNext()) {
						nodeTmp = itJiangNode.next();
						// A node is dropped only when its lowercased name does not contain the
						// lowercased filter. Filter "EXP" keeps "daily_export", since
						// "daily_export" contains "exp", and drops "mail_report".
						if (nodeTmp.getName().toLowerCase().indexOf(strFilterNode.toLowerCase()) == -1) {
							//remover node da memoria
							itJiangNode.remove();
						}
					}
				}
				break;
		}
		
		// For non-null input the result is always a new list, so callers may modify it without
		// affecting the shared menu cache.
		return mapJiangNode;
		
	}
}
