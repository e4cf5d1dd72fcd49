/*
 * Runs a git job defined in the database. execute reads the git definition and its linked
 * connection by id, then fills the branch, temporary folder, commit-title search and destination
 * folder templates with <<PARMn>> and <<JETL_HOME>> values. It decrypts the connection password
 * and then calls executeDeploy once, or once per row that a <<JETL:TAG:...>> lookup returns.
 * executeDeploy acts only when the git type is DOWNLOAD: it fetches into an existing working copy,
 * or clones into the configured folder or into a fresh job-named temporary folder, and then hands
 * the commit search to GitUtils.listCommits. Connection URL, user, password and git type are
 * fields that execute fills, so executeDeploy called on its own sees an empty git type and does
 * nothing.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.GitUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JiangETLGit {

    String strFilePath;
    String strFileName;
    String strGitId;
    String strCommand;
    String strJobName;
    String strParm1 = "";
    String strParm2 = "";
    String strParm3 = "";
    String strParm4 = "";
    String strParm5 = "";
    String strParm6 = "";
    String strParm7 = "";
    String strParm8 = "";
    String strAlertParm = "";
    int intConnectionId = 0;
    int intJobTimeoutMinutes = 0;
    HashMap<String, String> mapConnectionTmp;
    HashMap<String, String> mapConnection;
    Connection connSQLTmp;
    Statement stmt;
    Statement stmt2;
    SimpleDateFormat dateFormat;
    long startTime;
    long endTime;
    long elapsed;
    Writer out;
    Logger logger;
    boolean blnFoundRecordTag = false;
    JiangUtils jUtils;
    /**
     * These four connection fields and strGitType are filled by execute from the query row and
     * read later by executeDeploy.
     */
    String strConnectionURL = "";
    String strConnectionUser = "";
    String strConnectionPassword = "";
    String strGitType = "";
    /**
     * Active flag of the linked connection; execute maps null to "S" and "Y" to "S", and only "N"
     * stops the job.
     */
    String strFgAtv = "";
    String strUserName = "";
    int pSeq = 0;
    boolean blnInterrupt = false;
    /**
     * Replaced with a new empty map at the start of every execute call.
     */
    LinkedHashMap<String, HashMap<String, String>> mapUploadObjects;
    GitUtils gitUtils = null;

    /**
     * Only stores its arguments; no database or git work happens until execute is called.
     */
    public JiangETLGit(String _strGitId, HashMap<String, String> _mapConnection, int _intConnectionId, String _strJobName, String _strParm1,
            String _strParm2, String _strParm3, String _strParm4, String _strParm5, String _strParm6,
            String _strParm7, String _strParm8, int _pSeq,
            String _strUserName, Logger _logger, int _intJobTimeoutMinutes) {
        strGitId = _strGitId;
        mapConnection = _mapConnection;
        intConnectionId = _intConnectionId;
        strJobName = _strJobName;
        strParm1 = _strParm1;
        strParm2 = _strParm2;
        strParm3 = _strParm3;
        strParm4 = _strParm4;
        strParm5 = _strParm5;
        strParm6 = _strParm6;
        strParm7 = _strParm7;
        strParm8 = _strParm8;
        intJobTimeoutMinutes = _intJobTimeoutMinutes;
        pSeq = _pSeq;
        strUserName = _strUserName;
        logger = _logger;
    }

    public void execute() throws Exception {
        String strBranchName = "";
        String strTemporaryFolder = "";
        String strSearchCommitTitle = "";
        String strDestinyFolder = "";
        // jUtils is built from JiangETLMultiServer's static connection, user and home directory,
        // while the driver and the connection below come from the mapConnection passed to the
        // constructor.
        jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
        
        logger.debug("[JiangETLGit][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
        Class.forName(mapConnection.get("driver-class"));
        logger.debug("[JiangETLGit][" + strJobName + "][execute] Starting Connection...");
        mapUploadObjects = new LinkedHashMap<>();
        // The try-with-resources closes this connection as soon as the definition row is read, so
        // everything after it, including every deploy, runs without a database connection.
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
            logger.debug("[JiangETLGit][" + strJobName + "][execute] Connection Successful.");
            connSQL.setAutoCommit(false);
            // The outer joins keep the git row even when it has no connection, connection type or
            // git type. Those columns then come back null and the defaults below apply.
            PreparedStatement psGit = connSQL.prepareStatement("SELECT A.GIT_ID, A.GIT_NAME, A.BRANCH_NAME, A.TEMPORARY_FOLDER, A.SEARCH_COMMIT_TITLE, A.DESTINY_FOLDER, B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, B.FG_ATV, C.SHDESC CONNECTION_TYPE, D.SHDESC GIT_TYPE FROM JETL_T_GIT A LEFT OUTER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_GIT_TYPE D ON A.GIT_TYPE_ID = D.GIT_TYPE_ID WHERE A.GIT_ID = ?");
            psGit.setString(1, strGitId);
            stmt = psGit;
            ResultSet rs = psGit.executeQuery();
            // If no row matches, every field keeps its initial empty value, so strGitType stays ""
            // and the later deploy does nothing. If several rows match, the last one wins.
            while (rs.next()) {
                strBranchName = rs.getString("BRANCH_NAME") == null ? "" : rs.getString("BRANCH_NAME");                
                strTemporaryFolder = rs.getString("TEMPORARY_FOLDER") == null ? "" : rs.getString("TEMPORARY_FOLDER");
                // A null SEARCH_COMMIT_TITLE or DESTINY_FOLDER becomes "N", not an empty string as
                // the other columns do.
                strSearchCommitTitle = rs.getString("SEARCH_COMMIT_TITLE") == null?"N":rs.getString("SEARCH_COMMIT_TITLE");
                strDestinyFolder = rs.getString("DESTINY_FOLDER") == null?"N":rs.getString("DESTINY_FOLDER");
                // The URL column can hold several parts joined by "||JETL||", and only the first
                // part is kept: "a||JETL||b" gives "a". Because split drops trailing empty
                // strings, "a||JETL||" splits to one element and is kept whole.
                strConnectionURL = rs.getString("CONNECTION_URL") == null ? "" : rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length <= 1 ? rs.getString("CONNECTION_URL")
                        : rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[0];
                strConnectionUser = rs.getString("CONNECTION_USER") == null ? "" : rs.getString("CONNECTION_USER");
                strConnectionPassword = rs.getString("CONNECTION_PASSWORD") == null ? "" : rs.getString("CONNECTION_PASSWORD");
                strGitType = rs.getString("GIT_TYPE") == null ? "" : rs.getString("GIT_TYPE");
                strFgAtv = rs.getString("FG_ATV") == null ? "S" : rs.getString("FG_ATV");
            }
            rs.close();
            stmt.close();
        }        
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - BranchName - " + strBranchName);
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - TemporaryFolder - " + strTemporaryFolder);
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - SearchCommitTitle - " + strSearchCommitTitle);
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - DestinyFolder - " + strDestinyFolder);
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - Type - " + strGitType);
        logger.debug("[JiangETLGit][" + strJobName + "][execute] - Connection - " + intConnectionId);
        // "Y" and "S" are treated alike. Any value other than "N", including an empty one, lets
        // the job go on.
        if (strFgAtv.equals("Y")) {
            strFgAtv = strFgAtv.replace("Y", "S");
        }
        if (strFgAtv.equals("N")) {
            logger.info("[JiangETLGit][" + strJobName + "][execute] - Command will not be executed because connection is disabled.");
            return;
        }
        // Parametros
        HashMap<String, String> mapParameters = new HashMap<String, String>();
        // Example: with strParm1 = "dev", a branch template "release/<<PARM1>>" becomes
        // "release/dev". The same replacement runs on all four templates.
        if ((strParm1 != null) && (!strParm1.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM1>>", strParm1);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM1>>", strParm1);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM1>>", strParm1);
            strDestinyFolder = strDestinyFolder.replace("<<PARM1>>", strParm1);     
            mapParameters.put("PARM1", strParm1);
        }
        if ((strParm2 != null) && (!strParm2.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM2>>", strParm2);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM2>>", strParm2);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM2>>", strParm2);
            strDestinyFolder = strDestinyFolder.replace("<<PARM2>>", strParm2);   
            mapParameters.put("PARM2", strParm2);
        }
        if ((strParm3 != null) && (!strParm3.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM3>>", strParm3);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM3>>", strParm3);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM3>>", strParm3);
            strDestinyFolder = strDestinyFolder.replace("<<PARM3>>", strParm3);                
            mapParameters.put("PARM3", strParm3);
        }
        if ((strParm4 != null) && (!strParm4.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM4>>", strParm4);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM4>>", strParm4);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM4>>", strParm4);
            strDestinyFolder = strDestinyFolder.replace("<<PARM4>>", strParm4);    
            mapParameters.put("PARM4", strParm4);
        }
        if ((strParm5 != null) && (!strParm5.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM5>>", strParm5);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM5>>", strParm5);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM5>>", strParm5);
            strDestinyFolder = strDestinyFolder.replace("<<PARM5>>", strParm5);      
            mapParameters.put("PARM5", strParm5);
        }
        if ((strParm6 != null) && (!strParm6.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM6>>", strParm6);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM6>>", strParm6);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM6>>", strParm6);
            strDestinyFolder = strDestinyFolder.replace("<<PARM6>>", strParm6);    
            mapParameters.put("PARM6", strParm6);
        }
        if ((strParm7 != null) && (!strParm7.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM7>>", strParm7);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM7>>", strParm7);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM7>>", strParm7);
            strDestinyFolder = strDestinyFolder.replace("<<PARM7>>", strParm7);        
            mapParameters.put("PARM7", strParm7);
        }
        if ((strParm8 != null) && (!strParm8.equals(""))) {
            strBranchName = strBranchName.replace("<<PARM8>>", strParm8);
            strTemporaryFolder = strTemporaryFolder.replace("<<PARM8>>", strParm8);
            strSearchCommitTitle = strSearchCommitTitle.replace("<<PARM8>>", strParm8);
            strDestinyFolder = strDestinyFolder.replace("<<PARM8>>", strParm8);          
            mapParameters.put("PARM8", strParm8);
        }
        // <<JETL_HOME>> is replaced after the parameters, so a parameter value that itself
        // contains <<JETL_HOME>> is expanded too.
        strBranchName = strBranchName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        strTemporaryFolder = strTemporaryFolder.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        strSearchCommitTitle = strSearchCommitTitle.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        strDestinyFolder = strDestinyFolder.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        // Fim Parametros
        strConnectionPassword = launcherJETL.getEncryptDecrypt().decrypt(strConnectionPassword);
        
        // Comecando a processar possiveis TAGS
        String strTag = "";
        String strTagName = "";
        String strTagAttribute = "";
        // These copies keep the parameter-filled templates so that each tag row below starts from
        // the same text.
        String strBranchNameOrig = strBranchName;
        String strTemporaryFolderOrig = strTemporaryFolder;
        String strSearchCommitTitleOrig = strSearchCommitTitle;
        String strDestinyFolderOrig = strDestinyFolder;
        // Verifica se possui alguma TAG, caso possua alguma primeiro sera necessario descobrir quantos registros a mesma retornará
        // para em seguida rodar o comando varias vezes ou seja, se a TAG retornar 4 registros o comando vai ser rodado 4 vezes.
        if ((strBranchName.indexOf("<<JETL:TAG:") > -1) || (strTemporaryFolder.indexOf("<<JETL:TAG:") > -1) || (strSearchCommitTitle.indexOf("<<JETL:TAG:") > -1) || (strDestinyFolder.indexOf("<<JETL:TAG:") > -1)) {
            if (strBranchName.indexOf("<<JETL:TAG:") > -1) {
                // The offset 11 is the length of "<<JETL:TAG:". The tag text runs up to the first
                // ">>" after that marker. For example, "<<JETL:TAG:REPOS:NAME>>" yields tag "REPOS:NAME", name
                // "REPOS" and attribute "NAME".
                strTag = strBranchName.substring(strBranchName.indexOf("<<JETL:TAG:") + 11, strBranchName.indexOf(">>", strBranchName.indexOf("<<JETL:TAG:") + 11));
            } else if (strTemporaryFolder.indexOf("<<JETL:TAG:") > -1) {
                strTag = strTemporaryFolder.substring(strTemporaryFolder.indexOf("<<JETL:TAG:") + 11, strTemporaryFolder.indexOf(">>", strTemporaryFolder.indexOf("<<JETL:TAG:") + 11));
            } else if (strSearchCommitTitle.indexOf("<<JETL:TAG:") > -1) {
                strTag = strSearchCommitTitle.substring(strSearchCommitTitle.indexOf("<<JETL:TAG:") + 11, strSearchCommitTitle.indexOf(">>", strSearchCommitTitle.indexOf("<<JETL:TAG:") + 11));
            } else if (strDestinyFolder.indexOf("<<JETL:TAG:") > -1) {
                strTag = strDestinyFolder.substring(strDestinyFolder.indexOf("<<JETL:TAG:") + 11, strDestinyFolder.indexOf(">>", strDestinyFolder.indexOf("<<JETL:TAG:") + 11));
            }
            // The tag splits at its first colon. A tag without a colon uses the whole text as both
            // name and attribute.
            if (strTag.indexOf(":") > -1) {
                strTagName = strTag.substring(0, strTag.indexOf(":"));
                strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
            } else {
                strTagName = strTag;
                strTagAttribute = strTag;
            }
            // The lookup uses the tag name only. Each returned map is one row, and the marker keys
            // tested below signal a missing tag or an empty result.
            ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
            for (HashMap<String, String> item : arrTagValue) {
                // A missing tag aborts the whole job. Rows earlier in the list have already been
                // deployed by then.
                if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
                    throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
                } else {
                    // An empty tag result also ends in an exception, so the job reports a failure
                    // rather than quietly skipping the deploy.
                    if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
                        logger.info("The Job will not run because the TAG doesn't return records.");
                        Exception e = new Exception("The Job will not run because the TAG doesn't return records.");
                        throw e;
                    } else {
                        // Every row starts again from the saved templates, so values from the
                        // previous row never leak into this one.
                        strBranchName = strBranchNameOrig;
                        strTemporaryFolder = strTemporaryFolderOrig;
                        strSearchCommitTitle = strSearchCommitTitleOrig;
                        strDestinyFolder = strDestinyFolderOrig;

                        boolean blnMessage = false;
                        // Tags are resolved one at a time, scanning branch, temporary folder,
                        // search title and destination in that order. Each pass replaces every
                        // occurrence of that exact tag in all four strings, which shrinks the set
                        // of markers until none is left. A marker without a closing ">>" makes
                        // substring throw StringIndexOutOfBoundsException.
                        while ((strBranchName.indexOf("<<JETL:TAG:") > -1) || (strTemporaryFolder.indexOf("<<JETL:TAG:") > -1) || (strSearchCommitTitle.indexOf("<<JETL:TAG:") > -1) || (strDestinyFolder.indexOf("<<JETL:TAG:") > -1)) {
                            if (strBranchName.indexOf("<<JETL:TAG:") > -1) {
                                strTag = strBranchName.substring(strBranchName.indexOf("<<JETL:TAG:") + 11, strBranchName.indexOf(">>", strBranchName.indexOf("<<JETL:TAG:") + 11));
                            } else if (strTemporaryFolder.indexOf("<<JETL:TAG:") > -1) {
                                strTag = strTemporaryFolder.substring(strTemporaryFolder.indexOf("<<JETL:TAG:") + 11, strTemporaryFolder.indexOf(">>", strTemporaryFolder.indexOf("<<JETL:TAG:") + 11));
                            } else if (strSearchCommitTitle.indexOf("<<JETL:TAG:") > -1) {
                                strTag = strSearchCommitTitle.substring(strSearchCommitTitle.indexOf("<<JETL:TAG:") + 11, strSearchCommitTitle.indexOf(">>", strSearchCommitTitle.indexOf("<<JETL:TAG:") + 11));
                            } else if (strDestinyFolder.indexOf("<<JETL:TAG:") > -1) {
                                strTag = strDestinyFolder.substring(strDestinyFolder.indexOf("<<JETL:TAG:") + 11, strDestinyFolder.indexOf(">>", strDestinyFolder.indexOf("<<JETL:TAG:") + 11));
                            }
                            if (strTag.indexOf(":") > -1) {
                                strTagName = strTag.substring(0, strTag.indexOf(":"));
                                strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
                            } else {
                                strTagName = strTag;
                                strTagAttribute = strTag;
                            }                                                                                             
                            // The row's JETL:TAG:TYPE picks the key that is read. With no type the
                            // key is "", VALOR_SIMPLES reads JETL:TAG:VALUE, and the three table
                            // types read JETL:TAG:MESSAGE. Any other type keeps the attribute
                            // parsed from the tag, so "<<JETL:TAG:REPOS:NAME>>" with a row holding
                            // NAME=app becomes "app".
                            if (item.get("JETL:TAG:TYPE") == null) {
                                strTagAttribute = "";
                            } else if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
                                strTagAttribute = "JETL:TAG:VALUE";
                            } else if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {
                                strTagAttribute = "JETL:TAG:MESSAGE";
                            }
                            if(!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){
                                //Apenas coloca true caso tenha dados de tag realmente...
                                if(blnMessage){
                                    if((item.get(strTagAttribute)!=null) && (!item.get(strTagAttribute).equals(""))){
                                        blnFoundRecordTag = true; 
                                    } 
                                }
                            } 
                            // A key with no value in the row is replaced by an empty string, so
                            // the marker disappears rather than staying in the text.
                            strBranchName = strBranchName.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null ? "": item.get(strTagAttribute)));
                            strTemporaryFolder = strTemporaryFolder.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null ? "": item.get(strTagAttribute)));
                            strSearchCommitTitle = strSearchCommitTitle.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null ? "": item.get(strTagAttribute)));
                            strDestinyFolder = strDestinyFolder.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null ? "": item.get(strTagAttribute)));
                        }
                        // One deploy per tag row, each with all four strings resolved for that
                        // row. Rows run in list order, and an exception from a deploy stops the
                        // remaining rows.
                        executeDeploy(strBranchName, strTemporaryFolder, strSearchCommitTitle, strDestinyFolder);                           
                    }
                }
            }
        } else {
            // Without tags the parameter-filled strings are deployed once.
            executeDeploy(strBranchName, strTemporaryFolder, strSearchCommitTitle, strDestinyFolder);
        }
        // The database connection was already closed when the try block ended; this line only
        // logs.
        logger.debug("[" + strJobName + "] Closed Connection.");
    }

    /**
     * Uses the URL, user, decrypted password and git type that execute stored in fields. Any
     * failure is logged with the job name and thrown again to the caller.
     */
    public void executeDeploy(String _strBranchName, String _strTemporaryFolder, String _strSearchCommitTitle, String _strDestinyFolder) throws Exception {
        try {
            String strBranchNameTmp = _strBranchName;
            String strTemporaryFolderTmp = _strTemporaryFolder;
            String strSearchCommitTitleTmp = _strSearchCommitTitle;
            String strDestinyFolderTmp = _strDestinyFolder;
            File dirTemporaryFolderTmp = null;
            // A new GitUtils is created on every call, so each tag row gets its own instance.
            gitUtils = new GitUtils();
            // Git types other than DOWNLOAD, including an empty one, fall through with no action.
            if (strGitType.equals("DOWNLOAD")) {
                if ((_strTemporaryFolder != null) && !_strTemporaryFolder.equals("")) {
                    // An existing .git directory marks an earlier working copy, which is fetched
                    // in place instead of cloned again. The fetch call is not given the branch
                    // name.
                    if (Files.exists(Paths.get(strTemporaryFolderTmp + "/.git"))) {
                        logger.info("starting fetch repository " + strTemporaryFolderTmp);
                        gitUtils.fetchRepositoryWithAuthentication(strTemporaryFolderTmp, strConnectionUser, strConnectionPassword);
                    } else {
                        logger.info("starting clone repository " + strConnectionURL + " to " + strTemporaryFolderTmp);
                        gitUtils.clonneRepositoryWithAuthentication(strConnectionURL, strTemporaryFolderTmp, strBranchNameTmp, strConnectionUser, strConnectionPassword);
                    }     
                }else{                    
                    // With no configured folder the clone goes to the job-named folder under the
                    // temporary directory; for example, temp dir "/tmp/jetl" and job "J1" give
                    // "/tmp/jetl/J1". Any leftover content is removed first so the clone starts in
                    // an empty directory.
                    strTemporaryFolderTmp = JiangETLMultiServer.strTmpDir + "/" + strJobName;  
                    dirTemporaryFolderTmp = new File(strTemporaryFolderTmp);
                    if(dirTemporaryFolderTmp.exists()){
                        JiangUtils.removeDirectory(dirTemporaryFolderTmp);
                    }
                    dirTemporaryFolderTmp.mkdirs();
                    logger.info("starting clone repository " + strConnectionURL + " to " + strTemporaryFolderTmp);
                    gitUtils.clonneRepositoryWithAuthentication(strConnectionURL, strTemporaryFolderTmp, strBranchNameTmp, strConnectionUser, strConnectionPassword);
                }                                                                
                SleepUtils sleepUtils = new SleepUtils();     
                // Every download waits here, once per tag row as well, between the clone or fetch
                // and the commit search.
                sleepUtils.sleep(5000);  
                logger.info("search commit with title " + strSearchCommitTitleTmp);
                // The commit search runs against whichever folder was just cloned or fetched, with
                // the resolved branch, title search and destination.
                gitUtils.listCommits(strTemporaryFolderTmp, strBranchNameTmp, strSearchCommitTitleTmp, strDestinyFolderTmp);
                // Only the job-named temporary folder is removed. A configured folder is kept so
                // the next run can fetch into it. dirTemporaryFolderTmp is non-null here because
                // it was set under the same condition above.
                if((_strTemporaryFolder == null) || _strTemporaryFolder.equals("")){
                    logger.info("cleanup temporary folder " + strTemporaryFolderTmp);
                    if(dirTemporaryFolderTmp.exists()){
                        JiangUtils.removeDirectory(dirTemporaryFolderTmp);
                    }
                }             
            }
        } catch (Exception e) {
            // When an error occurs, cleanup of the temporary folder is skipped. The next run
            // removes any leftover folder before cloning.
            logger.error("[" + strJobName + "] Error - " + e.toString());
            throw e;
        }
    }    
    
    public void stopGit(){
        blnInterrupt = true;
    }
}
