package com.alnora.etl.server.common;

import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Vector;

public class JiangETLMultiServerProtocol
{
    /**
     * The three state codes are 0, 1 and 2 and must stay distinct, since the current state is held
     * as a plain int.
     */
    private final int CHECK_VERSION = 0;
    private final int WAITING = 1;
    private final int COMMAND = 2;
    /**
     * Every new protocol object starts in CHECK_VERSION.
     */
    private int state = CHECK_VERSION;
    String multiServerThreadName = "";
    Vector<String> vetCommand = new Vector<String>();
    Logger logger = new Logger();
    HashMap<String, String> mapConnection;
    String strCommand = "";
    String strServerJobWorkflow = "localhost";
    BufferedReader stdInput;
    BufferedReader stdError;
    String blnResult = "";
    /**
     * Stays null until assigned, so readers must check for null first.
     */
    HashMap<String, HashMap<String, Object>> fileList = null;
    HashMap<String, Object> mapFileConnectionDetail = new HashMap<String, Object>();
    Object objDeserialized = null;
    
    public JiangETLMultiServerProtocol(String _multiServerThreadName) 
    {
        multiServerThreadName = _multiServerThreadName;
        // This shares the static map object rather than copying it, so changes made through any
        // protocol instance or the server are seen by all.
        mapConnection = JiangETLMultiServer.mapConnection;
        // Each instance builds its own list of 45 command names in this fixed order. Append new
        // names at the end so existing positions stay unchanged.
        vetCommand.add("BUSCAR_STRING_CONEXAO");
        vetCommand.add("START_JOB");
        vetCommand.add("STOP_JOB");
        vetCommand.add("START_SCHEDULE");
        vetCommand.add("STOP_SCHEDULE");
        vetCommand.add("STOP_SCHEDULE_LOG");
        vetCommand.add("START_JOB_DEPENDENCIES");
        vetCommand.add("BUSCAR_LOG_DETALHADO");
        vetCommand.add("BUSCAR_CADEIA_JOBS");
        vetCommand.add("GET_JOB_WORKFLOW_LAST");
        vetCommand.add("ATUALIZAR_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_JOB_CADEIA_JOBS_FULL");
        vetCommand.add("DELETAR_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_MENU");
        vetCommand.add("GET_MENU_CHILD");
        vetCommand.add("GET_LIST_FILES_FROM_CONNECTION");       
        vetCommand.add("GET_GOOGLE_ANALYTICS_VIEW");       
        vetCommand.add("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS");    
        vetCommand.add("GET_GOOGLE_ANALYTICS_SIMULATE"); 
        vetCommand.add("GET_TWITTER_SIMULATE");
        vetCommand.add("GET_SHAREPOINT_LIST");
        vetCommand.add("GET_SHAREPOINT_LIST_SIMULATE");
        vetCommand.add("GET_LIST_JOBS_CONDITION");
        vetCommand.add("GET_LOGS_CLEANUP_STATUS");
        vetCommand.add("GET_MSTEAMS_CHATID");
        vetCommand.add("START_LOGS_CLEANUP"); 
        vetCommand.add("STOP_LOGS_CLEANUP"); 
        vetCommand.add("UPDATE_SERVER_SETTINGS");      
        vetCommand.add("CONNECTION_TEST_STRING");     
        vetCommand.add("GET_JOB_ACTIVE_COUNT");  
        vetCommand.add("PORT_CONNECTION_TEST"); 
        vetCommand.add("START_WEBSERVER");
        vetCommand.add("STOP_WEBSERVER");
        vetCommand.add("RELOAD_THREAD_SOCKET");
        vetCommand.add("RELOAD_THREAD_JOBCHANGED");
        vetCommand.add("RESTORE_BACKUP_MARIADB");
        vetCommand.add("GET_STATUS_RESTORE_BACKUP_MARIADB");
        vetCommand.add("BACKUP_MARIADB");
        vetCommand.add("GET_STATUS_BACKUP_MARIADB");
        vetCommand.add("START_CACHESERVER");
        vetCommand.add("STOP_CACHESERVER");
        vetCommand.add("GET_ACCESS_MANAGER_OAUTH_PARAMETERS");
        vetCommand.add("RELOAD_JOB_SEARCH_CACHE");
        vetCommand.add("SHUTDOWN");
        
    }   

}
