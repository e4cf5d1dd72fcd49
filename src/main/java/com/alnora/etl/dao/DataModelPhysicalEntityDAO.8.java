package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Per-call state (the current entity, SQL text, timings) lives in fields, so one instance cannot
 * serve overlapping calls.
 */
public class DataModelPhysicalEntityDAO {

    HashMap<String, String> mapConnection = null;
    String strUserName = "JETL";
    Logger logger = new Logger();
    String strCommand;
    long startTime;
    long endTime;
    long elapsed;

    DataModelPhysicalEntity dataModelPhysicalEntity;

    JiangUtils jUtils;
    /**
     * Dates are serialized with milliseconds and a zone offset.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    /**
     * Makes the model's links match the list: missing links are added, and links to entities
     * absent from the list are removed. Nothing is committed or closed here, so the caller owns
     * connSQL's transaction. Returns the last entity handled, with any error text set on it.
     */
    public DataModelPhysicalEntity saveByPhysicalModel(List<DataModelPhysicalEntity> lstPhysicalEntity, int physicalModelID, java.sql.Connection connSQL) {
        try {
            for (DataModelPhysicalEntity physicalEntityTmp : lstPhysicalEntity) {
                dataModelPhysicalEntity = physicalEntityTmp;

                strCommand = "SELECT A.PHYSICAL_ENTITY_ID "
                        + "FROM JETL_T_DM_PHYSICAL_ENTITY A "
                        + "INNER JOIN JETL_L_DM_PHYSICAL_ENTITY_MODEL B ON A.PHYSICAL_ENTITY_ID = B.PHYSICAL_ENTITY_ID "
                        + "WHERE A.PHYSICAL_ENTITY_ID = ? AND B.PHYSICAL_MODEL_ID = ?";
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                pstmt.setInt(2, physicalModelID);
                ResultSet rsConexao = pstmt.executeQuery();
                // No row means the link for this model does not exist yet.
                if (!rsConexao.next()) {
                    saveHistory(connSQL, false, false);

                    strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_MODEL (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?) ";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                    pstmt = connSQL.prepareStatement(strCommand);
                    pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt.setInt(2, physicalModelID);
                    pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(4, strUserName);
                    pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(6, strUserName);
                    pstmt.execute();

                    // The entity's own modified stamp is bumped so the new link shows in its
                    // metadata.
                    strCommand = "UPDATE JETL_T_DM_PHYSICAL_ENTITY SET MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE PHYSICAL_ENTITY_ID = ?";
                    pstmt = connSQL.prepareStatement(strCommand);
                    pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(2, strUserName);
                    pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt.execute();

                    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                }
                rsConexao.close();
                rsConexao = null;
                pstmt.close();
                pstmt = null;
            }

            // Remove links to entities that are no longer part of the given list
            strCommand = "SELECT A.PHYSICAL_ENTITY_ID "
                    + "FROM JETL_T_DM_PHYSICAL_ENTITY A "
                    + "INNER JOIN JETL_L_DM_PHYSICAL_ENTITY_MODEL B ON A.PHYSICAL_ENTITY_ID = B.PHYSICAL_ENTITY_ID "
                    + "WHERE B.PHYSICAL_MODEL_ID = ?";
            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            pstmt.setInt(1, physicalModelID);
            ResultSet rsConexao = pstmt.executeQuery();
            boolean blnFound = false;
            while (rsConexao.next()) {
                blnFound = false;
                // The scan is linear per result row, so cost grows with links times list size.
                for (DataModelPhysicalEntity physicalEntityTmp : lstPhysicalEntity) {
                    if (physicalEntityTmp.getPhysicalEntityID() == rsConexao.getInt("PHYSICAL_ENTITY_ID")) {
                        blnFound = true;
                        break;
                    }
                }
                if (!blnFound) {
                    // Only the ID is filled in. saveHistory takes no entity argument, so the field
                    // is set first to point at the entity being unlinked.
                    dataModelPhysicalEntity = new DataModelPhysicalEntity();
                    dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));

                    saveHistory(connSQL, false, false);

                    // A second statement is needed because closing or re-preparing pstmt would
                    // close rsConexao while it is still being iterated.
                    strCommand = "DELETE FROM JETL_L_DM_PHYSICAL_ENTITY_MODEL WHERE PHYSICAL_ENTITY_ID = ? AND PHYSICAL_MODEL_ID = ?";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                    PreparedStatement pstmt2 = connSQL.prepareStatement(strCommand);
                    pstmt2.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt2.setInt(2, physicalModelID);
                    startTime = System.currentTimeMillis();
                    pstmt2.execute();
                    endTime = System.currentTimeMillis();
                    elapsed = endTime - startTime;
                    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                    pstmt2.close();
                    pstmt2 = null;
                }
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
            // The loop stops at the first failure. Statements already run stay on connSQL for the
            // caller to commit or discard.
            dataModelPhysicalEntity.setMessage(ex.toString());
        }

