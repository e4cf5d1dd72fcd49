/*
 * Stores and reads node records in JETL_R_NODE and keeps a copy of a row in JETL_H_NODE before it
 * is updated or deleted. Results go back as Node objects or as JSON built by Gson. Each database
 * method opens its own connection through jUtils, using the settings map given to the constructor.
 * After committing, save and delete run a reload-menu exchange over a socket to the host and port
 * from that map. Calls on one instance share the fields node, strCommand and the timing fields, so
 * saveHistory reads whatever node save or delete set just before it.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class NodeDAO {
	
	/**
	 * Connection settings. The constructor reads "homeDir", "jetl-core-hostname" and "porta" from
	 * it, and every database method passes it again to jUtils.getConnection.
	 */
	HashMap<String,String> mapConnection = null;
	/**
	 * The constructor replaces this default. The value is written to CREATED_BY and MODIFIED_BY
	 * and sent to the server by reloadMenu.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	/**
	 * Shared by save, saveHistory and delete. save sets startTime again after saveHistory returns,
	 * so its logged elapsed time starts at the UPDATE rather than at the history insert.
	 */
	long startTime,endTime, elapsed;
	/**
	 * The node being saved or deleted. saveHistory takes the ID to archive from this field, so it
	 * must be set before that method is called.
	 */
	Node node;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * Date fields of the serialised nodes use an ISO-style pattern with milliseconds and a zone
	 * offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * The constructor replaces these defaults with map values. A missing key leaves null, and
	 * reloadMenu's Integer.parseInt(null) then throws; its general handler catches that and the
	 * reload reports failure.
	 */
	String strServidor = "localhost", strPort = "4444";
	/**
	 * Appended as a LIMIT clause in getByFilterJSON, so a filter returns at most 100 rows.
	 */
	int maxRecords = 100;
	
	public NodeDAO(HashMap<String,String> mapConnection, String strUserName) {
		
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		
		jUtils = new JiangUtils(mapConnection,strUserName,true,mapConnection.get("homeDir"),false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
		
	}
	
	
	
	/**
     * Save node
     *
     * @param  nodeToSave  The node to be saved
     * @return Node The node saved (updated with primary key, if necessary) 
     */
    @SuppressWarnings("resource")
	public Node save(Node nodeToSave) {
    	
    	
    	// Kept in the field so that saveHistory, called on the update path, archives this node's
    	// ID.
    	node = nodeToSave;
				
		try (					
				Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);						
			) {
			
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			PreparedStatement pstmt;
			ResultSet rs;
			
			// A nodeID of 0 marks a new row and takes the INSERT path. Any other value updates the
			// row with that ID. An ID that matches no row archives nothing, changes nothing and
			// raises no error.
			if(node.getNodeID() == 0) {
				
				strCommand = "INSERT INTO JETL_R_NODE (SHDESC, FLG_LOCAL, CONNECTION_ID, HOME_DIR, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)";  
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				// With auto-commit off, nothing is visible until the commit after both branches.
				// An exception before that skips the commit, and try-with-resources closes the
				// connection.
				connSQL.setAutoCommit (false);
				
				startTime = System.currentTimeMillis(); 
			
            	// Naming NODE_ID asks the driver to return the generated key, which is read a few
            	// lines below.
            	pstmt = connSQL.prepareStatement(strCommand, new String[]{"NODE_ID"});
				pstmt.setString(1,node.getShdesc());
				pstmt.setString(2,node.getFlgLocal());
				pstmt.setInt(3,node.getConnectionID());
				pstmt.setString(4,node.getHomeDir());
				// The created and modified timestamps come from separate clock reads, so they can
				// differ by a few milliseconds.
				pstmt.setTimestamp(5, new Timestamp( System.currentTimeMillis() ));
				pstmt.setString(6,strUserName);
				pstmt.setTimestamp(7, new Timestamp( System.currentTimeMillis() ));
				pstmt.setString(8,strUserName);
				
				pstmt.execute();
				
				rs = pstmt.getGeneratedKeys();
				// Assumes the driver returned exactly one key row. The first column of that row
				// becomes the node's ID, so the returned node can be saved again as an update.
				rs.next();
				node.setNodeID(rs.getInt(1));
				
				rs.close();
				rs = null;
									
			}
			else {
				//Gravar a historia do registro antes de efetuar a atualizaÃ§Ã£o
				connSQL.setAutoCommit (false);
				// Runs on the same connection and inside the same transaction, before the UPDATE.
				// The history row therefore holds the values as they were before this change, and
				// one commit covers both statements.
				saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_R_NODE SET SHDESC = ?, FLG_LOCAL = ?, CONNECTION_ID = ?, HOME_DIR = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE NODE_ID = ?"; 	
	            				
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				connSQL.setAutoCommit (false);
				
				startTime = System.currentTimeMillis(); 
            	
            	pstmt = connSQL.prepareStatement(strCommand);
				
				pstmt.setString(1, node.getShdesc());
				pstmt.setString(2, node.getFlgLocal());
				pstmt.setInt(3, node.getConnectionID());
				pstmt.setString(4, node.getHomeDir());
				pstmt.setTimestamp(5, new Timestamp( System.currentTimeMillis() ));
				pstmt.setString(6, strUserName);
				pstmt.setInt(7, node.getNodeID());

                pstmt.execute();
                
			}
			
			connSQL.commit ();
			

			//Reload Menu
			reloadMenu(strUserName);

			// The elapsed time covers the statement, the commit and the reload-menu exchange.
			endTime = System.currentTimeMillis(); 
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();		    	
			connSQL.close();
	
		    logger.debug(JiangUtilsV2.messageFormat("13.6"));
		    
	    } catch(Exception ex) {
    		
    		// Errors are not rethrown. The exception text is put on the returned node, so callers
    		// have to check its message. After a failed insert, nodeID is still 0.
    		logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
    		node.setMessage(ex.toString());
    		
    	}

    	// Returns the same object that was passed in, changed in place.
    	return node;
		
    }
	
    /**
     * Save node history
     *
     * @param  connSQL  The open database connection
     * @return void 
     */
    public void saveHistory(Connection connSQL) throws Exception {
    	
    			// The caller owns the connection and its transaction, and must set the node field
    			// first. Exceptions propagate, so a failed archive stops the caller before its
    			// UPDATE or DELETE runs.
    			PreparedStatement pstmt;
	    		
	    		// INSERT ... SELECT copies the current row and keeps its creation data.
	    		// MODIFIED_DATE and MODIFIED_BY are replaced by parameters 1 and 2, so they record
	    		// when and by whom the row was archived.
	    		strCommand = "INSERT INTO JETL_H_NODE (NODE_ID, SHDESC, FLG_LOCAL, CONNECTION_ID, HOME_DIR, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " + 
	           			"SELECT NODE_ID, SHDESC, FLG_LOCAL, CONNECTION_ID, HOME_DIR, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_R_NODE " + 
	           			"WHERE NODE_ID = ?";  

	    		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
	    		
	    		pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setTimestamp(1, new Timestamp( System.currentTimeMillis() ));
				pstmt.setString(2,strUserName);
				pstmt.setInt(3,node.getNodeID());
				
				startTime = System.currentTimeMillis(); 
				
		    	pstmt.execute();
		    	
		    	endTime = System.currentTimeMillis(); 
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
		    	
    }
    

    /**
     * Get all the nodes that are in the database
     *
     * @return A gson with all nodes
     */
    public String getAllJSON() {
    	
    	// Errors are only logged, so a failed query still returns the list gathered so far, often
    	// an empty JSON array.
    	LinkedList<Node> lstNode = new LinkedList<Node>();
    	    	
		try (					
				Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);					
			) {
			
			connSQL.setAutoCommit (false);
	    	
	    	String strSQL;
            
        	Statement stmt = connSQL.createStatement();
        	// Only ID and SHDESC are filled in, so all other Node fields keep their defaults in
        	// the JSON.
        	strSQL = "SELECT NODE_ID, SHDESC FROM JETL_R_NODE ORDER BY SHDESC";
        	
        	ResultSet rsConexao = stmt.executeQuery(strSQL);
        	while ((rsConexao.next())) {
        			        		
        		Node node = new Node();
        		node.setShdesc(rsConexao.getString("SHDESC"));
        		node.setNodeID(rsConexao.getInt("NODE_ID"));
        		        		        		
        		lstNode.add(node);
        	    
        	}
        	rsConexao.close();
        	rsConexao = null;
        	
        	stmt.close();
        	stmt = null;
        	
        } catch(Exception ex) {
        	logger.error("Error - " + ex.toString());
        }
		
		String strReturn = gson.toJson(lstNode);
    	
    	return strReturn;
    	
    }
    
    /**
     * Get all the nodes that are in the database using the filter
     * @param mapJsonObj Filter json object
     * @return A gson with all nodes
     */
    public String getByFilterJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj ) {
    	
    	LinkedList<Node> lstNode = new LinkedList<Node>();
    	    	
		try (					
				Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);					
			) {
			
			connSQL.setAutoCommit (false);
	    	
	    	String strSQL = "";
            
	    	// A non-empty modifiedDate switches the source to the history table. Combined with the
	    	// MODIFIED_DATE filter below, this finds the archived copy taken at that moment,
	    	// because saveHistory stamps archive time there.
	    	if(mapJsonObj.get("modifiedDate")!=null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
	    		strSQL = "SELECT A.NODE_ID, A.SHDESC, A.FLG_LOCAL, A.CONNECTION_ID, A.HOME_DIR, D.CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
	        			"FROM JETL_H_NODE A " + 
	        			"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
	        			"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
	        			"LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
	        			"WHERE 1=1 ";
	    	}
	    	else {
	    		strSQL = "SELECT A.NODE_ID, A.SHDESC, A.FLG_LOCAL, A.CONNECTION_ID, A.HOME_DIR, D.CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
	        			"FROM JETL_R_NODE A " + 
	        			"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
	        			"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
	        			"LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
	        			"WHERE 1=1 ";
	    	}
	    	
	    	// This pass adds placeholders and the pass below binds them. Both iterate the
	    	// LinkedHashMap in insertion order with the same conditions, and any change to one
	    	// must be repeated in the other. For example, {nodeShdesc:"ab", nodeConnectionID:"0",
	    	// nodeID:"5"} gives "AND A.SHDESC LIKE ? AND A.NODE_ID = ?" bound to "%ab%" and 5.
	    	for (Object strKeyJson: mapJsonObj.keySet()) {
				if(mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if(strKeyJson.toString().equals("nodeID")) {
						strSQL += " AND A.NODE_ID = ?";
					}
					else if(strKeyJson.toString().equals("nodeShdesc")) {
						strSQL += " AND A.SHDESC LIKE ?";
					}
					else if(strKeyJson.toString().equals("nodeConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.CONNECTION_ID = ?";
					}
					else if(strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
	    	
	    	strSQL+= " LIMIT " + maxRecords;	    	
	    	        	
        	PreparedStatement pstmt = connSQL.prepareStatement(strSQL); 
        	
        	ResultSet rsConexao;
        	
        	int countParameters = 1;
        	
        	for (Object strKeyJson: mapJsonObj.keySet()) {
				if(mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if(strKeyJson.toString().equals("nodeID")) {
						// A non-numeric nodeID throws NumberFormatException. The catch below logs
						// it, and the method returns an empty JSON array.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					}
					else if(strKeyJson.toString().equals("nodeShdesc")) {
						// The wildcards on both sides make this a substring match on SHDESC.
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters++;	
					}
					else if(strKeyJson.toString().equals("nodeConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;	
					}
					else if(strKeyJson.toString().equals("modifiedDate")) {
						// The value must match "yyyy-MM-dd HH:mm:ss", so it has second precision
						// and is compared for equality. A parse failure ends in the empty result
						// from the catch block.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;	
					}

				}
			}
        	        
        	rsConexao = pstmt.executeQuery();
        	while ((rsConexao.next())) {
        			        		
        		Node node = new Node();
        		node.setNodeID(rsConexao.getInt("NODE_ID"));
        		node.setShdesc(rsConexao.getString("SHDESC"));
        		node.setFlgLocal(rsConexao.getString("FLG_LOCAL"));
        		// A null CONNECTION_ID becomes 0, the same value the filter and save(map) use for
        		// no connection.
        		node.setConnectionID(Integer.parseInt(rsConexao.getString("CONNECTION_ID")!=null?rsConexao.getString("CONNECTION_ID"):"0"));
        		node.setConnectionName(rsConexao.getString("CONNECTION_NAME")!=null?rsConexao.getString("CONNECTION_NAME"):"");
        		node.setHomeDir(rsConexao.getString("HOME_DIR")!=null?rsConexao.getString("HOME_DIR"):"");
        		node.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        		node.setCreatedBy(rsConexao.getString("CREATED_BY"));
        		// Falls back to the login when the user has no JETL_T_USER row, so the JSON always
        		// carries a display name if CREATED_BY is set.
        		node.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        		node.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        		node.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        		node.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
        		        
        		lstNode.add(node);
        	    
        	}
        	rsConexao.close();
        	rsConexao = null;
        	
        	pstmt.close();
        	pstmt = null;
        	
        } catch(Exception ex) {
        	logger.error("Error - " + ex.toString());
        }
		
		String strReturn = gson.toJson(lstNode);
    	
    	return strReturn;
    	
    }

	/**
	 * Reload menu in desktop application
	 *
	 * @return boolean
	 */
	public boolean reloadMenu(String strUserName)
	{
		// Exchange steps: read a greeting line, send the client version, and expect "VERSAO_OK"
		// with an optional "||" suffix. Then send RELOAD_MENU and expect COMANDO_ACEITO, and
		// finally send "<user>||N" and keep the last reply. The method returns true only when that
		// last recorded reply is RELOAD_MENU_OK.
		String fromServer;
	    String fromUser;
	    String strMessage = "";
	    Socket clientSocket = null;

	    try {
	        clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
	       
	        PrintWriter out =
			    new PrintWriter(clientSocket.getOutputStream(), true);	        
	        
			BufferedReader in = new BufferedReader(
			    new InputStreamReader(clientSocket.getInputStream()));
			
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter accepts java.lang.String and rejects every other class. A reply of any
			// other type fails in readObject with an IOException, which is reported as message
			// 12.11.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
	        
			fromServer = in.readLine();
			
			logger.info(JiangUtilsV2.messageFormat("12.1"));        	        	
	        
        	fromUser = JiangConstants.strVersion;
        	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
                out.println(fromUser);
            	
            	fromServer = (String) ois.readObject();
            	        	          	
            	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            	        	
            	// The split uses an escaped regex for the literal "||". For example,
            	// "VERSAO_OK||x" gives "VERSAO_OK" as the first piece.
            	if(fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
        	
		        	fromUser = "RELOAD_MENU";
	                logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
	                out.println(fromUser);
	                	
	                fromServer = (String) ois.readObject();            	        	          	
	                	
	                logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	                	
		        	// A null reply here throws NullPointerException, which the general Exception
		        	// handler turns into a failure message.
		        	if(fromServer.equals("COMANDO_ACEITO")) {
		        		
		        		fromUser = strUserName + "||N"; 
		                	
		                logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
		                out.println(fromUser);
		                	
		                fromServer = (String) ois.readObject();            	        	          	
		                	
		                logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
		        		
		        	}
	            	
            	}     		
	                	        	                	           
	        ois.close();	        
	        out.close();	        
	        in.close();	        
	        
	        // Holds whichever reply came last. If the version or the command was rejected, it is
	        // that earlier reply, and the check below returns false.
	        strMessage = fromServer;
	        
	    }catch (UnknownHostException e) {
	        strMessage = JiangUtilsV2.messageFormat("12.8",strServidor);
	        logger.error(strMessage);
	    }catch (IOException e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
	        logger.error(strMessage);
	    }catch (Exception e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
	        logger.error(strMessage);
	    } finally {
	    	try {

	        	// The socket is closed on every path. A close error replaces strMessage, so the
	        	// method then returns false.
	        	if(clientSocket!=null) { clientSocket.close(); }
	             	
	    	 } catch (IOException ex) {
	           	logger.error(JiangUtilsV2.messageFormat("12.10"));
	            strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
	            logger.error(strMessage);
	    	 }  
	      }
	    
	    // save and delete ignore this result, so a failed reload only shows in the log.
	    if(!strMessage.equals("RELOAD_MENU_OK")){
	    	logger.error("Error - " + JiangUtilsV2.messageFormat("12.14"));
	    	return false;
		}  
	    
	    return true;
		
	}
	
	/*
	 * Insere ou atualiza um node a partir de um objeto json
	 */
	public Node save(LinkedHashMap<?, ?> mapJsonObj) {
				
		// nodeID, nodeShdesc, nodeFlgLocal and modifiedBy are required. A missing key throws
		// NullPointerException straight to the caller, because this code sits outside any try
		// block.
		node = new Node();
		node.setNodeID(Integer.parseInt(mapJsonObj.get("nodeID").toString()));
		node.setShdesc(mapJsonObj.get("nodeShdesc").toString());
		node.setFlgLocal(mapJsonObj.get("nodeFlgLocal").toString());
		// A missing or empty connection ID becomes 0.
		node.setConnectionID(Integer.parseInt(mapJsonObj.get("nodeConnectionID")!=null && !mapJsonObj.get("nodeConnectionID").equals("") ? mapJsonObj.get("nodeConnectionID").toString() : "0"));
		node.setHomeDir(mapJsonObj.get("nodeHomeDir")!=null?mapJsonObj.get("nodeHomeDir").toString():"");
		// save() writes MODIFIED_BY from strUserName, not from this value.
		node.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
				
		node = save(node);
		
		return node;
		
	}
	
	/*
	 * Deleta um ou mais nodes a partir de um objeto json
	 */
	public String delete(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {
				
		// Accepts either an "arrNodeID" array or a single "nodeID", and returns JSON for the nodes
		// that were processed.
		ArrayList<Node> lstNodeResult = new ArrayList<Node>();
		ArrayList<Integer> arrNodeID = new ArrayList<Integer>();
		JSONArray jsonArrayTmp;
		
		//Verifica se aÃ§Ã£o foi efetuada em varios nodes ou em somente um 
		if(mapJsonObj.containsKey("arrNodeID")) {
			jsonArrayTmp = (JSONArray) mapJsonObj.get("arrNodeID");
			for(int i=0; i<jsonArrayTmp.size(); i++) {
				// The array elements are cast to Long, as json-simple parses whole numbers into
				// Long. intValue keeps only the low 32 bits.
				arrNodeID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		}
		else {
			arrNodeID.add(Integer.parseInt(mapJsonObj.get("nodeID").toString()));
		}
		node = new Node();
		
		try (					
				Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);						
			) {
			
			PreparedStatement pstmt;
			
			// Each node gets its own history copy, delete and commit. A failure stops the loop and
			// leaves earlier deletions committed. For [3,7,9] failing on 7, the result is node 3
			// plus node 7 with its message, and node 9 is left untouched.
			for(int nodeCount = 0; nodeCount < arrNodeID.size(); nodeCount++) {
				
				node = new Node();
				// The node field is set before saveHistory because that method reads its ID.
				node.setNodeID(arrNodeID.get(nodeCount));
				
				connSQL.setAutoCommit (false);

				//Gravar a historia do registro antes de efetuar a exclusÃ£o
				saveHistory(connSQL);
	            
				strCommand = "DELETE FROM JETL_R_NODE WHERE NODE_ID = ?";  						
				
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, node.getNodeID());
		    	
		    	startTime = System.currentTimeMillis(); 
		    	
		    	pstmt.execute();
		    	
		    	endTime = System.currentTimeMillis(); 
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
	
	            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	            
	            startTime = System.currentTimeMillis(); 
	            
	            connSQL.commit ();
	            
	            endTime = System.currentTimeMillis();
	            elapsed = endTime - startTime;
	            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	            pstmt.close();		    	
		    
			    logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
			    lstNodeResult.add(node);
			    
			}
	    
		    // The connection is closed before the reload exchange, and try-with-resources closes
		    // it again at the end of the block.
		    if(connSQL != null && !connSQL.isClosed()) {
		    	connSQL.close();
		    }

			//Reload Menu
			reloadMenu(strUserName);
			
	    } catch(Exception ex) {
	    	
	    	logger.error("Error - " + ex.toString());
	    	// The failing node, or a blank node if the connection could not be opened, is added
	    	// with the exception text.
	    	node.setMessage(ex.toString());
	    	lstNodeResult.add(node);
	    	
	    }
		
		String strReturn = gson.toJson(lstNodeResult);
    	
    	return strReturn;
		
    }
	
    /**
     * Get all the node modification history that are in the database for a given nodeID
     * @param mapJsonObj Filter json object
     * @return A gson with all node modification history
     */
    public String getModificationHistoryJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {
    	
    	// Returns up to maxRows archived versions of one node, newest first.
    	LinkedList<NodeModificationHistory> lstNodeHistoryModification = new LinkedList<NodeModificationHistory>();
    	
    	try (					
				Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);					
			) {
			
			connSQL.setAutoCommit (false);
	    	
	    	String strSQL = "SELECT A.NODE_ID ID, A.SHDESC NAME," + 
	    			"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
        			"FROM JETL_H_NODE A " + 
        			"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
        			"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
        			"WHERE A.NODE_ID = ? ORDER BY A.MODIFIED_DATE DESC";
	    	
        	PreparedStatement pstmt = connSQL.prepareStatement(strSQL); 
        	
        	ResultSet rsConexao;
        	
        	int countParameters = 1;
        	
        	// The ID is bound with setString, so the driver or database converts it for comparison
        	// with NODE_ID.
        	pstmt.setString(countParameters, mapJsonObj.get("nodeID").toString());
        	        	
        	// maxRows is required. A missing or non-numeric value throws, and the catch returns
        	// the exception text.
        	int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
        	
        	rsConexao = pstmt.executeQuery();
        	// rs.next() is evaluated before the size check, so once the limit is reached one extra
        	// row is advanced but not read. A maxRows of 0 or less gives an empty array.
        	while ((rsConexao.next()) && lstNodeHistoryModification.size() < maxRows) {
        		
        		NodeModificationHistory nodeModificationHistory = new NodeModificationHistory();
        		
        		nodeModificationHistory.setNodeID(rsConexao.getInt("ID"));
        		nodeModificationHistory.setShdesc(rsConexao.getString("NAME"));
        		nodeModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        		nodeModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
        		nodeModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        		nodeModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        		nodeModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        		nodeModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
        								        
        		lstNodeHistoryModification.add(nodeModificationHistory);
        	    
        	}
        	rsConexao.close();
        	rsConexao = null;
        	
        	pstmt.close();
        	pstmt = null;
        	
        } catch(Exception ex) {
        	logger.error("Error - " + ex.toString());
        	// Unlike the other getters, errors return the exception text instead of a JSON array,
        	// so callers must tell the two apart.
        	return ex.toString();
        }
		
		String strReturn = gson.toJson(lstNodeHistoryModification);
    	
    	return strReturn;
    	
    }

}
