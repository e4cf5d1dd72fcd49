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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each public method returns its result as a JSON string. mapConnection and jUtils must be set
 * before any query runs, or the call fails. The job field is shared between calls.
 */
public class JobDAO  {

  HashMap<String, String> mapConnection = null;
  String strUserName = "JETL";
  String strHomeDir = "";
  Logger logger = new Logger();
  Job job;
  JiangUtils jUtils;
  String strMessage = "";
  /**
   * Dates are written with milliseconds and an ISO 8601 zone offset.
   */
  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
  String strServidor = "localhost";
  String strPort = "4444";
  
  
  /* 
   * Retorna as condicoes de dependencia do job
   */
  public String getConditionJSON(LinkedHashMap mapJsonObj) {
    LinkedList<JobCondition> lstJobCondition = new LinkedList<JobCondition>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "SELECT A.JOB_ID, "
                    + "A.JOB_NAME, "
                    + "B.JOB_ID_DEPENDENCY, "
                    + "D.JOB_NAME JOB_NAME_DEPENDENCY, "
                    + "C.MODIFIED_DATE MODIFIED_DATE_DEPENDENCY, "
                    + "B.CONDITION_TYPE "
                    + "FROM JETL_T_JOB A "
                    + "INNER JOIN JETL_L_JOB_DEPENDENCY B "
                    + "ON A.JOB_ID = B.JOB_ID "
                    + "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING C "
                    + "ON B.JOB_ID = C.JOB_ID "
                    + "AND B.JOB_ID_DEPENDENCY = C.JOB_ID_DEPENDENCY "
                    + "LEFT OUTER JOIN JETL_T_JOB D "
                    + "ON B.JOB_ID_DEPENDENCY = D.JOB_ID "
                    + "WHERE A.JOB_NAME = ? "
                    + "ORDER BY A.JOB_NAME";

      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      pstmt.setString(countParameters, mapJsonObj.get("jobName").toString());

      ResultSet rsConexao = pstmt.executeQuery();
      while (rsConexao.next()) {
        JobCondition jobCondition = new JobCondition();
        jobCondition.setJobID(rsConexao.getInt("JOB_ID"));
        jobCondition.setJobName(rsConexao.getString("JOB_NAME") == null?"":rsConexao.getString("JOB_NAME"));
        // getInt returns 0 for a NULL dependency id.
        jobCondition.setJobIdDependency(rsConexao.getInt("JOB_ID_DEPENDENCY"));
        jobCondition.setJobNameDependency(rsConexao.getString("JOB_NAME_DEPENDENCY") == null?"":rsConexao.getString("JOB_NAME_DEPENDENCY"));
        jobCondition.setConditionType(rsConexao.getString("CONDITION_TYPE") == null?"":rsConexao.getString("CONDITION_TYPE"));
        // The status depends only on whether a pending row exists for this dependency, because the
        // LEFT JOIN leaves MODIFIED_DATE null when there is none.
        jobCondition.setDependencyStatus(rsConexao.getTimestamp("MODIFIED_DATE_DEPENDENCY") == null?JiangUtilsV2.messageFormat("53.3"):JiangUtilsV2.messageFormat("53.2"));
        jobCondition.setModifiedDateDependency(rsConexao.getTimestamp("MODIFIED_DATE_DEPENDENCY"));
        lstJobCondition.add(jobCondition);
      }
      rsConexao.close();
      rsConexao = null;

      pstmt.close();
      pstmt = null;

    }catch(Exception ex) {
      logger.error("Error - "+ex.toString());
    } 
    String strReturn = gson.toJson(lstJobCondition);
    return strReturn;
  }

  /* 
   * Retorna o historico de upload
   */
  public String getUploadHistoryJSON(LinkedHashMap mapJsonObj) {
    LinkedList<JobUploadHistory> lstJobUploadHistory = new LinkedList<JobUploadHistory>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "SELECT A.JOB_ID, "
                    + "B.JOB_NAME,"
                    + "C.SHDESC REASON_UPLOAD, " 
                    + "A.CREATED_DATE, "
                    + "A.CREATED_BY, "
                    + "A.MODIFIED_DATE, "
                    + "A.MODIFIED_BY, "
                    + "A.DESCRIPTION_UPLOAD "
                    + "FROM JETL_E_JOB_UPLOAD_LOG A "
                    + "INNER JOIN JETL_T_JOB B "
                    + "ON A.JOB_ID = B.JOB_ID "
                    + "LEFT OUTER JOIN JETL_R_REASON_UPLOAD C "
                    + "ON A.REASON_UPLOAD_ID = C.REASON_UPLOAD_ID "
                    + "WHERE B.JOB_NAME = ? "
                    + "ORDER BY A.MODIFIED_DATE DESC";
       
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      pstmt.setString(countParameters, mapJsonObj.get("jobName").toString());
      
      ResultSet rsConexao = pstmt.executeQuery();
      while (rsConexao.next()) {
        JobUploadHistory jobUploadHistory = new JobUploadHistory();
        jobUploadHistory.setJobID(rsConexao.getInt("JOB_ID"));
        jobUploadHistory.setJobName(rsConexao.getString("JOB_NAME") == null?"":rsConexao.getString("JOB_NAME"));
        jobUploadHistory.setReasonUpload(rsConexao.getString("REASON_UPLOAD") == null?"":rsConexao.getString("REASON_UPLOAD"));
        jobUploadHistory.setDescriptionUpload(rsConexao.getString("DESCRIPTION_UPLOAD") == null?"":rsConexao.getString("DESCRIPTION_UPLOAD"));
        jobUploadHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        jobUploadHistory.setCreatedBy(rsConexao.getString("CREATED_BY") == null?"":rsConexao.getString("CREATED_BY"));
        jobUploadHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        jobUploadHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY") == null?"":rsConexao.getString("MODIFIED_BY"));
        lstJobUploadHistory.add(jobUploadHistory);
      }
      rsConexao.close();
      rsConexao = null;

      pstmt.close();
      pstmt = null;

    }catch(Exception ex) {
      logger.error("Error - "+ex.toString());
    } 
    String strReturn = gson.toJson(lstJobUploadHistory);
    return strReturn;
  }

  
  /* 
   * Retorna o workflow dos jobs
   */
  public String getJobWorkflowJSON(LinkedHashMap mapJsonObj) {
    try(java.sql.Connection connSQL = this.jUtils.getConnection(
        0, 
        mapConnection, 
        strHomeDir,
        Integer.MIN_VALUE)){
      
      HashMap<String, Object> maps = new HashMap<String, Object>();
      LinkedHashMap<String, HashMap<String, Object>> mapJobParameter = new LinkedHashMap<String, HashMap<String, Object>>();
      LinkedHashMap<String, HashMap<String, Object>> mapJobConditionPending = new LinkedHashMap<String, HashMap<String, Object>>();
      connSQL.setAutoCommit(false);
      // This local JiangUtilsV2 shadows the jUtils field, so jUtils below refers to it and not to
      // the JiangUtils used for the connection.
      JiangUtilsV2 jUtils = new JiangUtilsV2(
                                         mapConnection, 
                                         strUserName, 
                                         true, 
                                         mapConnection.get("homeDir"), 
                                         logger);

      String strRefreshAutomaticoHoraMinuto = "";
      String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
      Statement stmt = connSQL.createStatement();
      ResultSet rsConexao = stmt.executeQuery(strSQL);
      if(rsConexao.next()){
        strRefreshAutomaticoHoraMinuto = rsConexao.getString("VALUE").replace(":", "");
      }
      rsConexao.close();
      rsConexao = null;
      stmt.close();
      stmt = null;
      
      Calendar cal = null;
      cal = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("HHmm"); 
      // The config value is expected as "HH:mm". For example, "06:30" becomes "0630", which parses
      // as 630 and splits into hour 06 and minute 30. Without the REFRESH_AUTOMATICO row the
      // string stays empty, parseInt throws, and only the error message is returned.
      if(Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(strRefreshAutomaticoHoraMinuto)){
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
      }else{
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
      }
      // This is the current time minus 60,000 ms, which is one minute.
      long lastUpdate = Calendar.getInstance().getTimeInMillis() - 1 * 60 * 1000;

      if(mapJsonObj.get("jobGroupFlag") != null && Boolean.valueOf(mapJsonObj.get("jobGroupFlag").toString())){
        int intJobGroupId = 0;
        // A jobID of null, "", "null" or "0" counts as absent, and jobGroupID is used instead. If
        // the jobID matches no row, the group id stays 0.
        if( (mapJsonObj.get("jobID") != null) && 
            (!mapJsonObj.get("jobID").toString().equals("")) && 
            (!mapJsonObj.get("jobID").toString().equals("null")) && 
            (!mapJsonObj.get("jobID").toString().equals("0")) ) {
          
          strSQL  = "SELECT JOB_ID, JOB_GROUP_ID FROM JETL_T_JOB WHERE JOB_ID = ?";
          PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
          pstmt.setInt(1, Integer.valueOf(mapJsonObj.get("jobID").toString()));
          rsConexao = pstmt.executeQuery();
          intJobGroupId = 0;
          if (rsConexao.next()) {
            intJobGroupId = rsConexao.getInt("JOB_GROUP_ID");
          }
          rsConexao.close();
          rsConexao = null;
          pstmt.close();
          pstmt = null;
        }else{
        	intJobGroupId = Integer.parseInt(mapJsonObj.get("jobGroupID").toString());
        }

        LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp =  buscarCadeiaJobs(String.valueOf(intJobGroupId), strUserName,true);
        jUtils.startConnectionDB();
        mapJobParameter = jUtils.getJobMapWithDepedencyByGroup(String.valueOf(intJobGroupId), new LinkedHashMap<>(), false, lastUpdate, mapJobParameterReturnTmp,false,true);
        jUtils.stopConnectionDB();
      }else{
        LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp =  buscarCadeiaJobs(mapJsonObj.get("jobID").toString(), strUserName,false);
        mapJobParameter = jUtils.getJobMapWithDepedency(mapJsonObj.get("jobID").toString(), new LinkedHashMap<>(), false, lastUpdate, mapJobParameterReturnTmp,false,true);
      }
      
      List<Map.Entry<String,HashMap<String,Object>>> entries = new ArrayList<Map.Entry<String,HashMap<String,Object>>>(mapJobParameter.entrySet());
      // The sort is numeric on JOB_ID, so 9 comes before 10. An entry without a JOB_ID or with a
      // non-numeric one throws, and that ends in the error message.
      Collections.sort(entries, new Comparator<Map.Entry<String,HashMap<String,Object>>>() {
    	  @Override  public int compare(final Map.Entry<String,HashMap<String,Object>> first,final Map.Entry<String,HashMap<String,Object>> second) {
    	    return Integer.valueOf(first.getValue().get("JOB_ID").toString()).compareTo(Integer.valueOf(second.getValue().get("JOB_ID").toString()));
    	  }
      });
      // The entries are rebuilt into a LinkedHashMap so the sorted order is kept in the JSON. The
      // cast below holds only because this is a LinkedHashMap.
      Map<String, HashMap<String, Object>> sortedMap = new LinkedHashMap<String, HashMap<String, Object>>();
      for (Map.Entry<String,HashMap<String,Object>> entry : entries) {
        sortedMap.put(entry.getKey(), entry.getValue());
      }    	  
      mapJobParameter =(LinkedHashMap<String, HashMap<String, Object>>) sortedMap;
      maps.put("mapJobParameter", mapJobParameter.clone());
      // Nothing in this method fills this map, so it is always serialized empty.
      maps.put("mapJobConditionPending", mapJobConditionPending.clone());
      job = new Job();
      job.setMapJobWorkflow(maps);
      
    }catch(Exception ex) {
      logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
      // If an earlier call left a Job in the field, the error message is set on that same
      // instance.
      if (job == null) {
        job = new Job();
      }
      job.setMessage(JiangUtilsV2.messageFormat("1.32", ex.toString()));
    }
    String strReturn = gson.toJson(job);
    return strReturn;
  }
  
  
  public LinkedHashMap<String, HashMap<String, Object>> buscarCadeiaJobs(String strJobId, String strNomeUsuario, boolean blnJobGroup)throws Exception {
    LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
    try{
      String fromServer ="";
      String fromUser = "";
      String strMessage = "";
      Socket clientSocket = null;
      try {
        clientSocket = new Socket();
        // The 10000 ms (10 s) limit covers only the connect.
        clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
        
        // Gera output
        PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);

        // Recebe input
        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        // Building the ObjectInputStream reads the serialization header from the socket, so this
        // blocks until the server has written it. Only the greeting line below goes through the
        // BufferedReader; every later reply is read as a serialized object.
        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
        // The filter admits only classes from these packages and rejects all others. The returned
        // map and its values must therefore be plain java.util, java.lang, java.math, java.sql or
        // java.time types, or readObject throws.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));
        
        fromServer = in.readLine();
        logger.info(JiangUtilsV2.messageFormat("12.1"));

        fromUser = JiangConstants.strVersion;
        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
        out.println(fromUser);
        fromServer = (String) ois.readObject();
        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
        
        if (fromServer != null) {
          // The version reply may be just "VERSAO_OK" or carry extra "||"-separated fields after
          // it. Any other reply, or anything but "COMANDO_ACEITO" below, skips the request and
          // returns the empty map.
          if (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
            fromUser = "BUSCAR_CADEIA_JOBS";
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);
            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            
            if(fromServer.equals("COMANDO_ACEITO")){

              // The request has the form "user||jobId||S" for a job group and "user||jobId||N" for
              // a single job.
              fromUser = strNomeUsuario+"||"+strJobId+"||"+(blnJobGroup?"S":"N");
              logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
              out.println(fromUser);
              mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
              logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));        
            }
          }
        }

        ois.close();
        out.close();
        in.close();
        
        strMessage = fromServer;
      } catch (UnknownHostException e) {
        strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
        logger.error(strMessage);
        throw e;
      } catch (IOException e) {
        strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        logger.error(strMessage);
        throw e;
      } catch (Exception e) {
        strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        logger.error(strMessage);
        throw e;
      } finally {
        try {
          if (clientSocket != null)
            clientSocket.close();
        } catch (IOException ex) {
          logger.error(JiangUtilsV2.messageFormat("12.10"));
          strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
          logger.error(strMessage);
        }
      }
    
      // "FILE_NOT_FOUND" can only arrive as the version or command reply, because strMessage holds
      // the last string read.
      if (strMessage.equals("FILE_NOT_FOUND")) {
        JiangUtils.showMessageDialog(null, JiangUtilsV2.messageFormat("12.13"));
      }      
    } catch (Exception ex) {
      throw ex;
    }
    return mapJobParameterReturn;
  }

  
public String getUpdateWorkflowJSON() {
    LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp = new LinkedHashMap<String, HashMap<String, Object>>();
    try {
      mapJobParameterReturnTmp =  getJobWorkFlowLast("ADMIN");
      job = new Job();
      job.setMapJobUpdateWorkflow(mapJobParameterReturnTmp);

    } catch (Exception ex) {
      logger.error("Error - "+ex.toString());
    }
    // If getJobWorkFlowLast throws before any Job was created, Gson serializes the null field as
    // "null".
    String strReturn = gson.toJson(job);
    return strReturn;

  }


}
