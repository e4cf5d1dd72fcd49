package com.alnora.etl.dao;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.simple.JSONArray;

public class DataModelPhysicalEntityDAO {

	Logger logger = new Logger();
	
	DataModelPhysicalEntity dataModelPhysicalEntity;
	
	String strServidor = "localhost";
	/**
	 * The port is kept as text and parsed on every connect. A non-numeric value fails inside the
	 * generic catch.
	 */
	String strPort = "4444";
	
	/**
	 * Parses first, then stores the result of the overload that takes the parsed entity. Parse
	 * errors propagate before anything is saved.
	 */
	public DataModelPhysicalEntity save(LinkedHashMap<?, ?> mapJsonObj) {
		
		dataModelPhysicalEntity = parseDataModelPhysicalEntity(mapJsonObj);
		
		dataModelPhysicalEntity = save(dataModelPhysicalEntity);
		
		return dataModelPhysicalEntity;
	}
	
	/**
	 * Throws NullPointerException if physicalEntityID, physicalEntityName, connectionID, database,
	 * schema, table name, previous table name, modifiedBy, physicalEntityColumn or
	 * physicalEntityModel is absent. Non-numeric IDs throw NumberFormatException. Every call
	 * replaces the shared field, so the instance holds only the latest entity.
	 */
	public DataModelPhysicalEntity parseDataModelPhysicalEntity(LinkedHashMap<?, ?> mapJsonObj) {
		
		dataModelPhysicalEntity = new DataModelPhysicalEntity();
		
		dataModelPhysicalEntity.setPhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntityID").toString()));
		dataModelPhysicalEntity.setPhysicalEntityName(mapJsonObj.get("physicalEntityName").toString());
		dataModelPhysicalEntity.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID").toString()));
		dataModelPhysicalEntity.setPhysicalEntityDatabase(mapJsonObj.get("physicalEntityDatabase").toString());
		dataModelPhysicalEntity.setPhysicalEntitySchema(mapJsonObj.get("physicalEntitySchema").toString());
		dataModelPhysicalEntity.setPhysicalEntityTableName(mapJsonObj.get("physicalEntityTableName").toString());
		dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(mapJsonObj.get("physicalEntityPreviousTableName").toString());
		dataModelPhysicalEntity.setPhysicalEntityExternalManaged(mapJsonObj.get("physicalEntityExternalManaged") != null ? mapJsonObj.get("physicalEntityExternalManaged").toString() : "");
		dataModelPhysicalEntity.setPhysicalEntityStoredAs(mapJsonObj.get("physicalEntityStoredAs") != null ? mapJsonObj.get("physicalEntityStoredAs").toString() : "");
		dataModelPhysicalEntity.setPhysicalEntityTableProperties(mapJsonObj.get("physicalEntityTableProperties") != null ? mapJsonObj.get("physicalEntityTableProperties").toString() : "");
		// An absent or empty value becomes "0" before parsing, so "" gives 0 and "8" gives 8.
		// parseInt does not trim, so " 8" still throws.
		dataModelPhysicalEntity.setPhysicalEntityNumBuckets(Integer.parseInt(mapJsonObj.get("physicalEntityNumBuckets") != null && !mapJsonObj.get("physicalEntityNumBuckets").toString().equals("") ? mapJsonObj.get("physicalEntityNumBuckets").toString() : "0"));
		dataModelPhysicalEntity.setDataLakeZoneTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataLakeZoneTypeID") != null && !mapJsonObj.get("physicalEntityDataLakeZoneTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataLakeZoneTypeID").toString() : "0"));
		dataModelPhysicalEntity.setPhysicalEntityComments(mapJsonObj.get("physicalEntityComments") == null ? "" : mapJsonObj.get("physicalEntityComments").toString());
		dataModelPhysicalEntity.setResponsibleAreaID(Integer.parseInt(mapJsonObj.get("physicalEntityResponsibleAreaID") != null && !mapJsonObj.get("physicalEntityResponsibleAreaID").toString().equals("") ? mapJsonObj.get("physicalEntityResponsibleAreaID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelObjectTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelObjectTypeID") != null && !mapJsonObj.get("physicalEntityDataModelObjectTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelObjectTypeID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelFunctionalDomainID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelFunctionalDomainID") != null && !mapJsonObj.get("physicalEntityDataModelFunctionalDomainID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelFunctionalDomainID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelScheduleTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelScheduleTypeID") != null && !mapJsonObj.get("physicalEntityDataModelScheduleTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelScheduleTypeID").toString() : "0"));
		dataModelPhysicalEntity.setSourceSystemID(Integer.parseInt(mapJsonObj.get("physicalEntitySourceSystemID") != null && !mapJsonObj.get("physicalEntitySourceSystemID").toString().equals("") ? mapJsonObj.get("physicalEntitySourceSystemID").toString() : "0"));
		dataModelPhysicalEntity.setSourcePhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntitySourcePhysicalEntityID") != null && !mapJsonObj.get("physicalEntitySourcePhysicalEntityID").toString().equals("") ? mapJsonObj.get("physicalEntitySourcePhysicalEntityID").toString() : "0"));
		dataModelPhysicalEntity.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();
		
		// Array elements must be LinkedHashMap instances or the cast throws ClassCastException. An
		// empty array yields an empty column list.
		JSONArray arrPhysicalEntityColumnTmp = (JSONArray) mapJsonObj.get("physicalEntityColumn"); 
		
		for (int s = 0; s < arrPhysicalEntityColumnTmp.size(); s++)
		{
			LinkedHashMap<?, ?> objPhysicalEntityColumn = (LinkedHashMap<?, ?>) arrPhysicalEntityColumnTmp.get(s);
			DataModelPhysicalEntityColumn physicalEntityColumnTmp = new DataModelPhysicalEntityColumn();
			
			// Here the raw value, not its toString, is compared with "". A non-String value such
			// as a Long is never equal to "" and goes straight to parseInt through toString.
			physicalEntityColumnTmp.setPhysicalEntityColumnID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnID").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnID").toString() : "0"));
			// Columns always take the parent's ID, and any ID inside the column JSON is ignored.
			physicalEntityColumnTmp.setPhysicalEntityID(dataModelPhysicalEntity.getPhysicalEntityID());
			physicalEntityColumnTmp.setPhysicalEntityColumnName(objPhysicalEntityColumn.get("physicalEntityColumnName").toString());
			physicalEntityColumnTmp.setPhysicalEntityPreviousColumnName(objPhysicalEntityColumn.get("physicalEntityPreviousColumnName").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnOrder(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnOrder") != null && !objPhysicalEntityColumn.get("physicalEntityColumnOrder").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnOrder").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnDataType(objPhysicalEntityColumn.get("physicalEntityColumnDataType").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnDataSize(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataSize") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataSize").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataSize").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnDataScale(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataScale") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataScale").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataScale").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnNotNull(objPhysicalEntityColumn.get("physicalEntityColumnNotNull") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnNotNull").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnAutoIncrement(objPhysicalEntityColumn.get("physicalEntityColumnAutoIncrement") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnAutoIncrement").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnKeyType(objPhysicalEntityColumn.get("physicalEntityColumnKeyType") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnKeyType").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnDefaultValue(objPhysicalEntityColumn.get("physicalEntityColumnDefaultValue") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnDefaultValue").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnConfidential(objPhysicalEntityColumn.get("physicalEntityColumnConfidential") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnConfidential").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnShowDiagram(objPhysicalEntityColumn.get("physicalEntityColumnShowDiagram") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnShowDiagram").toString());
			physicalEntityColumnTmp.setResponsibleAreaID(Integer.parseInt(objPhysicalEntityColumn.get("responsibleAreaID") != null && !objPhysicalEntityColumn.get("responsibleAreaID").equals("") ? objPhysicalEntityColumn.get("responsibleAreaID").toString() : "0"));
			physicalEntityColumnTmp.setSourceSystemID(Integer.parseInt(objPhysicalEntityColumn.get("sourceSystemID") != null && !objPhysicalEntityColumn.get("sourceSystemID").equals("") ? objPhysicalEntityColumn.get("sourceSystemID").toString() : "0"));
			physicalEntityColumnTmp.setSourceSystemModuleID(Integer.parseInt(objPhysicalEntityColumn.get("sourceSystemModuleID") != null && !objPhysicalEntityColumn.get("sourceSystemModuleID").equals("") ? objPhysicalEntityColumn.get("sourceSystemModuleID").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnComments(objPhysicalEntityColumn.get("physicalEntityColumnComments") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnComments").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnPartition(objPhysicalEntityColumn.get("physicalEntityColumnPartition") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnPartition").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnBucket(objPhysicalEntityColumn.get("physicalEntityColumnBucket") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnBucket").toString());
			physicalEntityColumnTmp.setSourcePhysicalEntityID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID").toString() : "0"));
			physicalEntityColumnTmp.setSourcePhysicalEntityColumnID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID").toString() : "0"));
			physicalEntityColumnTmp.setDataClassificationPrivacyID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID").toString() : "0"));
			physicalEntityColumnTmp.setDataModelGlossaryTermID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID").toString() : "0"));
			// modifiedBy comes from the parent map, so every column and model link records the
			// same user.
			physicalEntityColumnTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			lstPhysicalEntityColumn.add(physicalEntityColumnTmp);
		}
		
		dataModelPhysicalEntity.setPhysicalEntityColumn(lstPhysicalEntityColumn);
		
		ArrayList<DataModelPhysicalEntityModel> lstPhysicalEntityModel = new ArrayList<DataModelPhysicalEntityModel>();
		
		JSONArray arrPhysicalEntityModelTmp = (JSONArray) mapJsonObj.get("physicalEntityModel"); 
		
		for (int s = 0; s < arrPhysicalEntityModelTmp.size(); s++)
		{
			LinkedHashMap<?, ?> objPhysicalEntityModel = (LinkedHashMap<?, ?>) arrPhysicalEntityModelTmp.get(s);
			DataModelPhysicalEntityModel physicalEntityModelTmp = new DataModelPhysicalEntityModel();
			
			// Unlike the columns, each model link reads its own physicalEntityID. Both keys are
			// required and must be numeric.
			physicalEntityModelTmp.setPhysicalEntityID(Integer.parseInt(objPhysicalEntityModel.get("physicalEntityID").toString()));
			// The JSON key physicalEntityModelID fills the physicalModelID property.
			physicalEntityModelTmp.setPhysicalModelID(Integer.parseInt(objPhysicalEntityModel.get("physicalEntityModelID").toString()));
			physicalEntityModelTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			lstPhysicalEntityModel.add(physicalEntityModelTmp);
		}
		
		dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
		
		return dataModelPhysicalEntity;
	}

	/**
	 * Line protocol: discard the greeting, send the client version, and expect VERSAO_OK. Then
	 * send RELOAD_MENU and expect COMANDO_ACEITO. Then send "user||N". The result is true only
	 * when the last reply equals RELOAD_MENU_OK. Any exception returns false.
	 */
	public boolean reloadMenu(String strUserName) {
		
		boolean blnOk = false;
		
		String fromServer = "";
		String fromUser = "";
		
		String strMessage = "";
		
		Socket clientSocket = null;
		PrintWriter out = null;
		BufferedReader in = null;
		
		ObjectInputStream ois = null;
		
        try {
        	
            clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
            // Auto-flush sends each println at once, so the server sees every command before the
            // client waits for the reply.
            out = new PrintWriter(clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // Constructing the ObjectInputStream blocks until the server's serialization stream
            // header arrives, so the server must write that header before the greeting line read
            // below.
            ois = new ObjectInputStream(clientSocket.getInputStream());
            // Only java.lang.String may be deserialized and every other class is rejected. This is
            // what keeps the String casts on the replies valid. A rejected class throws an
            // IOException, which leads to a false result.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
             
            // The greeting line is read only to consume it, and its value is overwritten by the
            // first object reply.
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));

            // handshake: send client version, then the reload command, then the user name
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

            out.println(fromUser);
            
            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));

            if (fromServer != null)
            {
            	// The split takes "||" literally, so both "VERSAO_OK" and "VERSAO_OK||anything"
            	// are accepted.
            	if (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))
            	{

                    fromUser = "RELOAD_MENU";
                    logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

                    out.println(fromUser);
                    
        		    fromServer = (String) ois.readObject();
        		    logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));

            		// A null reply throws NullPointerException here. The generic catch below
            		// handles it, and the method returns false.
            		if (fromServer.equals("COMANDO_ACEITO"))
            		{
	        		    // The user name and the "N" flag are joined with the same "||" separator
	        		    // the replies use.
	        		    fromUser = strUserName + "||" + "N";
	        		    logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

	        		    out.println(fromUser);
	        		    
	        		    fromServer = (String) ois.readObject();
	        		    logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
            		}

            	}
            }

    		ois.close();
	        out.close();
	        in.close();
	        
	        // Holds whichever reply was read last, including an earlier one if the exchange
	        // stopped before the final step.
	        strMessage = fromServer;
	        
        } catch (UnknownHostException e) {
        	strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
        	logger.error(strMessage);
        } catch (IOException e) {
        	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        	logger.error(strMessage);
        } catch (Exception e) {
        	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        	logger.error(strMessage);
        } finally {
        	
            // The socket is closed here even when an exception skipped the stream closes above.
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }
            } catch (IOException ex) {
	        	logger.error(JiangUtilsV2.messageFormat("12.10"));
	        	// This overwrites strMessage, so a failure to close the socket makes the method
	        	// return false even after a successful exchange.
	        	strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
	        	logger.error(strMessage);
            }
        	
        }
        
        // The constant is compared first so that a null strMessage yields false instead of
        // throwing.
        if (!"RELOAD_MENU_OK".equals(strMessage))
        {
        	logger.error(JiangUtilsV2.messageFormat("12.14"));
        } else {
        	blnOk = true;
        }
		
		
		return blnOk;
		
	}
	
}