        return dataModelPhysicalEntity;
    }

    public String delete(LinkedHashMap mapJsonObj) {
        dataModelPhysicalEntity = new DataModelPhysicalEntity();
        // This parse runs outside the try, so a missing or non-numeric physicalEntityID throws to
        // the caller instead of coming back as a message in the JSON.
        dataModelPhysicalEntity.setPhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntityID").toString()));
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            // With auto-commit off, the history row and the delete become visible together at the
            // commit below. A failure before it skips the commit.
            connSQL.setAutoCommit(false);

            // History is written before the row is deleted.
            saveHistory(connSQL, true, true);

            strCommand = "DELETE FROM JETL_T_DM_PHYSICAL_ENTITY WHERE PHYSICAL_ENTITY_ID = ?";
            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
            startTime = System.currentTimeMillis();
            pstmt.execute();
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            pstmt.close();

            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            startTime = System.currentTimeMillis();
            connSQL.commit();
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            pstmt.close();
            connSQL.close();

            logger.debug(JiangUtilsV2.messageFormat("13.6"));
            // The menu is reloaded only after a successful commit.
            reloadMenu(strUserName);
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            dataModelPhysicalEntity.setMessage(ex.toString());
        }
        String strReturn = gson.toJson(dataModelPhysicalEntity);

        return strReturn;
    }

    public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
        LinkedList<DataModelPhysicalEntityModificationHistory> lstDataModelPhysicalEntityHistoryModification = new LinkedList<>();
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            connSQL.setAutoCommit(false);
            String strSQL = "SELECT A.PHYSICAL_ENTITY_ID ID, A.PHYSICAL_ENTITY_NAME NAME,"
                    + "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
                    + "FROM JETL_H_DM_PHYSICAL_ENTITY A "
                    + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                    + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                    + "WHERE A.PHYSICAL_ENTITY_ID = ? "
                    + "ORDER BY A.MODIFIED_DATE DESC";
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            int countParameters = 1;
            pstmt.setString(countParameters, mapJsonObj.get("physicalEntityID").toString());
            // A bad maxRows is caught below and logged, and the method returns an empty JSON
            // array.
            int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
            ResultSet rsConexao = pstmt.executeQuery();
            // The cap is checked after next() has advanced. A maxRows of 0 or less yields an empty
            // list.
            while (rsConexao.next() && lstDataModelPhysicalEntityHistoryModification.size() < maxRows) {
                DataModelPhysicalEntityModificationHistory dataModelPhysicalEntityModificationHistory = new DataModelPhysicalEntityModificationHistory();
                dataModelPhysicalEntityModificationHistory.setPhysicalEntityID(rsConexao.getInt("ID"));
                dataModelPhysicalEntityModificationHistory.setPhysicalEntityName(rsConexao.getString("NAME"));
                dataModelPhysicalEntityModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                dataModelPhysicalEntityModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // The left join gives a null full name when the login has no user row, so the raw
                // login is shown instead.
                dataModelPhysicalEntityModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                dataModelPhysicalEntityModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                dataModelPhysicalEntityModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                dataModelPhysicalEntityModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                lstDataModelPhysicalEntityHistoryModification.add(dataModelPhysicalEntityModificationHistory);
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }
        String strReturn = gson.toJson(lstDataModelPhysicalEntityHistoryModification);
        return strReturn;
    }

}
