/*
 * Runs a single execution of a scheduled job, identified by pSeq, the key of its JETL_E_JOB_LOG
 * row. The constructor loads the repository connection map, the log row and the job definition
 * into fields. execute() then resolves date placeholders in the eight parameters and checks the
 * active-job count against the license total. It either launches the job on a remote node over SSH
 * or an agent socket, or hands it to the executor object for its job type, and records status
 * changes through atualizaStatusJobBD. A ThrManagerTimeout thread shares the session, channel and
 * logger fields and, when its limit passes, calls interruptOpt, which stops the executor, writes a
 * final status and calls System.exit. The Yarn and Tableau helpers scrape IDs from the run's
 * detail log so they can stop those remote jobs or copy record counts back into the log row.
 */
package com.alnora.etl.server.common;

import com.google.common.primitives.Ints;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

public class JiangETLJobRunner {

	/**
	 * Shared utility handle. Most methods assign a fresh JiangUtils before using it, but
	 * getJobActiveCount and getLicenseManagerMaxAllowed reuse whichever instance was assigned
	 * last, so they depend on the constructor having run.
	 */
	JiangUtils jUtils;

	//configured values
	int intJobTimeoutMinutes = 0;
	/**
	 * Timeout settings filled by loadJobMetaData. A positive intJobTimeoutMinutes makes execute
	 * start ThrManagerTimeout and zero disables it; the idle value is passed on only to the ETL
	 * executor.
	 */
	int intJobTimeoutIdleMinutes = 0;
	/**
	 * Allowed retry count from RETRY_ATTEMPTS; interruptOpt compares it with qtdRetriesExec to
	 * choose between final statuses 4, 5 and 6.
	 */
	int qtdRetries = 0;
	int retryInterval = 0;
	/**
	 * CONNECTION_ID of the job definition, passed to the executors whose constructors take a
	 * connection argument.
	 */
	int intConnectionId = 0;
	/**
	 * COMMAND column of the job. Its meaning depends on the job type, and it is the first argument
	 * of every executor constructor.
	 */
	String strCommand = "";
	/**
	 * PARM1 to PARM8 of the job. Before any executor sees them, execute replaces each value that
	 * starts with "{" by the date that getDateParm computes from it.
	 */
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	/**
	 * FG_ATV of the job; the value "N" switches the end-of-run message in execute to the disabled
	 * text.
	 */
	String strFgAtv = "";
	/**
	 * PRIORITY of the job. A stored 0 also becomes 99, the same value the query gives for NULL.
	 */
	int intPriority = 99;
	/**
	 * Node settings from the JETL_R_NODE row joined in loadJobMetaData, with defaults that
	 * describe the local node. execute takes the remote path only for jobNode runs whose node flag
	 * is neither "Y" nor "S" and whose home directory is set.
	 */
	String strNodeName = "";
	int intNodeId = 0;
	int intNodeConnectionId = 0;
	String strNodeFlgLocal = "Y";
	String strNodeHomeDir = "";

	/**
	 * Key of the JETL_E_JOB_LOG row being run. The insert branch of atualizaStatusJobBD overwrites
	 * it with the key generated for the new row. The Yarn, PID and count helpers use it to find
	 * the detail log and the row.
	 */
	int pSeq = 0;
	/**
	 * Both are copied from the log row in the constructor and written back unchanged when
	 * atualizaStatusJobBD inserts a new log row.
	 */
	int intDependencyKeep = 0;
	int intUpdateSchedule = 0;

	/**
	 * Last status that atualizaStatusJobBD wrote, exposed through getJobStatus; it stays 0 until
	 * the first successful write.
	 */
	int intJobStatus = 0;
	/**
	 * Status of the latest update-branch write. atualizaDependenciaJobBD matches dependency rows
	 * against it, so it has to be set before that call, as the update branch does.
	 */
	int statusAtual = 0;

	//service variables
	String strUserName;
	String strHourRequest;
	/**
	 * Connection map of the JETL repository, loaded in the constructor and also published to
	 * JiangETLMultiServer.mapConnection. The agent branches add a "message" entry to it when a
	 * node rejects the client version.
	 */
	HashMap<String,String> mapConnection;
	/**
	 * FLG_MANUAL of the log row; "N" makes every update-branch status write also register pending
	 * dependencies.
	 */
	String strFlgManual;
	String strJobType;
	String strJobName;
	/**
	 * FLG_DEPENDENCY of the log row. "S" also triggers dependency registration, and the value is
	 * copied into a newly inserted log row.
	 */
	String strFlgDependency;
	/**
	 * Set to "N" in the constructor; only the value "S" selects the free-condition message in
	 * execute.
	 */
	String strFlgConditionFree;
	/**
	 * REFERENCE_DATE of the log row formatted as dd/MM/yyyy. getDateParm and the insert branch of
	 * atualizaStatusJobBD parse it back with that same pattern.
	 */
	String strDataReferencia;
	String strKeepRunningRefresh;
	/**
	 * FLG_ERROR_EXPECTED, which the query defaults to "N". With "S", an interruption after the
	 * retries are used up is written as status 6 instead of 4.
	 */
	String strFlgErrorExpected;

	//job executors
	JiangETLPrincipal cn;
	/**
	 * One executor per job type. execute creates only the one that matches strJobType and the rest
	 * stay null, which is why each stop chain catches the NullPointerException a null executor
	 * raises.
	 */
	JiangETLSQL cnSQL;
	JiangETLExportFile cnExport;
	JiangETLTransmission cnTransmissao;
	JiangETLMail cnMail;
	JiangETLSMS cnSMS;
	JiangETLRebuildIndex cnRebuildIndex;
	JiangETLSQLLoader cnLoader;
	JiangETLShell cnShell;
	JiangETLSqoop cnSqoop;
	JiangETLSpark cnSpark;
	JiangETLBrowser cnBrowser;
	JiangETLWebservice cnWebservice;
	JiangETLTableau cnTableau;
	JiangETLGoogleAnalytics cnGoogleAnalytics;
	JiangETLTwitter cnTwitter;
	JiangETLSharePoint cnSharePoint;
	JiangETLCleanup cnCleanup;
	JiangETLWhatsApp cnWhatsApp;
	JiangETLMSTeams cnMSTeams;

	JiangETLDeploy cnDeploy;

	JiangETLOSCommand cnOSCommand;
	JiangETLRestAPI cnRestAPI;

	JiangETLGit cnGit;
	JiangETLAlert cnAlert;

	/**
	 * Set by interruptOpt. While it is true, atualizaStatusJobBD writes "Error - Manual
	 * Interruption (user)." and the run's user as MODIFIED_BY instead of the given message, and
	 * execute's catch skips the detailed error logging.
	 */
	boolean blnInterrupcaoManual = false;

	/**
	 * Counter that appears only in execute's start-of-run log line.
	 */
	int count = 0;
	int intJobId = 0;
	/**
	 * Retries already made, read from the "[RetryCount=n]" tag of the log message. execute's catch
	 * adds one per failure, and the ALERT executor receives it.
	 */
	int qtdRetriesExec = 0;

	PreparedStatement pstmt;
	String strSQL;

	/**
	 * Remote launch command as {"bash", "-c", command}. Only element 2 is sent to the node,
	 * whether by the exec channel, the shell or the agent.
	 */
	String[] cmdline;
	/**
	 * Becomes true only when execute's try block completes, and execute returns it.
	 */
	boolean blnExecutionOK = false;

	/**
	 * Watchdog thread. execute starts it with the job timeout; the Yarn and Tableau helpers start
	 * a two-minute Yarn-mode watchdog when none exists.
	 */
	ThrManagerTimeout thrManagerTimeout = null;
	/**
	 * Scratch string used while building the remote java command; execute sets it to null once
	 * cmdline holds the command.
	 */
	String strCommandTmp;
	/**
	 * When non-empty, loadJobJVMArgs returns this value instead of reading JETL_U_CONFIG.
	 */
	String strJVMSettings;
	/**
	 * Agent-protocol streams: out sends text lines, in reads the greeting line, and ois reads the
	 * replies as serialized strings. All three wrap the same socket.
	 */
	PrintWriter out=null;
	String fromServer = "";
	BufferedReader in = null;
	ObjectInputStream ois = null;
	BufferedReader stdInput = null;
	BufferedReader stdError = null;
	String fromUser = "";
	/**
	 * SSH state shared with ThrManagerTimeout. In Yarn mode the thread disconnects whatever
	 * channel and session these fields hold before it exits the JVM.
	 */
	JSch jsch;
	ChannelShell channel;
	Session session = null;
	Socket clientSocket = null;

	/**
	 * execute sets it to null when it finishes, and only some methods check for null before
	 * logging.
	 */
	Logger logger;

	/**
	 * True when the constructor receives "jobNode". It enables the remote-node path and makes the
	 * start-of-run update expect status 2 rather than 1.
	 */
	boolean blnNodeExecution = false;
	/**
	 * Yarn application IDs and Tableau job IDs scraped from the detail log; repeated calls add
	 * only IDs that are not already listed.
	 */
	LinkedList<String> lstYarnApplications = new LinkedList<String>();
	LinkedList<String> lstTableauJobs = new LinkedList<String>();


	private int _counter = 1;

	//Counters
	long contador = 0L;
	/**
	 * Instance counters filled by showYarnProcessLogs and written by updateCountRecordsYarn.
	 * execute declares locals with the same names, so its executor counts never reach these
	 * fields.
	 */
	long contadorErro = 0L;
	long contadorOrigem = 0L;
	long contadorExcluidos = 0L;

	/**
	 * Loads everything execute needs for log row _pSeq: the server configuration, a connection
	 * type derived from the driver class, the shared pooled data source, the log row's flags and
	 * retry count, and then the job definition. Failures are caught and only logged, so a runner
	 * can be built with some fields still empty or null.
	 */
	public JiangETLJobRunner(String strJobType, int _pSeq) {
		logger = new Logger();

		if(strJobType != null && strJobType.equals("jobNode")) {
			blnNodeExecution = true;
		}

		try {
			// Reads the server configuration file under the launcher home directory. The map that
			// getParametersDB returns is the one used from here on.
			mapConnection = JiangUtilsV2.readConfProperties(launcherJETL.getHomeDir() + "/" + JiangConstants.strServerConfFile);
			mapConnection = JiangETLMultiServer.getParametersDB(mapConnection);
			pSeq = _pSeq;

			// Derives tipo-conexao from the JDBC driver class when the file has none; for example,
			// org.postgresql.Driver gives POSTGRESQL. An unknown class leaves the key unset. A
			// missing driver-class throws NullPointerException into the outer catch, which skips
			// the rest of the constructor.
			if(mapConnection.get("tipo-conexao") == null) {

				if(mapConnection.get("driver-class").equals("org.mariadb.jdbc.Driver")) {
					mapConnection.put("tipo-conexao", "MARIADB");
				}else if(mapConnection.get("driver-class").equals("oracle.jdbc.driver.OracleDriver")) {
					mapConnection.put("tipo-conexao", "ORACLE");
				}else if(mapConnection.get("driver-class").equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
					mapConnection.put("tipo-conexao", "SQL SERVER");
				}else if(mapConnection.get("driver-class").equals("com.ibm.db2.jcc.DB2Driver")) {
					mapConnection.put("tipo-conexao", "DB2");
				}else if(mapConnection.get("driver-class").equals("com.mysql.jdbc.Driver")) {
					mapConnection.put("tipo-conexao", "MYSQL");
				}else if(mapConnection.get("driver-class").equals("org.hsqldb.jdbc.JDBCDriver")) {
					mapConnection.put("tipo-conexao", "HSQLDB");
				}else if(mapConnection.get("driver-class").equals("com.teradata.jdbc.TeraDriver")) {
					mapConnection.put("tipo-conexao", "TERADATA");
				}else if(mapConnection.get("driver-class").equals("org.postgresql.Driver")) {
					mapConnection.put("tipo-conexao", "POSTGRESQL");
				}else if(mapConnection.get("driver-class").equals("net.ucanaccess.jdbc.UcanaccessDriver")) {
					mapConnection.put("tipo-conexao", "MS ACCESS");
				}else if(mapConnection.get("driver-class").equals("org.firebirdsql.jdbc.FBDriver")) {
					mapConnection.put("tipo-conexao", "FIREBIRD");
				}
			}

			// The static copy is the map that updateMessageErrorYarn, updateCountRecordsYarn,
			// loadJobJVMArgs and the Yarn helpers pass to JiangUtils.
			JiangETLMultiServer.mapConnection = mapConnection;

			//cria uma conexao padrao ao banco de dados do JETL
			launcherJETL.getDataSource().C3P0DataSourceConfig(
					mapConnection.get("tipo-conexao")
					, mapConnection.get("driver-class")
					, mapConnection.get("string-conexao")
					, mapConnection.get("usuario")
					, mapConnection.get("senha")
					, "jetlClient"
					);
			strFlgConditionFree = "N";

			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			// Reads the log row for pSeq. Columns are read by name, so the ordinal notes in the
			// query are only labels.
			try(Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE)) {
				// The LEFT joins keep the log row even when its job or job type row is gone;
				// JOB_ID then reads as 0 and loadJobMetaData finds no job.
				strSQL = "SELECT " +
						"A.PSEQ, " + //0
						"A.FLG_MANUAL, " + //1
						"A.REFERENCE_DATE, " + //2
						"A.FLG_DEPENDENCY, " + //3
						"A.ID_UPDATE_SCHEDULE, " + //4
						"A.ID_DEPENDENCY_KEEP, " + //5
						"A.MESSAGE, " + //6
						"A.CREATED_BY, " + //7
						"B.JOB_ID, " + //8
						"B.JOB_NAME, " + //9
						"B.FLG_ERROR_EXPECTED, " + //10
						"C.SHDESC JOB_TYPE " + //11
						"FROM JETL_E_JOB_LOG A " +
						"LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID " +
						"LEFT OUTER JOIN JETL_R_JOB_TYPE C ON B.JOB_TYPE_ID = C.JOB_TYPE_ID " +
						"WHERE A.PSEQ = ?";

				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setInt(1,pSeq);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()){
					intJobId = rs.getInt("JOB_ID");
					strFlgManual = rs.getString("FLG_MANUAL");
					strUserName = rs.getString("CREATED_BY");
					strFlgDependency = rs.getString("FLG_DEPENDENCY");
					strDataReferencia = new SimpleDateFormat("dd/MM/yyyy").format(rs.getDate("REFERENCE_DATE"));
					intDependencyKeep = rs.getInt("ID_DEPENDENCY_KEEP");
					intUpdateSchedule = rs.getInt("ID_UPDATE_SCHEDULE");

					String strMessage = rs.getString("MESSAGE");
					// Restores the retry count from a tag such as "[RetryCount=2]". The start
					// index skips the 12 characters of "[RetryCount=" and the end is the next "]",
					// which gives 2. A null MESSAGE throws into the catch after the other fields
					// are already set.
					if(strMessage.indexOf("[RetryCount=") > -1) {
						qtdRetriesExec = Integer.parseInt(strMessage.substring((strMessage.indexOf("[RetryCount=") + 12),strMessage.indexOf("]", strMessage.indexOf("[RetryCount="))));
					}

				}
				rs.close();rs = null;
				pstmt.close();pstmt = null;
			}catch(Exception ex) {
				logger.error("[execute] Error - " + ex.toString());
			}

			// Loads the job definition. If the first attempt fails with error code 12516, it is
			// retried after 6-second pauses for as long as that code repeats, up to 100 retries.
			// Any other error ends the loop and leaves strJobType and strJobName empty.
			try {
				loadJobMetaData();
			}catch(SQLException ex1) {
				logger.error("[execute] Error - " + ex1.toString());
				int intRetryCount = 0;
				while((intRetryCount>=0) && (intRetryCount<=99)) {
					try {
						if(ex1.getErrorCode() == 12516) {
							loadJobMetaData();
							intRetryCount = -1;
						}else {
							intRetryCount = -1;
						}
					} catch (SQLException ex) {
						if(ex.getErrorCode() == 12516) {
							++intRetryCount;
							SleepUtils sleepUtils = new SleepUtils();
							sleepUtils.sleep(6000);
						}else {
							intRetryCount = -1;
						}
						logger.error("[execute] Error - " + ex.toString());
						logger.error("[execute] Waiting for new retry [" + intRetryCount + "/99]...");
					}catch(Exception ex) {
						logger.error("[execute] Error - " + ex.toString());
						intRetryCount = -1;
					}

				}
			}catch(Exception ex) {
				logger.error("[execute] Error - " + ex.toString());
			}

		} catch (Exception ex) {
			logger.error(ex.toString());
		}
	}

	/**
	 * Runs the job once. It registers the start, checks the license, resolves parameters, starts
	 * the watchdog, runs the job remotely or locally, and writes the end status. It returns true
	 * when all of that completes. On any failure it records the error, asks the executor to stop
	 * and throws a JobExecutionException wrapping the error.
	 */
	public boolean execute() throws JobExecutionException{

		try {

			//Counters
			long contador = 0L;
			long contadorErro = 0L;
			long contadorOrigem = 0L;
			long contadorExcluidos = 0L;

			// inicializeJobLogger ignores its argument and returns the launcher's shared logger.
			logger = inicializeJobLogger(String.valueOf(pSeq));

			//registra a execucao
			if(mapConnection != null) {
				logger.debug("JiangETLJob[" + strJobName + "][execute] Registering the beginning of the execution.");
				// Marks the run as started: status 2 with previous status 1, or previous status 2
				// for node runs. Since the previous status is not 0, atualizaStatusJobBD takes its
				// update branch, so only rows of this job that are still in the previous status
				// change.
				atualizaStatusJobBD(2,(blnNodeExecution ? 2 : 1), "Running...", mapConnection, strFlgManual, strDataReferencia);
				logger.debug("JiangETLJob[" + strJobName + "][execute] Registered the beginning of the execution.");
			}

			//mostra no log os dados do processo
			logger.info("JiangETLJob: " + strJobName + " running at " + new Date()
					+ "\n" + " execution qtd (Job Map): " + count
					+ "\n" + " execution qtd (Job Local Variable): " + _counter
					);


			// License gate. getJobActiveCount returns "" when its query fails, which makes
			// parseInt throw and fails the run. With no valid license the limit is 50, so 51
			// active jobs stop the run here.
			if(Integer.parseInt(getJobActiveCount()) > getLicenseManagerMaxAllowed()) {
				String strMessageLicense = "The Job cannot be executed because the amount of active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";
				Exception ex = new Exception(strMessageLicense);
				throw ex;
			}

			//{dd/MM/yyyy#MM#0#PRIMEIRO_DIA}
			if(strParm1 != null && strParm1.startsWith("{")) {
				strParm1 = getDateParm(strParm1,strDataReferencia);
			}

			if(strParm2 != null && strParm2.startsWith("{")) {
				strParm2 = getDateParm(strParm2,strDataReferencia);
			}

			if(strParm3 != null && strParm3.startsWith("{")) {
				strParm3 = getDateParm(strParm3,strDataReferencia);
			}

			if(strParm4 != null && strParm4.startsWith("{")) {
				strParm4 = getDateParm(strParm4,strDataReferencia);
			}

			if(strParm5 != null && strParm5.startsWith("{")) {
				strParm5 = getDateParm(strParm5,strDataReferencia);
			}

			if(strParm6 != null && strParm6.startsWith("{")) {
				strParm6 = getDateParm(strParm6,strDataReferencia);
			}

			if(strParm7 != null && strParm7.startsWith("{")) {
				strParm7 = getDateParm(strParm7,strDataReferencia);
			}

			if(strParm8 != null && strParm8.startsWith("{")) {
				strParm8 = getDateParm(strParm8,strDataReferencia);
			}

			// When the limit passes, the watchdog calls interruptOpt, which ends the process with
			// System.exit, so an overrunning job does not return through this method.
			if(intJobTimeoutMinutes > 0) {
				thrManagerTimeout = new ThrManagerTimeout(intJobTimeoutMinutes, false);
				thrManagerTimeout.start();
			}

			strCommandTmp = "";

			// Remote path, taken for jobNode runs on a node that is not flagged local and has a
			// home directory. It builds a java command that relaunches this job by pSeq on the
			// node, then sends it through SSH or the node's agent.
			if(blnNodeExecution && strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {

				//build the java command line that runs this job on the remote node
				strCommandTmp = strNodeHomeDir + "/jre/bin/java ";
				strCommandTmp = strCommandTmp + " " + loadJobJVMArgs(strJobType) + " ";
				strCommandTmp = strCommandTmp + "-cp \".";

				// Classpath: each regular file in the local lib directory is listed under the
				// node's lib directory and joined with ':'. For example, a file named x.jar
				// becomes <node home>/lib/x.jar.
				File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
				if(dirTmp.exists()) {
					for(File fileTmp : dirTmp.listFiles()) {
						if(fileTmp.isFile()) {
							if(strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {
								strCommandTmp = strCommandTmp + ":" + strNodeHomeDir + "/lib/" + fileTmp.getName();
							}else {
								strCommandTmp = strCommandTmp + (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
				}
				dirTmp = null;

				// Adds the node's log4j properties file to the classpath, then the launcher main
				// class with the arguments job and pSeq; pSeq 123 ends the command with
				// launcherJETL "job" "123". Any local home path left in the string is then
				// rewritten to the node home.
				strCommandTmp = strCommandTmp + ":" + strNodeHomeDir + "/conf/jetl.server.log4j.properties\" ";
				strCommandTmp = strCommandTmp + "com.alnora.etl.common.launcherJETL \"job\" \"" + pSeq + "\"";
				strCommandTmp = strCommandTmp.replace(launcherJETL.getHomeDir(), strNodeHomeDir);

				cmdline = new String[] {"bash", "-c", strCommandTmp};
				logger.info("Starting Job - " + Arrays.toString(cmdline));
				strCommandTmp = null;

				//criar uma conexao nova configurada na hora.
				logger.info("Connection to Node - " + strNodeName);
				// Node connection details come from the connection registered for the node. With a
				// node connection id of 0 the whole remote block is skipped.
				HashMap<String,String> mapConnectionNodeTmp = jUtils.getConnectionMap(intNodeConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				logger.info("Loaded metadata from Node - " + strNodeName);

				if(intNodeConnectionId != 0) {

					// Connection strings have the form host[:port][#parameter].
					// "node1:2222#SEND_KEEP_ALIVE" gives host node1, port 2222 and the keep-alive
					// parameter. Without a port the default is 4448 for JETL AGENT and 22 for SSH.
					// A host with more than one colon keeps the whole string and the default port.
					String strNodeServer = mapConnectionNodeTmp.get("string-conexao");
					String strNodeParameter = "";
					if(strNodeServer.indexOf("#") > -1) {
						strNodeParameter = strNodeServer.split("#")[1];
						strNodeServer = strNodeServer.split("#")[0];
					}
					int intNodePort = 4448;
					if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {
						intNodePort = 22;
					}
					String[] arrNodeParts = strNodeServer.split(":");
					if(arrNodeParts.length == 2) {
						strNodeServer = arrNodeParts[0];
						intNodePort = Integer.parseInt(arrNodeParts[1]);
					}

					if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

						// JSch.setConfig changes the library's static defaults for every later
						// session in this JVM. It selects password authentication and appends the
						// ssh-rsa host key type and the diffie-hellman-group14-sha1 key exchange
						// to the current lists.
						jsch = new JSch();
						Hashtable<String, String> config = new Hashtable<String, String>();
						config.put("StrictHostKeyChecking", "no");
						config.put("PreferredAuthentications", "password");
						config.put("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
						config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
						config.put("kex", JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
						JSch.setConfig(config);

						session = jsch.getSession(mapConnectionNodeTmp.get("usuario"), strNodeServer, intNodePort);
						session.setConfig("StrictHostKeyChecking", "no");
						session.setPassword(mapConnectionNodeTmp.get("senha"));
						// Keep-alive: a probe every 1000 ms, with the session dropped after 500
						// unanswered probes.
						if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
							session.setServerAliveCountMax(500);
							session.setServerAliveInterval(1000);
						}

						session.connect();
					}

					if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

						// SSH WINDOWS nodes get an exec channel that runs the command directly.
						// Other SSH nodes get an interactive shell that first changes to the node
						// home directory.
						if(mapConnectionNodeTmp.get("tipo-conexao").equals("SSH WINDOWS")) {

							// Exec channel output is polled. After a 2-second wait, the available
							// bytes are read in 1024-byte chunks and logged, and the loop sleeps
							// one second between checks until the channel closes. A positive exit
							// status throws, and execute's catch then disconnects the session.
							ChannelExec channel = (ChannelExec)session.openChannel("exec");
							channel.setCommand(cmdline[2]);
							channel.setInputStream(null);
							channel.setErrStream(null);
							channel.setPty(true);

							InputStream in = channel.getInputStream();
							channel.connect();
							logger.info("Conectado ao servidor SSH...");

							SleepUtils sleepUtils = new SleepUtils();
							sleepUtils.sleep(2000);

							byte[] tmp=new byte[1024];
							String line;
							while(true){
								while(in.available()>0){
									int i=in.read(tmp, 0, 1024);
									if(i<0)
										break;

									line = new String(tmp, 0, i);
									logger.info("SSH Output: " + line);

									// Either marker in the output fails the job at once: a shell
									// auto-logout message, or a map-reduce task attempt reported
									// as FAILED.
									if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
										Exception ex = new Exception(line);
										throw ex;
									}

									//detect YARN error
									if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
										Exception ex = new Exception(line);
										throw ex;
									}

								}

								if(channel.isClosed()){
									if(channel.getExitStatus() > 0) {
										Exception ex = new Exception("Process finished with errors !!!");
										throw ex;
									}
									channel.disconnect();channel = null;
									session.disconnect();session = null;
									break;

								}
								sleepUtils = new SleepUtils();
								sleepUtils.sleep(1000);
							}

						}else {

							// The shell channel is kept in the field so the watchdog can reach it.
							// Commands go through a PrintStream in ISO-8859-1, matching the LANG
							// set on the channel, and the PTY is 10240 columns by 20 rows.
							channel = (ChannelShell)session.openChannel("shell");
							channel.setEnv("LANG", "en_US.ISO-8859-1");
							PrintStream commander = new PrintStream(channel.getOutputStream(), false, "ISO-8859-1");
							channel.setOutputStream(new PrintStream(System.out, false), true);
							channel.setInputStream(null);
							channel.setPtyType("vt102");
							channel.setPty(true);
							channel.setPtySize(10240, 20, 10240, 20);

							InputStream in = channel.getInputStream();
							channel.connect();
							logger.info("Conectado ao servidor SSH...");

							SleepUtils sleepUtils = new SleepUtils();
							sleepUtils.sleep(2000);

							// The shell receives cd, the command and exit. Closing the writer ends
							// its input, so the read loop below finishes when the remote shell
							// exits.
							commander.println("cd " + strNodeHomeDir);
							commander.println(cmdline[2]);
							commander.println("exit");
							commander.close();

							// Reads remote output line by line through a 1 MB buffer until the
							// stream ends. It logs each non-empty line and checks the same failure
							// markers as the exec branch.
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1), 1048576);
							String line;
							while ((line = reader.readLine()) != null){
								if(line.length() > 0) {
									logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(line));
								}

								if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}

								//detect YARN error
								if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}
							}

							sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);

							try{
								reader.close();
							}catch(Exception ignored) {}

							// The exit status is checked only after the stream ends. A positive
							// value fails the job and leaves disconnection to execute's catch.
							if(channel.getExitStatus() > 0) {
								logger.info("Exit status -> " + channel.getExitStatus());
								Exception ex = new Exception("Process finished with errors !!!");
								throw ex;
							}

							channel.disconnect();channel = null;
							session.disconnect();session = null;
						}

					}else {

						// Agent protocol over a plain socket. The greeting line is read as text;
						// the client then sends its version and expects VERSAO_OK, sends
						// EXECUTE_COMMAND and expects COMANDO_ACEITO, and finally sends
						// "jobName||command". A reply that starts with "Error - " becomes the
						// job's error.
						clientSocket = new Socket(strNodeServer, intNodePort);

						if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
							clientSocket.setKeepAlive(true);
						}

						out = new PrintWriter(clientSocket.getOutputStream(), true);
						in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
						// Text reads and object reads share the socket's input. The
						// ObjectInputStream constructor reads the serialization header at once, so
						// it blocks until the agent has sent it.
						ois = openAgentObjectStream(clientSocket.getInputStream());

						fromServer = in.readLine(); /*
		             * INICIO
		             */
						logger.info("Connection established...");

						/*
						 * Envia a versao do cliente
						 */
						fromUser = JiangConstants.strVersion;
						logger.info("Client: " + fromUser);
						out.println(fromUser);

						fromServer = (String) ois.readObject();
						logger.info("Server: " + fromServer);


						/*
						 * VERIFICA A VERSAO DO JETL
						 */
						if(fromServer.equals("VERSAO_OK")) {

							fromUser = "EXECUTE_COMMAND";
							logger.info("Client: " + fromUser);
							out.println(fromUser);

							fromServer = (String) ois.readObject();
							logger.info("Server: " + fromServer);


							if(fromServer.equals("COMANDO_ACEITO")){

								fromUser = strJobName + "||" + cmdline[2];
								logger.info("Client: " + fromUser);
								out.println(fromUser);

								//wait for return
								fromServer = (String) ois.readObject();
								logger.info("Server: " + fromServer);

								if(fromServer != null && fromServer.startsWith("Error - ")) {
									Exception ex = new Exception(fromServer.replace("Error - ", ""));
									throw ex;
								}

							}

						}else {
							/*
							 * Versao nao aceita, mensagem com solicitacao para atualizar
							 */
							String[] arrFromServer = fromServer.split("\\|\\|");
							// Rejected version: the reply is split on "||" and its second field
							// goes into the map's message entry. No exception is raised, so the
							// run goes on and completes. A reply without "||" throws
							// ArrayIndexOutOfBoundsException into execute's catch.
							mapConnection.put("message","A vers\u00e3o " + fromUser + " n\u00e3o e v\u00e1lida. Favor migrar para a vers\u00e3o " + arrFromServer[1] + ".");
						}

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);
						ois.close();
						in.close();
						out.close();
					}

					jsch = null;
				}

				// Stops the watchdog before leaving the remote path; ThrManagerTimeout.interrupt
				// only sets the thread's stop flag.
				if(intJobTimeoutMinutes > 0) {
					thrManagerTimeout.interrupt();
				}

			}else {

				// Runs the executor for the job type, and each case copies whichever counters that
				// executor reports. A type that is not listed runs nothing and ends with the plain
				// "Finished." status.
				logger.info("Starting command...");

				//runs the job according to its type
				switch (strJobType) {
				case "ETL":
					cn = new JiangETLPrincipal();
					cn.setParameter(pSeq, strCommand, mapConnection, strJobName, intJobTimeoutMinutes ,intJobTimeoutIdleMinutes ,strParm1,strParm2,strParm3,strParm4,strParm5,strParm6,strParm7,strParm8, logger);
					cn.execute();
					contador = cn.getDestinyCount();
					contadorErro = cn.getErrorCount();
					contadorOrigem = cn.getSourceCount();
					contadorExcluidos = cn.getExclusionCount();
					break;
				// SQL, GOOGLE ANALYTICS, TWITTER, SHAREPOINT, LOADER, SHELL and SPARK report a
				// single processed total, which is used as both the destination and the source
				// count.
				case "SQL":
					cnSQL = new JiangETLSQL(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6, strParm7, strParm8, logger, intJobTimeoutMinutes);
					cnSQL.execute();
					contador = cnSQL.getTotalRegistrosProcessados();
					contadorOrigem = cnSQL.getTotalRegistrosProcessados();
					contadorExcluidos = cnSQL.getTotalRegistrosExcluidos();
					break;
				// EXPORT reports no error or exclusion counts, so both are set to 0 explicitly.
				case "EXPORT":
					cnExport = new JiangETLExportFile(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4,strParm5,strParm6,strParm7,strParm8, pSeq, strUserName, logger);
					cnExport.execute();
					contador = cnExport.getDestinyCount();
					contadorErro = 0L;
					contadorOrigem = cnExport.getSourceCount();
					contadorExcluidos = 0L;
					break;
				case "TRANSMISSAO":
					cnTransmissao = new JiangETLTransmission(strCommand, strJobName, mapConnection, strParm1, strParm2, strParm3, strParm4,strParm5,
							strParm6, strParm7, strParm8, pSeq, strUserName, logger);
					cnTransmissao.execute();
					break;
				case "EMAIL":
					cnMail = new JiangETLMail(strCommand, mapConnection, strJobName, strDataReferencia, strParm1, strParm2, strParm3, strParm4,strParm5,
							strParm6, strParm7, strParm8, logger);
					cnMail.execute();
					contador = cnMail.getDestinyCount();
					contadorErro = cnMail.getErrorCount();
					contadorOrigem = cnMail.getSourceCount();
					contadorExcluidos = cnMail.getExclusionCount();
					break;
				case "SMS":
					cnSMS = new JiangETLSMS(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnSMS.execute();
					break;
				case "REBUILD_INDEX":
					cnRebuildIndex = new JiangETLRebuildIndex(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5
							,strParm6 ,strParm7, strParm8, logger);
					cnRebuildIndex.execute();
					break;
				case "TABLEAU":
					cnTableau = new JiangETLTableau(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnTableau.execute();
					break;
				case "GOOGLE ANALYTICS":
					cnGoogleAnalytics = new JiangETLGoogleAnalytics(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnGoogleAnalytics.execute();
					contador = cnGoogleAnalytics.getTotalRegistrosProcessados();
					contadorOrigem = cnGoogleAnalytics.getTotalRegistrosProcessados();
					contadorExcluidos = cnGoogleAnalytics.getTotalRegistrosExcluidos();
					break;
				case "TWITTER":
					cnTwitter = new JiangETLTwitter(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnTwitter.execute();
					contador = cnTwitter.getTotalRegistrosProcessados();
					contadorOrigem = cnTwitter.getTotalRegistrosProcessados();
					contadorExcluidos = cnTwitter.getTotalRegistrosExcluidos();
					break;
				case "SHAREPOINT":
					cnSharePoint = new JiangETLSharePoint(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnSharePoint.execute();
					contador = cnSharePoint.getTotalRegistrosProcessados();
					contadorOrigem = cnSharePoint.getTotalRegistrosProcessados();
					contadorExcluidos = cnSharePoint.getTotalRegistrosExcluidos();
					break;
				case "CLEANUP":
					cnCleanup = new JiangETLCleanup(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, pSeq, strUserName, strDataReferencia, logger);
					cnCleanup.execute();
					break;
				case "LOADER":
					cnLoader = new JiangETLSQLLoader(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							, strParm7, strParm8, pSeq, strUserName, logger);
					cnLoader.execute();
					contador = cnLoader.getTotalRegistrosProcessados();
					contadorOrigem = cnLoader.getTotalRegistrosProcessados();
					contadorExcluidos = cnLoader.getTotalRegistrosExcluidos();
					break;
				case "SHELL":
					cnShell = new JiangETLShell(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4
							, strParm5, strParm6, strParm7, strParm8, logger);
					cnShell.execute();
					contador = cnShell.getTotalRegistrosProcessados();
					contadorOrigem = cnShell.getTotalRegistrosProcessados();
					contadorExcluidos = cnShell.getTotalRegistrosExcluidos();
					break;
				case "SQOOP":
					cnSqoop = new JiangETLSqoop(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4
							, strParm5, strParm6, strParm7, strParm8, logger);
					cnSqoop.execute();
					break;
				case "WEBSERVICE":
					cnWebservice = new JiangETLWebservice(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4
							, strParm5, strParm6, strParm7, strParm8, logger);
					cnWebservice.execute();
					break;
				case "WHATSAPP":
					cnWhatsApp = new JiangETLWhatsApp(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnWhatsApp.execute();
					break;
				case "SPARK":
					cnSpark = new JiangETLSpark(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							, strParm7, strParm8, logger);
					cnSpark.execute();
					contador = cnSpark.getTotalRegistrosProcessados();
					contadorOrigem = cnSpark.getTotalRegistrosProcessados();
					contadorExcluidos = cnSpark.getTotalRegistrosExcluidos();
					break;
				case "BROWSER":
					cnBrowser = new JiangETLBrowser(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							, strParm7, strParm8, pSeq, logger);
					cnBrowser.execute();
					break;
				case "MSTEAMS":
					cnMSTeams = new JiangETLMSTeams(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger);
					cnMSTeams.execute();
					break;
				case "ALERT":
					cnAlert = new JiangETLAlert(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, logger, strDataReferencia, qtdRetriesExec);
					cnAlert.execute();
					break;
				case "DEPLOY":
					cnDeploy = new JiangETLDeploy(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, pSeq, strUserName, logger, intJobTimeoutMinutes);
					cnDeploy.execute();
					break;
				case "OS_COMMAND":
					cnOSCommand = new JiangETLOSCommand(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, pSeq, strUserName, logger, intJobTimeoutMinutes);
					cnOSCommand.execute();
					break;
				case "REST_API":
					cnRestAPI = new JiangETLRestAPI(strCommand, mapConnection, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, pSeq, strUserName, logger, intJobTimeoutMinutes);
					cnRestAPI.execute();
					break;
				case "GIT":
					cnGit = new JiangETLGit(strCommand, mapConnection, intConnectionId, strJobName, strParm1, strParm2, strParm3, strParm4, strParm5, strParm6
							,strParm7, strParm8, pSeq, strUserName, logger, intJobTimeoutMinutes);
					cnGit.execute();
					break;
				}

				// Stops the watchdog. Because its interrupt only sets a flag, the thread ends
				// after its current one-second sleep.
				if(intJobTimeoutMinutes > 0) {
					try {
						thrManagerTimeout.interrupt();
					}catch(Exception ignored) {

					}
				}

				logger.debug("[" + strJobName + "][execute] Registering the end of the execution.");
				// End-of-run status 3 from 2. The record-count types also write their counts. When
				// errors occurred, the message reports them too: 100 processed with 3 errors gives
				// "Finished. 100 records were processed and 3 errors occured."
				if(strJobType.equals("ETL") || strJobType.equals("LOADER") || strJobType.equals("GOOGLE ANALYTICS") || strJobType.equals("SHAREPOINT") || strJobType.equals("EXPORT")) {

					if(contadorErro > 0) {
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished. " + String.valueOf(contador) + " records were processed and " + String.valueOf(contadorErro) + " errors occured.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos);
					}else {
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished. " + String.valueOf(contador) + " records were processed.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos);
					}

				}else if(strJobType.equals("SQL") || strJobType.equals("SHELL") || strJobType.equals("SPARK")) {

					// Here -1 means the executor had no count. If either the source or the
					// exclusion count is known, each remaining -1 becomes 0 and the counts are
					// written; source -1 with 5 excluded writes source 0 and 5 excluded. If both
					// are -1, only the message is written.
					if((contadorOrigem > -1) || (contadorExcluidos > -1)) {
						if(contadorExcluidos == -1) contadorExcluidos = 0;
						if(contadorOrigem == -1) contadorOrigem = 0;
						if(contador == -1) contador = 0;
						atualizaStatusJobBD(3,2, (strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								: (strFgAtv.equals("N") ? "Not executed because it is disabled."
										:"Finished. " + String.valueOf(contador) + " records were processed.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos);
					}else {
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished.")), mapConnection, strFlgManual, strDataReferencia);
					}

				}else if(strJobType.equals("EMAIL")) {

					// EMAIL messages depend on the counts: errors first, then sent e-mails,
					// otherwise the plain finish message without counts.
					if(contadorErro > 0) {
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished. " + String.valueOf(contador) + " email(s) were sent and " + String.valueOf(contadorErro) + " errors occured.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos);
					}else if(contador > 0){
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished. " + String.valueOf(contador) + " email(s) were sent.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos);
					}else {
						atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
								:(strFgAtv.equals("N") ? "Not executed because it is disabled."
										: "Finished.")), mapConnection, strFlgManual, strDataReferencia);
					}

				}else {

					atualizaStatusJobBD(3,2,(strFlgConditionFree.equals("S") ?  "Finished (Free Condition)."
							:(strFgAtv.equals("N") ? "Not executed because it is disabled."
									: "Finished.")), mapConnection, strFlgManual, strDataReferencia);

				}
				logger.debug("[" + strJobName + "][execute] Registered the end of the execution.");
			}

			// closeJobLogger has no body, so only the reference is dropped here.
			closeJobLogger();
			logger = null;

			blnExecutionOK = true;

		}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError e ) {

			// Catches exceptions and the listed errors alike. The session and socket are released
			// and the watchdog is stopped before any status is written.
			if(session != null) {
				session.disconnect();
				session = null;
			}
			if(clientSocket != null) {
				try {
					clientSocket.close();
				}catch(IOException ignored) {}
			}

			if(intJobTimeoutMinutes > 0) {
				try {
					thrManagerTimeout.interrupt();
				}catch(Exception ignored) {

				}
			}

			blnExecutionOK = false;

			// Automatic failure: the full stack trace is logged, followed by at most 11 chained
			// SQLExceptions reached through getNextException.
			if(!blnInterrupcaoManual) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				logger.warn("[" + strJobName + "][execute] Error (1) - " + errors.toString());

				try {
					if(e instanceof SQLException){
						SQLException innerException = ((SQLException)e).getNextException();
						int countInnerError = 0;
						while ((innerException != null) && (countInnerError <= 10)){
							errors = new StringWriter();
							innerException.printStackTrace(new PrintWriter(errors));
							logger.warn("[" + strJobName + "][execute] Error (1) - " + errors.toString());
							innerException = innerException.getNextException();
							++countInnerError;
						}
					}
				}catch(Exception exInnerException) {
					logger.error("Error - cannot get Inner Exception - " + exInnerException.toString());
				}

				// The failure counts as one more retry made. Either branch then writes status 2
				// with "Error - " and the message, or the exception text when the message is null.
				// The update SQL keeps an error message that is already on the row.
				qtdRetriesExec = qtdRetriesExec + 1;

				try {
					logger.debug("[" + strJobName + "][execute] Registering the error of the execution.");
					if(qtdRetriesExec > qtdRetries) {
						atualizaStatusJobBD(2,2,"Error - " + (e.getMessage() == null ? e.toString() : e.getMessage()), mapConnection, strFlgManual, strDataReferencia);
					}else {
						atualizaStatusJobBD(2,2,"Error - " + (e.getMessage() == null ? e.toString() : e.getMessage()), mapConnection, strFlgManual, strDataReferencia);
					}
					logger.debug("[" + strJobName + "][execute] Registered the error of the execution.");
				}catch(Exception ex) {
					logger.error("[" + strJobName + "][execute] Error (2) - " + ex.toString());
				}

				// Asks the executor for this job type to stop. A null executor's
				// NullPointerException is ignored and other failures are only logged. For the
				// "JETL" user, the ETL and SQL stops receive true.
				try {
					if(strJobType.equals("ETL")) {
						if(!strUserName.equals("JETL")) {
							cn.stopETLPrincipal(false);
						}else {
							cn.stopETLPrincipal(true);
						}
					}else if(strJobType.equals("SQL")) {
						if(!strUserName.equals("JETL")) {
							cnSQL.stopETLSQL(false);
						}else {
							cnSQL.stopETLSQL(true);
						}
					}else if(strJobType.equals("EXPORT")) {
						cnExport.stopETLExport();
					}else if(strJobType.equals("TRANSMISSAO")) {
						cnTransmissao.stopTransmission();
					}else if(strJobType.equals("LOADER")){
						cnLoader.stopSQLLoader();
					}else if(strJobType.equals("SHELL")){
						cnShell.stopShell();
					}else if(strJobType.equals("TABLEAU")){
						cnTableau.stopTableau();
					}else if(strJobType.equals("GOOGLE ANALYTICS")){
						cnGoogleAnalytics.stopGoogleAnalytics();
					}else if(strJobType.equals("TWITTER")){
						cnTwitter.stopTwitter();
					}else if(strJobType.equals("SHAREPOINT")){
						cnSharePoint.stopSharePoint();
					}else if(strJobType.equals("CLEANUP")){
						cnCleanup.stopCleanup(false);
					}else if(strJobType.equals("SQOOP")){
						cnSqoop.stopSqoop();
					}else if(strJobType.equals("WEBSERVICE")){
						cnWebservice.stopWebservice();
					}else if(strJobType.equals("WHATSAPP")){
					}else if(strJobType.equals("SPARK")){
						cnSpark.stopSpark();
					}else if(strJobType.equals("BROWSER")){
						cnBrowser.stopBrowser();
					}else if(strJobType.equals("MSTEAMS")){
					}else if(strJobType.equals("ALERT")){
					}else if(strJobType.equals("DEPLOY")){
						cnDeploy.stopDeploy();
					}else if(strJobType.equals("OS_COMMAND")) {
						cnOSCommand.stopOSCommand();
					}else if(strJobType.equals("REST_API")) {
						cnRestAPI.stopRestAPI();
					}else if(strJobType.equals("GIT")) {
						cnGit.stopGit();
					}
				}catch(NullPointerException e1) {
					//Ignore
				}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex){
					logger.warn("[" + strJobName + "][execute] Error - " + ex.toString());
				}

			}else {
				// Manual interruption: only the status is written, and atualizaStatusJobBD
				// replaces this text with the manual-interruption message.
				try {
					atualizaStatusJobBD(2,2,"Error - " + e.getMessage(), mapConnection, strFlgManual, strDataReferencia);
				}catch(Exception ex) {
					logger.error("[" + strJobName + "][execute] Error (Manual Interruption Log) - " + ex.toString());
				}
			}

			// Runs the stop chain a second time for both manual and automatic failures; here the
			// CLEANUP stop also receives true for the "JETL" user.
			try {
				//try to stop all possible operations on this job
				if(strJobType.equals("ETL")) {
					if(!strUserName.equals("JETL")) {
						cn.stopETLPrincipal(false);
					}else {
						cn.stopETLPrincipal(true);
					}
				}else if(strJobType.equals("SQL")) {
					if(!strUserName.equals("JETL")) {
						cnSQL.stopETLSQL(false);
					}else {
						cnSQL.stopETLSQL(true);
					}
				}else if(strJobType.equals("EXPORT")) {
					cnExport.stopETLExport();
				}else if(strJobType.equals("TRANSMISSAO")) {
					cnTransmissao.stopTransmission();
				}else if(strJobType.equals("LOADER")){
					cnLoader.stopSQLLoader();
				}else if(strJobType.equals("SHELL")){
					cnShell.stopShell();
				}else if(strJobType.equals("TABLEAU")){
					cnTableau.stopTableau();
				}else if(strJobType.equals("GOOGLE ANALYTICS")){
					cnGoogleAnalytics.stopGoogleAnalytics();
				}else if(strJobType.equals("TWITTER")){
					cnTwitter.stopTwitter();
				}else if(strJobType.equals("SHAREPOINT")){
					cnSharePoint.stopSharePoint();
				}else if(strJobType.equals("CLEANUP")){
					if(!strUserName.equals("JETL")) {
						cnCleanup.stopCleanup(false);
					}else {
						cnCleanup.stopCleanup(true);
					}
				}else if(strJobType.equals("SQOOP")){
					cnSqoop.stopSqoop();
				}else if(strJobType.equals("WEBSERVICE")){
					cnWebservice.stopWebservice();
				}else if(strJobType.equals("WHATSAPP")){
				}else if(strJobType.equals("SPARK")){
					cnSpark.stopSpark();
				}else if(strJobType.equals("BROWSER")){
					cnBrowser.stopBrowser();
				}else if(strJobType.equals("MSTEAMS")){
				}else if(strJobType.equals("ALERT")){
				}else if(strJobType.equals("DEPLOY")){
					cnDeploy.stopDeploy();
				}else if(strJobType.equals("OS_COMMAND")) {
					cnOSCommand.stopOSCommand();
				}else if(strJobType.equals("REST_API")) {
					cnRestAPI.stopRestAPI();
				}else if(strJobType.equals("GIT")) {
					cnGit.stopGit();
				}
			}catch(NullPointerException e1) {}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex){
				logger.warn("[" + strJobName + "][execute] Error (Retry) " + ex.toString());
			}

			closeJobLogger();
			logger = null;

			// Only the exception text is carried by the JobExecutionException; for automatic
			// failures the stack trace was logged above.
			JobExecutionException ex = new JobExecutionException(e.toString());
			throw ex;
		}

		return blnExecutionOK;

	}

	/**
	 * Status write without counts: it delegates with zero source, processed and excluded counts.
	 */
	public void atualizaStatusJobBD(int statusAtual, int statusAnterior, String strMensagem, HashMap<String,String> mapConnectionLogDb, String strFlgManual, String strDataReferencia) throws Exception{
		atualizaStatusJobBD(statusAtual,statusAnterior,strMensagem,mapConnectionLogDb,strFlgManual,0L,0L,strDataReferencia,0L);
	}

	/**
	 * Writes a status change for this job. While the driver reports error code 12516 it retries
	 * after 6-second pauses, up to 100 attempts in all, after which it returns without raising.
	 * Other SQLExceptions are rethrown and other exceptions leave at once. Status 2 with previous
	 * status 0 inserts a new log row; every other pair updates this job's rows that still have the
	 * previous status.
	 */
	public void atualizaStatusJobBD(int statusAtual, int statusAnterior, String strMensagem, HashMap<String,String> mapConnectionLogDb, String strFlgManual, long contadorOrigem, long contadorProcessados, String strDataReferencia, long contadorExcluidos) throws Exception{

		int intRetryCount = 0;
		while((intRetryCount>=0) && (intRetryCount<=99)) {

			// Each attempt gets a fresh JiangUtils and connection, and try-with-resources closes
			// the connection even when a statement fails.
			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());
			try(Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE)){
				connSQL.setAutoCommit(false);

				if(statusAtual == 2 && statusAnterior == 0) {

					// Deactivates the job's earlier active log rows and commits that change on its
					// own, before the insert.
					String strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE JOB_ID = '" + intJobId + "' AND FG_ATV = 'S'";
					Statement stmt2 = connSQL.createStatement();

					stmt2.executeUpdate(strSQL);
					connSQL.commit();
					stmt2.close();stmt2 = null;

					strSQL = "INSERT INTO JETL_E_JOB_LOG (JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";

					// Inserts the new active row and asks the driver for the generated PSEQ, which
					// becomes pSeq. The message written here is the fixed "Executando...", not
					// strMensagem.
					PreparedStatement pstmt = connSQL.prepareStatement(strSQL, new String[] { "PSEQ" });
					pstmt.setInt(1, intJobId);
					pstmt.setInt(2, statusAtual);
					pstmt.setString(3,"Executando...");
					pstmt.setString(4,strUserName);
					pstmt.setTimestamp(5, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setString(6,strUserName);
					pstmt.setTimestamp(7, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setString(8, strFlgManual);
					// Only this branch parses strDataReferencia, and the time fields are zeroed so
					// REFERENCE_DATE stores midnight. Callers that pass "" therefore rely on the
					// update branch, as interruptOpt does.
					java.sql.Timestamp tsReferenceDate = new java.sql.Timestamp(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
					tsReferenceDate.setMinutes(0);
					tsReferenceDate.setHours(0);
					tsReferenceDate.setSeconds(0);
					tsReferenceDate.setNanos(0);
					pstmt.setTimestamp(9, tsReferenceDate);
					pstmt.setString(10, "S");
					pstmt.setString(11, strFlgDependency);
					pstmt.setInt(12, intUpdateSchedule);
					pstmt.setInt(13, intDependencyKeep);
					pstmt.execute();

					ResultSet rs = pstmt.getGeneratedKeys();
					rs.next();
					pSeq = rs.getInt(1);
					connSQL.commit();
					pstmt.close(); 
					intJobStatus = 2;

					// Clears pending-dependency rows in which this job is the waiting job,
					// committed separately.
					strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = ?";
					pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setInt(1, intJobId);

					pstmt.executeUpdate();
					connSQL.commit();
					pstmt.close();pstmt = null;

				}else {

					this.statusAtual = statusAtual;

					//Try to avoid duplicate error message

					String strSQL = "UPDATE JETL_E_JOB_LOG SET "
							+ "STATUS = ?, "
							+ "MESSAGE = (CASE WHEN STATUS = 2 AND (MESSAGE LIKE '%Error%' OR MESSAGE LIKE '%Exception%') THEN MESSAGE WHEN STATUS = 3 AND MESSAGE NOT LIKE 'Running...' THEN MESSAGE ELSE ? END), "
							+ "MODIFIED_BY = ?, "
							+ "SOURCE_COUNT = ?, "
							+ "DESTINY_COUNT = ?, "
							+ "EXCLUSION_COUNT = ?, "
							+ "HOSTNAME = ?, "
							+ "PID = ?, "
							+ "EXECUTION_START = (CASE WHEN ? = 2 AND EXECUTION_START IS NULL THEN ? ELSE EXECUTION_START END) "
							+ "WHERE JOB_ID = ? "
							+ "AND STATUS = ?";

					// MESSAGE keeps its value when STATUS is 2 and the message mentions Error or
					// Exception, or when STATUS is 3 and the message is anything but 'Running...';
					// otherwise it takes the new text. EXECUTION_START is filled once, on the
					// first write of status 2. Rows are chosen by JOB_ID and the previous STATUS,
					// not by PSEQ, so a row that has already left that status is not changed.
					PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setInt(1, statusAtual);

					// The manual-interruption text wins over strMensagem. Otherwise the message is
					// cut to its first 4000 characters, and null stays null.
					pstmt.setString(2,blnInterrupcaoManual ? "Error - Manual Interruption (" + strUserName + ")." : ((strMensagem == null || strMensagem.length() <= 4000) ? strMensagem : strMensagem.substring(0, 4000)));

					pstmt.setString(3, blnInterrupcaoManual ? strUserName : JiangETLMultiServer.strUserName);
					pstmt.setLong(4, contadorOrigem);
					pstmt.setLong(5, contadorProcessados);
					pstmt.setLong(6, contadorExcluidos);
					pstmt.setString(7,launcherJETL.getCurrentHostname());
					pstmt.setString(8,String.valueOf(launcherJETL.getPID()));
					pstmt.setInt(9, statusAtual);
					pstmt.setTimestamp(10, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setInt(11, intJobId);
					pstmt.setInt(12, statusAnterior);
					pstmt.execute();

					connSQL.commit();
					pstmt.close();
					intJobStatus = statusAtual;

					//registra as dependencias pendentes
					if(strFlgManual.equals("N") || strFlgDependency.equals("S")) {
						// Pending dependencies are registered for scheduled runs (FLG_MANUAL "N")
						// and for manual runs flagged to trigger dependencies.
						atualizaDependenciaJobBD();
					}

					//check if refresh job is running
					while(JiangETLCronTrigger.blnInRefresh) {
						// Blocks while JiangETLCronTrigger.blnInRefresh is set, checking every
						// 50001 ms, so a status write can wait until a refresh finishes.
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(50001);
					}

				}

				intRetryCount = -1;


			} catch (SQLException ex) {
				//Try again
				logger.info("Error - " + ex.toString());
				// Only error code 12516 is retried; the counter caps the loop at 100 attempts.
				if(ex.getErrorCode() == 12516) {
					++intRetryCount;
					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(6000);
				}else {
					intRetryCount = -1;
					throw ex;
				}
			}

		}

	}

	/**
	 * Writes a Yarn error line into the run's log message and sets the row's STATUS to 2 by PSEQ.
	 * The text after the first "  -  " is kept, then cut to start at a known Spark analysis
	 * exception or HDFS quota message. For example, "x  -  org.apache.spark.sql.AnalysisException:
	 * no table" is stored as "Error - org.apache.spark.sql.AnalysisException: no table". SQL
	 * errors are only logged.
	 */
	public void updateMessageErrorYarn(String strMensagem) throws Exception{

		//REMOVE PREFIX
		if(strMensagem.indexOf("  -  ") > -1) {
			strMensagem = strMensagem.substring((strMensagem.indexOf("  -  ") + 5)).trim();
		}

		//CUT BEGIN EXCEPTION
		if(strMensagem.indexOf("pyspark.sql.utils.AnalysisException") > -1) {
			strMensagem = strMensagem.substring(strMensagem.indexOf("pyspark.sql.utils.AnalysisException")).trim();
		}

		//CUT BEGIN EXCEPTION
		if(strMensagem.indexOf("org.apache.spark.sql.AnalysisException") > -1) {
			strMensagem = strMensagem.substring(strMensagem.indexOf("org.apache.spark.sql.AnalysisException")).trim();
		}

		//Hadoop HDFS erro
		if(strMensagem.indexOf("The DiskSpace quota of") > -1) {
			if(strMensagem.indexOf(" is exceeded") > -1) {
				strMensagem = strMensagem.substring(strMensagem.indexOf("The DiskSpace quota of")).trim();
			}
		}

		strMensagem = "Error - " + strMensagem;

		logger.info("Update status with Yarn message...:" + strMensagem);

		//inicializa a instancia de JiangUtils
		jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

		// JiangUtils is built from the static map, while the connection is requested with this
		// runner's mapConnection.
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);

			String strSQL = "UPDATE JETL_E_JOB_LOG SET MESSAGE = ?, STATUS = 2 WHERE PSEQ = ?";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setString(1,strMensagem);
			pstmt.setInt(2, pSeq);
			pstmt.execute();

			connSQL.commit(); 
			pstmt.close();

		} catch (SQLException ex) {
			logger.error("Error - " + ex.toString());
		}

	}


	/**
	 * Copies the counter fields into the log row for pSeq, but only when some count is positive
	 * and the row is in status 2 or 3; SQL errors are only logged.
	 */
	public void updateCountRecordsYarn() throws Exception{

		if(contador > 0 || contadorExcluidos > 0) {

			logger.info("Update statistics with Yarn logs...:");

			//inicializa a instancia de JiangUtils
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

			try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);){
				connSQL.setAutoCommit(false);

				String strSQL = "SELECT STATUS, MESSAGE FROM JETL_E_JOB_LOG WHERE PSEQ = '" + pSeq + "' AND STATUS IN ('2','3') ";
				Statement stmt2 = connSQL.createStatement();
				ResultSet rsTmp = stmt2.executeQuery(strSQL);
				boolean blnCanUpdateStatistics = false;
				if(rsTmp.next() ) {
					blnCanUpdateStatistics = true;
				}
				rsTmp.close();
				stmt2.close();stmt2 = null;

				if(blnCanUpdateStatistics) {
					strSQL = "UPDATE JETL_E_JOB_LOG SET SOURCE_COUNT = ?, DESTINY_COUNT = ?, EXCLUSION_COUNT = ? WHERE PSEQ = ?";

					PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setLong(1,contadorOrigem);
					pstmt.setLong(2,contador);
					pstmt.setLong(3,contadorExcluidos);
					pstmt.setInt(4,pSeq);
					pstmt.execute();

					connSQL.commit();
					pstmt.close();
				}

			} catch (SQLException ex) {
				logger.error("Error - " + ex.toString());
			}

		}
	}


	/**
	 * Registers a row in JETL_E_JOB_DEPENDENCY_PENDING for each active job that waits on this job
	 * reaching statusAtual, unless an identical row already exists. When job 10 reaches status 3
	 * and active job 20 depends on job 10 with status 3, the row (20, 10, 3) is inserted once;
	 * later calls find it and add nothing.
	 */
	public void atualizaDependenciaJobBD() throws Exception{

		jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);

			//Get pending dependencies to update
			String strSQL = "SELECT A.JOB_ID, A.JOB_ID_DEPENDENCY, A.STATUS, A.CONDITION_TYPE " +
					"FROM JETL_L_JOB_DEPENDENCY A " +
					"INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID " +
					"WHERE A.JOB_ID_DEPENDENCY = '" + intJobId + "' AND A.STATUS = '" + statusAtual + "'" +
					" AND B.FG_ATV = 'S'";
			Statement stmt2 = connSQL.createStatement();
			ResultSet rs2 = stmt2.executeQuery(strSQL);

			Statement stmt3 = null;
			ResultSet rs3 = null;
			PreparedStatement pstmt = null;

			// Each insert commits on its own, so a failure partway through leaves the pending rows
			// inserted earlier in place.
			while(rs2.next()) {

				strSQL = "SELECT JOB_ID, JOB_ID_DEPENDENCY FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" + rs2.getString("JOB_ID") + "' AND JOB_ID_DEPENDENCY = '" + intJobId + "' AND STATUS = '" + statusAtual + "'";
				stmt3 = connSQL.createStatement();
				rs3 = stmt3.executeQuery(strSQL);
				if(!rs3.next()) {
					//Insert Pendency
					strSQL = "INSERT INTO JETL_E_JOB_DEPENDENCY_PENDING (JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, STATUS, CONDITION_TYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

					pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setInt(1,rs2.getInt("JOB_ID"));
					pstmt.setInt(2, intJobId);
					pstmt.setTimestamp(3,new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setString(4,JiangETLMultiServer.strUserName);
					pstmt.setTimestamp(5,new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setString(6, JiangETLMultiServer.strUserName);
					pstmt.setInt(7, statusAtual);
					pstmt.setString(8, rs2.getString("CONDITION_TYPE"));

					pstmt.execute();
					connSQL.commit();
					pstmt.close();pstmt = null;
				}
				rs3.close();rs3 = null;
				stmt3.close();stmt3 = null;

			}
			rs2.close();rs2 = null;
			stmt2.close();stmt2=null;

		}


	}

	/**
	 * Manual interruption with no cause; interruptOpt does the work and ends the process.
	 */
	public void interrupt() throws UnableToInterruptJobException {

		interruptOpt(true,null);

	}

	/**
	 * Stops the running executor from a helper thread, waits about six seconds at most, writes the
	 * final status and then calls System.exit(1). A manual stop gives status 4. Otherwise, when
	 * retries are used up (qtdRetriesExec > qtdRetries), it gives 6 if an error was expected and 4
	 * if not, and 5 in every other case. With qtdRetries 2 and qtdRetriesExec 1, status 5 is
	 * written with the cause's message or "Error - Execution Time Limit."
	 */
	public void interruptOpt(boolean _blnInterrupcaoManual, Exception _ex) throws UnableToInterruptJobException {

		logger.info("[" + strJobName + "][interrupt] Trying interrupt the job " + strJobName + "...");

		blnInterrupcaoManual = _blnInterrupcaoManual;

		// The stop chain runs on its own thread, so a stop call that blocks only delays the status
		// write by the bounded wait below. Unlike execute's chains, it also covers REBUILD_INDEX.
		Thread t = new Thread() {
			public void run() {
				try {

					if(strJobType.equals("ETL")) {
						if(!strUserName.equals("JETL")) {
							cn.stopETLPrincipal(false);
						}else {
							cn.stopETLPrincipal(true);
						}
					}else if(strJobType.equals("SQL")) {
						if(!strUserName.equals("JETL")) {
							cnSQL.stopETLSQL(false);
						}else {
							cnSQL.stopETLSQL(true);
						}
					}else if(strJobType.equals("EXPORT")) {
						cnExport.stopETLExport();
					}else if(strJobType.equals("TRANSMISSAO")) {
						cnTransmissao.stopTransmission();
					}else if(strJobType.equals("LOADER")){
						cnLoader.stopSQLLoader();
					}else if(strJobType.equals("SHELL")){
						cnShell.stopShell();
					}else if(strJobType.equals("REBUILD_INDEX")){
						if(!strUserName.equals("JETL")) {
							cnRebuildIndex.stopETLRebuildIndex(false);
						}else {
							cnRebuildIndex.stopETLRebuildIndex(true);
						}
					}else if(strJobType.equals("TABLEAU")){
						cnTableau.stopTableau();
					}else if(strJobType.equals("GOOGLE ANALYTICS")){
						cnGoogleAnalytics.stopGoogleAnalytics();
					}else if(strJobType.equals("TWITTER")){
						cnTwitter.stopTwitter();
					}else if(strJobType.equals("SHAREPOINT")){
						cnSharePoint.stopSharePoint();
					}else if(strJobType.equals("CLEANUP")){
						if(!strUserName.equals("JETL")) {
							cnCleanup.stopCleanup(false);
						}else {
							cnCleanup.stopCleanup(true);
						}
					}else if(strJobType.equals("SQOOP")){
						cnSqoop.stopSqoop();
					}else if(strJobType.equals("WEBSERVICE")){
						cnWebservice.stopWebservice();
					}else if(strJobType.equals("WHATSAPP")){
					}else if(strJobType.equals("SPARK")){
						cnSpark.stopSpark();
					}else if(strJobType.equals("BROWSER")){
						cnBrowser.stopBrowser();
					}else if(strJobType.equals("MSTEAMS")){
					}else if(strJobType.equals("ALERT")){
					}else if(strJobType.equals("DEPLOY")){
						cnDeploy.stopDeploy();
					}else if(strJobType.equals("OS_COMMAND")) {
						cnOSCommand.stopOSCommand();
					}else if(strJobType.equals("REST_API")) {
						cnRestAPI.stopRestAPI();
					}else if(strJobType.equals("GIT")) {
						cnGit.stopGit();
					}
				}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex){
					logger.warn(ex.toString());
				}
			};
		};
		t.start();

		int countRetry = 0;
		try{
			// Polls once a second while the thread is alive: countRetry from 0 to 5 allows at most
			// six one-second waits.
			while((countRetry <= 5) && (t.isAlive())){
				++countRetry;
				SleepUtils sleepUtils = new SleepUtils();
				sleepUtils.sleep(1000);
			}
		}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex){
			logger.warn(ex.toString());
		}

		logger.info("[" + strJobName + "][interrupt] The job " + strJobName + " was interrupted !");

		try {

			// The date argument is "". These status pairs take the update branch of
			// atualizaStatusJobBD, which does not parse the date.
			if(blnInterrupcaoManual) {
				atualizaStatusJobBD(4,2,"Error - Manual Interruption (" + strUserName + ").", mapConnection, strFlgManual, "");
			}else {

				if(qtdRetriesExec > qtdRetries && (strFlgErrorExpected != null && strFlgErrorExpected.equals("S"))) {
					atualizaStatusJobBD(6,2, (_ex != null ? _ex.getMessage() : "Error - Execution Time Limit."), mapConnection, strFlgManual, "");
				}else if(qtdRetriesExec > qtdRetries) {
					atualizaStatusJobBD(4,2, (_ex != null ? _ex.getMessage() : "Error - Execution Time Limit."), mapConnection, strFlgManual, "");
				}else {
					atualizaStatusJobBD(5,2, (_ex != null ? _ex.getMessage() : "Error - Execution Time Limit."), mapConnection, strFlgManual,"");
				}
			}

		}catch(UnableToInterruptJobException ex) {
			logger.error("[" + strJobName + "][interrupt] Error - " + ex.toString());
			// Rethrowing here leaves before System.exit. A NullPointerException is ignored and
			// other failures are only logged, after which the process exits.
			throw ex;
		}catch(NullPointerException e1) {
			//Ignore
		}catch (Exception ex) {
			logger.error("[" + strJobName + "][interrupt] Error - " + ex.toString());
		}

		System.exit(1);

	}

	/**
	 * Kills a node run in two passes, each sending "kill -9 <pid>" over the node's connection
	 * type. The first pass uses a PID scraped from this run's detail log; the second uses the PID
	 * stored in the log row. An exec-channel error or an agent error reply throws out of the
	 * method before the second pass.
	 */
	public void interruptJobNode(String strParentPID) throws Exception{

		jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

		//Get old PID
		logger.info("Getting logging detail... " + String.valueOf(pSeq));
		logger.info("Getting logging detail... " + JiangETLMultiServer.strHomeDir);
		String[] arrLogDetail = jUtils.buscarLogDetalhado(JiangETLMultiServer.strHomeDir, String.valueOf(pSeq)).split("\\R");
		String strLineLogDetail;
		String strPIDNode = "";
		boolean blnNodePID = false;
		// Only PID lines after the first "Connection to Node - " line count, and the PID is the
		// text after "JETL Server PID - " (18 characters). The scan stops at the first PID that
		// differs from strParentPID; if every PID equals it, the last one found is kept.
		for(String logLines : arrLogDetail) {
			strLineLogDetail = logLines;
			if(strLineLogDetail.indexOf("Connection to Node - ") > -1){
				blnNodePID = true;
			}

			if(blnNodePID && strLineLogDetail.indexOf("JETL Server PID - ") > -1){
				strPIDNode = strLineLogDetail.substring(strLineLogDetail.indexOf("JETL Server PID - ") + 18);
			}

			if(strPIDNode != null && !strPIDNode.equals("") && !strPIDNode.equals(strParentPID)){
				break;
			}

		}

		//STOP RUNNING PROCESS
		if(strPIDNode != null && !strPIDNode.equals("")){

			String strCommandNodeTmp = "kill -9 " + strPIDNode;

			if(logger != null){
				logger.info("Interrupt Node PID - " + strPIDNode);
			}else{
				System.out.println("Interrupt Node PID - " + strPIDNode);
			}

			if(logger != null){
				logger.info("[interrupt] " + strCommandNodeTmp);
			}else{
				System.out.println("[interrupt] " + strCommandNodeTmp);
			}

			//criar uma conexao nova configurada na hora.
			logger.info("Connection to Node - " + strNodeName);
			// Uses the same connection-string parsing and SSH setup as execute, but with a
			// keep-alive limit of 100 probes.
			HashMap<String,String> mapConnectionNodeTmp = jUtils.getConnectionMap(intNodeConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

			if(intNodeConnectionId != 0) {

				String strNodeServer = mapConnectionNodeTmp.get("string-conexao");
				String strNodeParameter = "";
				if(strNodeServer.indexOf("#") > -1) {
					strNodeParameter = strNodeServer.split("#")[1];
					strNodeServer = strNodeServer.split("#")[0];
				}
				int intNodePort = 4448;
				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {
					intNodePort = 22;
				}
				String[] arrNodeParts = strNodeServer.split(":");
				if(arrNodeParts.length == 2) {
					strNodeServer = arrNodeParts[0];
					intNodePort = Integer.parseInt(arrNodeParts[1]);
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					jsch = new JSch();
					Hashtable<String, String> config = new Hashtable<String, String>();
					config.put("StrictHostKeyChecking", "no");
					config.put("PreferredAuthentications", "password");
					config.put("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("kex", JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
					JSch.setConfig(config);

					session = jsch.getSession(mapConnectionNodeTmp.get("usuario"), strNodeServer, intNodePort);
					session.setConfig("StrictHostKeyChecking", "no");
					session.setPassword(mapConnectionNodeTmp.get("senha"));
					// The same additions are applied to this session as well, on top of the static
					// defaults set just above.
					session.setConfig("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("kex",JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
					if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
						session.setServerAliveCountMax(100);
						session.setServerAliveInterval(1000);
					}

					session.connect();
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					if(mapConnectionNodeTmp.get("tipo-conexao").equals("SSH WINDOWS")) {

						ChannelExec channel = (ChannelExec)session.openChannel("exec");
						channel.setCommand(strCommandNodeTmp);
						channel.setInputStream(null);
						channel.setErrStream(null);
						channel.setPty(true);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						byte[] tmp=new byte[1024];
						String line;
						while(true){
							while(in.available()>0){
								int i=in.read(tmp, 0, 1024);
								if(i<0)
									break;

								line = new String(tmp, 0, i);
								logger.info("SSH Output: " + line);

								if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}

								//detect YARN error
								if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}

							}


							// A positive exit status disconnects and throws, which ends
							// interruptJobNode before the second pass.
							if(channel.isClosed()){
								if(channel.getExitStatus() > 0) {
									channel.disconnect();session.disconnect();session = null;
									Exception ex = new Exception("Process finished with errors !!!");
									throw ex;
								}
								channel.disconnect();channel = null;
								session.disconnect();session = null;
								break;

							}
							sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);
						}

					}else {

						ChannelShell channel = (ChannelShell)session.openChannel("shell");
						channel.setEnv("LANG", "en_US.ISO-8859-1");
						PrintStream commander = new PrintStream(channel.getOutputStream(), false, "ISO-8859-1");
						channel.setOutputStream(System.out, true);
						channel.setInputStream(null);
						channel.setPtyType("vt102");
						channel.setPty(true);
						channel.setPtySize(10240, 20, 10240, 20);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						commander.println("cd " + strNodeHomeDir);
						commander.println(strCommandNodeTmp);
						commander.println("exit");
						commander.close();

						// Reads output as UTF-8. A line that ends in a blank is held and joined,
						// without the blank, to the next one: "abc " followed by "def" logs "abc"
						// and then "def", and leaves line holding abc, a line break and def. The
						// failure markers are checked against this accumulated line.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 1048576);
						boolean blnAppend = false;
						String line = "";
						String lineTmp;
						while ((lineTmp = reader.readLine()) != null){
							if(lineTmp.length() > 0) {
								//a line ending with a blank continues on the next line
								if(lineTmp.charAt(lineTmp.length()-1) == ' ') {
									if(!blnAppend) {
										line = JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}else{
										line = line + JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}
									blnAppend = true;
									continue;
								}
								if(!blnAppend) {
									line = JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + line);
								}else{
									logger.info("SSH Output: " + line);
									line = line + "\n" + JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(lineTmp));
								}
								blnAppend = false;
							}

							if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

							//detect YARN error
							if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

						}

						try{
							reader.close();
						}catch(Exception ignored) {}

						// In this first pass a positive exit status is only logged, so the second
						// pass still runs.
						if(channel.getExitStatus() > 0) {
							logger.info("Exit status -> " + channel.getExitStatus());
						}

						channel.disconnect();channel = null;
						session.disconnect();session = null;
					}

				}else {

					// Agent path: the same handshake as in execute, here sending "jobName||kill -9
					// <pid>".
					clientSocket = new Socket(strNodeServer, intNodePort);

					if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
						clientSocket.setKeepAlive(true);
					}

					out = new PrintWriter(clientSocket.getOutputStream(), true);
					in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
					ois = openAgentObjectStream(clientSocket.getInputStream());

					fromServer = in.readLine(); /*
		             * INICIO
		             */
					logger.info("Connection established...");

					/*
					 * Envia a versao do cliente
					 */
					fromUser = JiangConstants.strVersion;
					logger.info("Client: " + fromUser);
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info("Server: " + fromServer);


					/*
					 * VERIFICA A VERSAO DO JETL
					 */
					if(fromServer.equals("VERSAO_OK")) {

						fromUser = "EXECUTE_COMMAND";
						logger.info("Client: " + fromUser);
						out.println(fromUser);

						fromServer = (String) ois.readObject();
						logger.info("Server: " + fromServer);


						if(fromServer.equals("COMANDO_ACEITO")){

							fromUser = strJobName + "||" + strCommandNodeTmp;
							logger.info("Client: " + fromUser);
							out.println(fromUser);

							//wait for return
							fromServer = (String) ois.readObject();
							logger.info("Server: " + fromServer);

							if(fromServer != null && fromServer.startsWith("Error - ")) {
								Exception ex = new Exception(fromServer.replace("Error - ", ""));
								throw ex;
							}

						}

					}else {
						/*
						 * Versao nao aceita, mensagem com solicitacao para atualizar
						 */
						String[] arrFromServer = fromServer.split("\\|\\|");
						mapConnection.put("message","A vers\u00e3o " + fromUser + " n\u00e3o e v\u00e1lida. Favor migrar para a vers\u00e3o " + arrFromServer[1] + ".");
					}

					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(1000);
					ois.close();
					in.close();
					out.close();
				}

				jsch = null;
			}

		}


		//GET PID FROM REPOSITORY
		strPIDNode = "";
		// Second pass: reads the PID column of the log row, which atualizaStatusJobBD fills from
		// launcherJETL.getPID() on each update-branch write.
		try{

			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			try(Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE)){

				strSQL = "SELECT A.PSEQ, A.PID FROM JETL_E_JOB_LOG A WHERE A.PSEQ = ?";
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setInt(1, pSeq);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()){
					strPIDNode = rs.getString("PID");
				}
				rs.close();rs = null;
				pstmt.close();pstmt = null;
			}catch(Exception ex) {
				logger.error("[execute] Error - " + ex.toString());
			}


		}catch(Exception ex) {
			logger.error("[execute] Error - " + ex.toString());
		}

		if(strPIDNode != null && !strPIDNode.equals("")){

			String strCommandNodeTmp = "kill -9 " + strPIDNode;

			if(logger != null){
				logger.info("Interrupt Node PID - " + strPIDNode);
			}else{
				System.out.println("Interrupt Node PID - " + strPIDNode);
			}

			if(logger != null){
				logger.info("[interrupt] " + strCommandNodeTmp);
			}else{
				System.out.println("[interrupt] " + strCommandNodeTmp);
			}

			//criar uma conexao nova configurada na hora.
			logger.info("Connection to Node - " + strNodeName);
			// Sends the kill through the same connection steps as the first pass, except that here
			// a positive exit status from the shell channel also throws.
			HashMap<String,String> mapConnectionNodeTmp = jUtils.getConnectionMap(intNodeConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

			if(intNodeConnectionId != 0) {

				String strNodeServer = mapConnectionNodeTmp.get("string-conexao");
				String strNodeParameter = "";
				if(strNodeServer.indexOf("#") > -1) {
					strNodeParameter = strNodeServer.split("#")[1];
					strNodeServer = strNodeServer.split("#")[0];
				}
				int intNodePort = 4448;
				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {
					intNodePort = 22;
				}
				String[] arrNodeParts = strNodeServer.split(":");
				if(arrNodeParts.length == 2) {
					strNodeServer = arrNodeParts[0];
					intNodePort = Integer.parseInt(arrNodeParts[1]);
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					jsch = new JSch();
					Hashtable<String, String> config = new Hashtable<String, String>();
					config.put("StrictHostKeyChecking", "no");
					config.put("PreferredAuthentications", "password");
					config.put("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("kex", JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
					JSch.setConfig(config);

					session = jsch.getSession(mapConnectionNodeTmp.get("usuario"), strNodeServer, intNodePort);
					session.setConfig("StrictHostKeyChecking", "no");
					session.setPassword(mapConnectionNodeTmp.get("senha"));
					session.setConfig("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("kex",JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");

					if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
						session.setServerAliveCountMax(100);
						session.setServerAliveInterval(1000);
					}

					session.connect();
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					if(mapConnectionNodeTmp.get("tipo-conexao").equals("SSH WINDOWS")) {

						ChannelExec channel = (ChannelExec)session.openChannel("exec");
						channel.setCommand(strCommandNodeTmp);
						channel.setInputStream(null);
						channel.setErrStream(null);
						channel.setPty(true);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						byte[] tmp=new byte[1024];
						String line;
						while(true){
							while(in.available()>0){
								int i=in.read(tmp, 0, 1024);
								if(i<0)
									break;
								line = new String(tmp, 0, i);
								logger.info("SSH Output: " + line);

								if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}

								//detect YARN error
								if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
									Exception ex = new Exception(line);
									throw ex;
								}

							}

							if(channel.isClosed()){
								if(channel.getExitStatus() > 0) {
									channel.disconnect();session.disconnect();session = null;
									Exception ex = new Exception("Process finished with errors !!!");
									throw ex;
								}
								channel.disconnect();channel = null;
								session.disconnect();session = null;
								break;

							}
							sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);
						}

					}else {

						ChannelShell channel = (ChannelShell)session.openChannel("shell");
						channel.setEnv("LANG", "en_US.ISO-8859-1");
						PrintStream commander = new PrintStream(channel.getOutputStream(), false, "ISO-8859-1");
						channel.setOutputStream(System.out, true);
						channel.setInputStream(null);
						channel.setPtyType("vt102");
						channel.setPty(true);
						channel.setPtySize(10240, 20, 10240, 20);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						commander.println("cd " + strNodeHomeDir);
						commander.println(strCommandNodeTmp);
						commander.println("exit");
						commander.close();

						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 1048576);
						boolean blnAppend = false;
						String line = "";
						String lineTmp;
						while ((lineTmp = reader.readLine()) != null){
							if(lineTmp.length() > 0) {
								//a line ending with a blank continues on the next line
								if(lineTmp.charAt(lineTmp.length()-1) == ' ') {
									if(!blnAppend) {
										line = JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}else{
										line = line + JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}
									blnAppend = true;
									continue;
								}
								if(!blnAppend) {
									line = JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + line);
								}else{
									logger.info("SSH Output: " + line);
									line = line + "\n" + JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(lineTmp));
								}
								blnAppend = false;
							}

							if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

							//detect YARN error
							if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}
						}

						try{
							reader.close();
						}catch(Exception ignored) {}

						if(channel.getExitStatus() > 0) {
							logger.info("Exit status -> " + channel.getExitStatus());
							Exception ex = new Exception("Process finished with errors !!!");
							throw ex;
						}

						channel.disconnect();channel = null;
						session.disconnect();session = null;
					}

				}else {

					clientSocket = new Socket(strNodeServer, intNodePort);

					if(strNodeParameter.equals("SEND_KEEP_ALIVE")) {
						clientSocket.setKeepAlive(true);
					}

					out = new PrintWriter(clientSocket.getOutputStream(), true);
					in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
					ois = openAgentObjectStream(clientSocket.getInputStream());

					fromServer = in.readLine(); /*
		             * INICIO
		             */
					logger.info("Connection established...");

					/*
					 * Envia a versao do cliente
					 */
					fromUser = JiangConstants.strVersion;
					logger.info("Client: " + fromUser);
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info("Server: " + fromServer);


					/*
					 * VERIFICA A VERSAO DO JETL
					 */
					if(fromServer.equals("VERSAO_OK")) {

						fromUser = "EXECUTE_COMMAND";
						logger.info("Client: " + fromUser);
						out.println(fromUser);

						fromServer = (String) ois.readObject();
						logger.info("Server: " + fromServer);


						if(fromServer.equals("COMANDO_ACEITO")){

							fromUser = strJobName + "||" + strCommandNodeTmp;
							logger.info("Client: " + fromUser);
							out.println(fromUser);

							//wait for return
							fromServer = (String) ois.readObject();
							logger.info("Server: " + fromServer);

							if(fromServer != null && fromServer.startsWith("Error - ")) {
								Exception ex = new Exception(fromServer.replace("Error - ", ""));
								throw ex;
							}

						}

					}else {
						/*
						 * Versao nao aceita, mensagem com solicitacao para atualizar
						 */
						String[] arrFromServer = fromServer.split("\\|\\|");
						mapConnection.put("message","A vers\u00e3o " + fromUser + " n\u00e3o e v\u00e1lida. Favor migrar para a vers\u00e3o " + arrFromServer[1] + ".");
					}

					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(1000);
					ois.close();
					in.close();
					out.close();
				}

				jsch = null;
			}

		}

	}

	/**
	 * Computes a placeholder date. The braces are stripped; part 0 is the output pattern, part 1
	 * the unit and part 2 the signed amount added to the reference date. An optional part 3 moves
	 * the result to the month's first or last day. A known unit with a missing or non-numeric
	 * amount throws into execute's catch.
	 */
	public String getDateParm(String strParm, String strDataReferencia){
		//{dd/MM/yyyy#MM#0#PRIMEIRO_DIA}
		// [0] - P ==> DT PARAMETROS
		// [1] - DD|MM|YY|HH ==> SERA SOMADO O TEMPO INFORMADO
		// [2] - 0 a n DIAS|MESES|ANOS DE INTERVALO
		// [3] - PRIMEIRO_DIA|ULTIMO_DIA ==> SE O DIA

		strParm = strParm.replace("{", "");
		strParm = strParm.replace("}", "");

		logger.debug("[" + strJobName + "][getDateParm] Parameter - " + strParm);
		logger.debug("[" + strJobName + "][getDateParm] Reference Date - " + strDataReferencia);

		String[] arrParmValues = strParm.split("#");
		SimpleDateFormat sdf = new SimpleDateFormat(arrParmValues[0]);
		Calendar cal = Calendar.getInstance();

		//Use reference date
		strDataReferencia = strDataReferencia + "_" + new SimpleDateFormat("HHmmss").format(cal.getTime());
		// Appends the current clock time to the reference day, so an HH offset counts from the
		// present time of day on that date. If parsing fails, the calendar stays at the current
		// moment.
		try {
			cal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy_HHmmss").parse(strDataReferencia).getTime());
		}catch(ParseException ex) {
			logger.debug("[" + strJobName + "][getDateParm] Error - " + ex.toString());
		}


		// Units are DD for days, MM for months, YY or YYYY for years and HH for hours; any other
		// unit adds nothing. "{yyyyMMdd#DD#-1}" on a reference date that is the 10th of a month
		// yields the 9th.
		if(arrParmValues[1].equals("DD")) {
			cal.add(Calendar.DAY_OF_MONTH,Integer.parseInt(arrParmValues[2]));
		}else if(arrParmValues[1].equals("MM")) {
			cal.add(Calendar.MONTH,Integer.parseInt(arrParmValues[2]));
		}else if((arrParmValues[1].equals("YY") || arrParmValues[1].equals("YYYY"))) {
			cal.add(Calendar.YEAR,Integer.parseInt(arrParmValues[2]));
		}else if(arrParmValues[1].equals("HH")) {
			cal.add(Calendar.HOUR,Integer.parseInt(arrParmValues[2]));
		}

		logger.debug("[" + strJobName + "][getDateParm] PARM - DATE 1 - " + sdf.format(cal.getTime()));

		// Part 3 accepts the Portuguese names, with or without the accent, or the English ones;
		// any other value keeps the day.
		if(arrParmValues.length == 4) {
			if(arrParmValues[3].equals("PRIMEIRO_DIA") || arrParmValues[3].equals("FIRST_DAY")) {
				cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			}else if(
					arrParmValues[3].equals("ULTIMO_DIA") || arrParmValues[3].equals("\u00daLTIMO_DIA") || arrParmValues[3].equals("LAST_DAY")
					) {
				cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		}

		//Format
		String strDateFormatted = sdf.format(cal.getTime());

		//Yearly exception
		//week year (YYYY) differs from the calendar year
		try {
			// In SimpleDateFormat, "YYYY" is the week year, which near New Year can differ from
			// the calendar year, for example on a late-December day that belongs to the next
			// year's first week. When they differ, YYYY in the pattern is replaced by the calendar
			// year's digits, which the formatter prints as literal text.
			if(arrParmValues[0].indexOf("YYYY") > -1) {
				if(cal.getWeekYear() != cal.get(Calendar.YEAR)) {
					sdf = new SimpleDateFormat(arrParmValues[0].replace("YYYY", String.valueOf(cal.get(Calendar.YEAR))));
					strDateFormatted = sdf.format(cal.getTime());
				}
			}
		}catch(Exception ex) {
			logger.error(ex.toString());
		}



		logger.debug("[getDateParm] PARM - DATE - " + strDateFormatted);

		return strDateFormatted;

	}

	public int getJobStatus() {
		return intJobStatus;
	}

	/**
	 * Loads the job definition for intJobId. strJobType and strJobName are cleared first, so a
	 * failed load or a missing row leaves them empty while the other fields keep their previous
	 * values. The node join uses the local node when the job has none; if several nodes are
	 * flagged local, only the first row read is used.
	 */
	public void loadJobMetaData() throws Exception{

		strJobType = "";
		strJobName = "";

		jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE)){

			connSQL.setAutoCommit(false);

			strSQL = "SELECT A.JOB_ID, A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.PARM1, A.PARM2, A.PARM3, A.PARM4, A.PARM5, A.PARM6, A.PARM7, A.PARM8, A.FG_ATV, IFNULL(A.PRIORITY,99) PRIORITY, "
					+ "IFNULL(A.FLG_ERROR_EXPECTED,'N') FLG_ERROR_EXPECTED, IFNULL(D.SHDESC,'LOCALHOST') NODE_NAME, IFNULL(D.NODE_ID,0) NODE_ID, IFNULL(D.FLG_LOCAL,'Y') NODE_FLG_LOCAL, IFNULL(D.CONNECTION_ID,0) NODE_CONNECTION_ID, IFNULL(D.HOME_DIR,'') NODE_HOME_DIR "
					+ "FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
					+ "LEFT OUTER JOIN JETL_R_NODE D ON ((A.NODE_ID IS NULL AND D.FLG_LOCAL = 'Y') OR (A.NODE_ID IS NOT NULL AND A.NODE_ID = D.NODE_ID)) "
					+ "WHERE A.JOB_ID = ?";
			pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, intJobId);
			ResultSet rsConexao = pstmt.executeQuery();
			if(rsConexao.next()){
				strJobName = rsConexao.getString("JOB_NAME");
				intJobTimeoutMinutes = rsConexao.getInt("JOB_TIMEOUT_MINUTES");
				intJobTimeoutIdleMinutes = rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES");
				strJobType = rsConexao.getString("JOB_TYPE");
				strCommand = rsConexao.getString("COMMAND");
				qtdRetries = rsConexao.getInt("RETRY_ATTEMPTS");
				retryInterval = rsConexao.getInt("RETRY_INTERVAL_MINUTES");
				intConnectionId = rsConexao.getInt("CONNECTION_ID");
				strParm1 = rsConexao.getString("PARM1");
				strParm2 = rsConexao.getString("PARM2");
				strParm3 = rsConexao.getString("PARM3");
				strParm4 = rsConexao.getString("PARM4");
				strParm5 = rsConexao.getString("PARM5");
				strParm6 = rsConexao.getString("PARM6");
				strParm7 = rsConexao.getString("PARM7");
				strParm8 = rsConexao.getString("PARM8");
				strFgAtv = rsConexao.getString("FG_ATV");
				intPriority = (rsConexao.getInt("PRIORITY") == 0 ? 99 : rsConexao.getInt("PRIORITY"));
				strFlgErrorExpected = rsConexao.getString("FLG_ERROR_EXPECTED");
				strNodeName = rsConexao.getString("NODE_NAME");
				intNodeId = rsConexao.getInt("NODE_ID");
				strNodeFlgLocal =  rsConexao.getString("NODE_FLG_LOCAL");
				intNodeConnectionId =  rsConexao.getInt("NODE_CONNECTION_ID");
				strNodeHomeDir =  rsConexao.getString("NODE_HOME_DIR");
			}
			rsConexao.close();rsConexao = null;
			pstmt.close();pstmt = null;
		}
	}

	/**
	 * Returns strJVMSettings when it is set. Otherwise it maps the job type to a JETL_U_CONFIG key
	 * (TRANSMISSAO uses JOB_TRANSMISSION_VM_ARGS, and unknown types use JOB_DEFAULT_VM_ARGS) and
	 * returns that row's VALUE, or "" when there is no row. The value read is not stored in
	 * strJVMSettings, so each call queries again.
	 */
	public String loadJobJVMArgs(String _strJobType) throws Exception{

		if(strJVMSettings != null && !strJVMSettings.equals("")) {
			return strJVMSettings;
		}else {
			String strJVMArgs = "";
			String strDefaultVMArgs = "";

			//Load config
			if(_strJobType.equals("ETL")) {
				strDefaultVMArgs = "JOB_ETL_VM_ARGS";
			}else if(_strJobType.equals("SQL")) {
				strDefaultVMArgs = "JOB_SQL_VM_ARGS";
			}else if(_strJobType.equals("EXPORT")) {
				strDefaultVMArgs = "JOB_EXPORT_VM_ARGS";
			}else if(_strJobType.equals("TRANSMISSAO")) {
				strDefaultVMArgs = "JOB_TRANSMISSION_VM_ARGS";
			}else if(_strJobType.equals("EMAIL")) {
				strDefaultVMArgs = "JOB_EMAIL_VM_ARGS";
			}else if(_strJobType.equals("SMS")) {
				strDefaultVMArgs = "JOB_SMS_VM_ARGS";
			}else if(_strJobType.equals("REBUILD_INDEX")) {
				strDefaultVMArgs = "JOB_REBUILD_INDEX_VM_ARGS";
			}else if(_strJobType.equals("TABLEAU")) {
				strDefaultVMArgs = "JOB_TABLEAU_VM_ARGS";
			}else if(_strJobType.equals("GOOGLE ANALYTICS")) {
				strDefaultVMArgs = "JOB_GOOGLE_ANALYTICS_VM_ARGS";
			}else if(_strJobType.equals("TWITTER")) {
				strDefaultVMArgs = "JOB_TWITTER_VM_ARGS";
			}else if(_strJobType.equals("SHAREPOINT")) {
				strDefaultVMArgs = "JOB_SHAREPOINT_VM_ARGS";
			}else if(_strJobType.equals("CLEANUP")) {
				strDefaultVMArgs = "JOB_CLEANUP_VM_ARGS";
			}else if(_strJobType.equals("LOADER")) {
				strDefaultVMArgs = "JOB_LOADER_VM_ARGS";
			}else if(_strJobType.equals("SHELL")) {
				strDefaultVMArgs = "JOB_SHELL_VM_ARGS";
			}else if(_strJobType.equals("SQOOP")) {
				strDefaultVMArgs = "JOB_SQOOP_VM_ARGS";
			}else if(_strJobType.equals("WEBSERVICE")) {
				strDefaultVMArgs = "JOB_WEBSERVICE_VM_ARGS";
			}else if(_strJobType.equals("WHATSAPP")) {
				strDefaultVMArgs = "JOB_WHATSAPP_VM_ARGS";
			}else if(_strJobType.equals("SPARK")) {
				strDefaultVMArgs = "JOB_SPARK_VM_ARGS";
			}else if(_strJobType.equals("BROWSER")) {
				strDefaultVMArgs = "JOB_BROWSER_VM_ARGS";
			}else if(_strJobType.equals("MSTEAMS")) {
				strDefaultVMArgs = "JOB_MSTEAMS_VM_ARGS";
			}else if(_strJobType.equals("ALERT")) {
				strDefaultVMArgs = "JOB_ALERT_VM_ARGS";
			}else if(_strJobType.equals("DEPLOY")) {
				strDefaultVMArgs = "JOB_DEPLOY_VM_ARGS";
			}else if(_strJobType.equals("OS_COMMAND")) {
				strDefaultVMArgs = "JOB_OS_COMMAND_VM_ARGS";
			}else if(_strJobType.equals("REST_API")) {
				strDefaultVMArgs = "JOB_REST_API_VM_ARGS";
			}else if(_strJobType.equals("GIT")) {
				strDefaultVMArgs = "JOB_GIT_VM_ARGS";
			}else {
				strDefaultVMArgs = "JOB_DEFAULT_VM_ARGS";
			}

			//Load config
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
				connSQL.setAutoCommit(false);
				strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
				pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setString(1, strDefaultVMArgs);
				ResultSet rsConexao = pstmt.executeQuery();
				if(rsConexao.next()){
					strJVMArgs = rsConexao.getString("VALUE");

				}
				rsConexao.close();rsConexao = null;
				pstmt.close();pstmt = null;
			}
			return strJVMArgs;

		}

	}

	/**
	 * Counts active jobs whose type is not CHECK and returns the count as text, or "" when the
	 * query fails. The WHERE test on B.SHDESC also drops jobs without a type row, because a
	 * comparison with NULL is not true.
	 */
	public String getJobActiveCount() {
		String strJobActiveCount = "";

		try{
			try(Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
				connSQLJobActiveCount.setAutoCommit(false);
				Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
				String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";
				ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
				if(rsConexaoJobActiveCount.next()){
					strJobActiveCount = rsConexaoJobActiveCount.getString("QTD");
				}
				getLicenseManagerMaxAllowed();
			}
		} catch (Exception ex) {
			logger.error("[getJobActiveCount] Error - " + ex.toString());
		}

		return strJobActiveCount;

	}

	/**
	 * Sums the allowances of every license whose decrypted key has three "||" fields and an
	 * unexpired yyyy-MM-dd date in field 1; field 2 is the allowance. Licenses of 30 and 20 give
	 * 50, and an expired one adds nothing. A parse error ends the scan with the sum so far, and a
	 * total of 0 becomes 50.
	 */
	public int getLicenseManagerMaxAllowed() {

		int intAmountJobs = 0;

		try{
			try(Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
				connSQLJobActiveCount.setAutoCommit(false);
				Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
				String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_LICENSE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN ORDER BY A.LICENSE_ID DESC";
				ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);

				String strLinceseKeyTmp = "";
				String strLicenseKeyDecripted = "";
				String[] arrLicenseKeyDecripted = null;
				while(rsConexaoJobActiveCount.next()){
					strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");

					if(strLinceseKeyTmp != null && !strLinceseKeyTmp.equals("")) {

						try {
							strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
						}catch(Exception ex) {
							logger.error("Error - " + JiangUtilsV2.messageFormat("71.16"));
						}
						arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");

						if(arrLicenseKeyDecripted.length == 3) {

							long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();

							//Valid
							if(longExpireDate >= System.currentTimeMillis()) {
								intAmountJobs = intAmountJobs + Integer.parseInt(arrLicenseKeyDecripted[2]);
							}

						}


					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}

		intAmountJobs = (intAmountJobs == 0 ? 50 : intAmountJobs);

		return intAmountJobs;

	}

	/**
	 * Collects Yarn application IDs from this run's detail log and asks JiangUtils to stop each
	 * one; a failure on one ID is logged and the next ID is tried. If no watchdog exists, it
	 * starts a two-minute Yarn-mode watchdog, which exits the JVM with status 0 when the time is
	 * up.
	 */
	public void stopYarnProcess() {

		//Limit 2 min
		try {

			if(thrManagerTimeout == null) {
				thrManagerTimeout = new ThrManagerTimeout(2, true);
				thrManagerTimeout.start();
			}

			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			//Get Yarn applications from the job log
			logger.info("Getting logging detail... " + String.valueOf(pSeq));
			logger.info("Getting logging detail... " + JiangETLMultiServer.strHomeDir);
			String[] arrLogDetail = jUtils.buscarLogDetalhado(JiangETLMultiServer.strHomeDir, String.valueOf(pSeq)).split("\\R");
			String strLineLogDetail;
			for(String logLines : arrLogDetail) {
				strLineLogDetail = logLines;
				// The log has two forms: the ID follows "Submitted application -> " (25
				// characters) or "Submitted application " (22). A line ending "Yarn - Submitted
				// application -> application_1_2" gives application_1_2.
				if(strLineLogDetail.indexOf("Yarn - Submitted application -> application_") > -1){
					String strApplicationId = strLineLogDetail.substring(strLineLogDetail.indexOf("Submitted application") + 25, strLineLogDetail.length());
					if(!lstYarnApplications.contains(strApplicationId)) {
						lstYarnApplications.add(strApplicationId);
					}
				}else if(strLineLogDetail.indexOf("Submitted application application_") > -1){
					String strApplicationId = strLineLogDetail.substring(strLineLogDetail.indexOf("Submitted application") + 22, strLineLogDetail.length());
					if(!lstYarnApplications.contains(strApplicationId)) {
						lstYarnApplications.add(strApplicationId);
					}
				}
			}

		}catch(Exception ex){
			logger.error("Error [thrInput] - " + ex.toString());
		}

		if(lstYarnApplications.size() > 0) {
			//Loop list of Yarn applications
			for (String strApplicationId : lstYarnApplications) {
				try {
					jUtils.stopYarnProcess(intJobId, strJobType, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, strApplicationId, logger);
				}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
					if(logger != null) {
						logger.error("[stopYarnProcess] Error - " + ex.toString());
					}else {
						System.out.println("[stopYarnProcess] Error - " + ex.toString());
					}
				}
			}
		}

	}

	/**
	 * Reads the Yarn logs of each application found in the detail log and copies their counts into
	 * the counter fields. Each application overwrites the previous one's counts, so the last one
	 * read wins. Positive counts are then written to the log row, and the watchdog is stopped.
	 */
	public void showYarnProcessLogs() {
		try {

			if(thrManagerTimeout == null) {
				thrManagerTimeout = new ThrManagerTimeout(2, true);
				thrManagerTimeout.start();
			}

			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			//Get Yarn applications from the job log
			logger.info("Getting logging detail... " + String.valueOf(pSeq));
			logger.info("Getting logging detail... " + JiangETLMultiServer.strHomeDir);
			String[] arrLogDetail = jUtils.buscarLogDetalhado(JiangETLMultiServer.strHomeDir, String.valueOf(pSeq)).split("\\R");
			String strLineLogDetail;
			for(String logLines : arrLogDetail) {
				strLineLogDetail = logLines;
				if(strLineLogDetail.indexOf("Yarn - Submitted application -> application_") > -1){
					String strApplicationId = strLineLogDetail.substring(strLineLogDetail.indexOf("Submitted application") + 25, strLineLogDetail.length());
					if(!lstYarnApplications.contains(strApplicationId)) {
						lstYarnApplications.add(strApplicationId);
					}
				}else if(strLineLogDetail.indexOf("Submitted application application_") > -1){
					String strApplicationId = strLineLogDetail.substring(strLineLogDetail.indexOf("Submitted application") + 22, strLineLogDetail.length());
					if(!lstYarnApplications.contains(strApplicationId)) {
						lstYarnApplications.add(strApplicationId);
					}
				}
			}

			if(lstYarnApplications.size() > 0) {
				//Loop list of Yarn applications
				for (String strApplicationId : lstYarnApplications) {
					try {
						HashMap<String,String> lstRecordsProcessed = getYarnProcessLogs(intJobId, strJobType, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, strApplicationId);
						// A "-1" from getYarnProcessLogs means that marker never appeared, and it
						// is stored as -1.
						contador = Integer.parseInt(lstRecordsProcessed.get("intTotalRecords"));
						contadorOrigem =  Integer.parseInt(lstRecordsProcessed.get("intTotalRecords"));
						contadorExcluidos = Integer.parseInt(lstRecordsProcessed.get("intExclusionCount"));
					}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
						logger.error("[showYarnProcessLogs] Error - " + ex.toString());
					}
				}

				//Update statistics
				try {
					if(contador > 0 || contadorExcluidos > 0) {
						updateCountRecordsYarn();
					}
				}catch(Exception ex) {
					logger.warn(ex.toString());
				}

			}

			try {
				logger.info("After collect yarn... interrupt thrManagerTimeout");
				thrManagerTimeout.interrupt();
			}catch(Exception ignored) {}

			logger.info("finished");

		}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex){
			logger.error("Error [thrInput] - " + ex.toString());
		}
	}

	/**
	 * Same scrape for Tableau jobs: the ID is the rest of the line after "Tableau Job ID: " (16
	 * characters), and each listed ID is passed to JiangUtils to stop.
	 */
	public void stopTableauProcess() {
		try {

			if(thrManagerTimeout == null) {
				thrManagerTimeout = new ThrManagerTimeout(2, true);
				thrManagerTimeout.start();
			}

			jUtils = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			//Get Tableau jobs from the job log
			logger.info("Getting logging detail... " + String.valueOf(pSeq));
			logger.info("Getting logging detail... " + JiangETLMultiServer.strHomeDir);
			String[] arrLogDetail = jUtils.buscarLogDetalhado(JiangETLMultiServer.strHomeDir, String.valueOf(pSeq)).split("\\R");
			String strLineLogDetail;
			for(String logLines : arrLogDetail) {
				strLineLogDetail = logLines;
				if(strLineLogDetail.indexOf("Tableau Job ID: ") > -1){
					String strTableauJobId = strLineLogDetail.substring((strLineLogDetail.indexOf("Tableau Job ID: ") + 16), strLineLogDetail.length());
					if(!lstTableauJobs.contains(strTableauJobId)) {
						lstTableauJobs.add(strTableauJobId);
					}
				}
			}

		}catch(Exception ex){
			logger.error("Error [thrInput] - " + ex.toString());
		}

		if(lstTableauJobs.size() > 0) {
			//Loop list of Tableau jobs
			for (String strTableauJobId : lstTableauJobs) {
				try {
					jUtils.stopTableauProcess(intJobId, strJobType, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, strTableauJobId, logger);
				}catch(Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
					if(logger != null) {
						logger.error("[stopYarnProcess] Error - " + ex.toString());
					}else {
						System.out.println("[stopYarnProcess] Error - " + ex.toString());
					}
				}
			}
		}

	}

	/**
	 * Watchdog that checks once a second. When the whole elapsed minutes reach timeoutMinutes,
	 * Yarn mode disconnects the shared channel and session and exits with status 0, while job mode
	 * calls interruptOpt with an "Execution Time Limit" cause. A limit of 0 never fires. With a
	 * 5-minute limit, 299 s elapsed gives 4 and the thread keeps waiting; 300 s gives 5 and it
	 * fires.
	 */
	private class ThrManagerTimeout extends Thread{
		/**
		 * Stop flag. The overridden interrupt() only sets it, so the thread ends after its current
		 * sleep rather than being woken.
		 */
		boolean blnInterruptThrManagerTimeout = false;
		public long startTime = 0;
		public int timeoutMinutes = 0;
		public long endTime = 0;
		public long elapsed = 0;
		public boolean blnYarnTimeout = false;

		public ThrManagerTimeout(int _timeoutMinutes, boolean _blnYarnTimeout) {
			startTime = System.currentTimeMillis();
			timeoutMinutes = _timeoutMinutes;
			blnYarnTimeout = _blnYarnTimeout;
		}

		public void run(){

			try{
				logger.info("[" + strJobName + "] - startTime - " + String.valueOf(startTime));
				logger.info("[" + strJobName + "] - JobTimeoutMinutes - " + String.valueOf(timeoutMinutes));

				while(!blnInterruptThrManagerTimeout){

					if(timeoutMinutes != 0){
						endTime = System.currentTimeMillis();
						elapsed = (endTime - startTime);

						if((elapsed/60000) >= timeoutMinutes){

							if(blnYarnTimeout) {
								logger.info("[showYarnLogs] - Execution Time Limit (Yarn) - " + JiangUtilsV2.formatDuration(elapsed));

								try {
									if(channel != null) {
										channel.disconnect();
									}
									channel = null;
								}catch(Exception ex){
									if(logger != null){
										logger.error("[getYarnProcessLogs] Error - " + ex.toString());
									}
								}

								try {
									if(session != null) {
										session.disconnect();
									}
									session = null;
								}catch(Exception ex){
									if(logger != null){
										logger.error("[showYarnProcessLogs] Error - " + ex.toString());
									}
								}

								blnInterruptThrManagerTimeout = true;

								System.exit(0);

								try {
									this.finalize();
								} catch (Throwable e) {
									e.printStackTrace();
								}

							}else {
								logger.info("[" + strJobName + "] - Execution Time Limit - " + JiangUtilsV2.formatDuration(elapsed));
								Exception ex = new Exception("Execution Time Limit - " + JiangUtilsV2.formatDuration(elapsed));
								interruptOpt(false, ex);
								blnInterruptThrManagerTimeout = true;

								try {
									this.finalize();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}

						}
					}

					sleep(1000L);
				}

				logger.debug("[" + strJobName + "] Finish thread timeout. ");

			}catch(Exception ex) {
				// An unexpected error in the loop also interrupts the job, unless the thread has
				// already begun stopping it.
				logger.error("[" + strJobName + "] Error - " + ex.toString());
				try{
					if(!blnInterruptThrManagerTimeout){
						interruptOpt(false,new Exception("Error [thrManagerTimeout]: " + ex.toString()));
					}
				}catch(Exception ignored) {}
			}catch(OutOfMemoryError ex){
				logger.error("[" + strJobName + "] Error - " + ex.toString());
				try{
					if(!blnInterruptThrManagerTimeout){
						interruptOpt(false,new Exception("Error [thrManagerTimeout]: " + ex.toString()));
					}
				}catch(Exception ignored) {}
			}

		}

		public void interrupt(){
			this.blnInterruptThrManagerTimeout = true;
		}
	}//end ThrManagerTimeout class


	/**
	 * Ignores pSeq and returns the launcher's shared logger.
	 */
	public Logger inicializeJobLogger(String pSeq) {

		return launcherJETL.getLogger();

	}

	/**
	 * Has no body; execute calls it just before dropping its logger reference.
	 */
	public void closeJobLogger() {
	}

	//the agent replies with plain strings only
	private ObjectInputStream openAgentObjectStream(InputStream is) throws IOException {
		// Replies are read through an ObjectInputStream whose class lookup accepts only
		// java.lang.String and refuses every proxy class. A reply of any other type makes
		// readObject throw InvalidClassException, which propagates to the caller.
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if(!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in agent response");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in agent response");
			}
		};
	}


	/**
	 * Runs "yarn logs -applicationId" on the job's cluster connection and returns intTotalRecords,
	 * intExclusionCount and Error. The connection comes from the SPARK or SQOOP definition named
	 * by the job's COMMAND. For any other type no query text is built, so no connection id is
	 * found, nothing is fetched and both counts stay -1.
	 */
	public HashMap<String,String> getYarnProcessLogs(int intJobIdTmp, String strJobTypeTmp, HashMap<String,String> mapConnection, String strHomeDir, String strApplicationId) throws Exception{

		HashMap<String,String> lstRecordsProcessed = new HashMap<String,String>();

		int intExclusionCount = -1;
		int intTotalRecords = -1;

		int intConnectionIdTmp = 0;
		String strErrorException = "";

		try {
			JiangUtils jUtilsYarn = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, launcherJETL.getHomeDir());

			try(Connection connSQL = jUtilsYarn.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);){
				connSQL.setAutoCommit(false);

				String strSQL = null;

				if(strJobTypeTmp.equals("SPARK")){
					strSQL = "SELECT B.CONNECTION_ID FROM JETL_T_JOB A " +
							"INNER JOIN JETL_T_SPARK B ON A.COMMAND = B.SPARK_ID " +
							"WHERE A.JOB_ID = '" + intJobIdTmp + "' ";

				}else if(strJobTypeTmp.equals("SQOOP")){

					strSQL = "SELECT B.DESTINY_CONNECTION_ID CONNECTION_ID FROM JETL_T_JOB A " +
							"INNER JOIN JETL_T_SQOOP B ON A.COMMAND = B.SQOOP_ID " +
							"WHERE A.JOB_ID = '" + intJobIdTmp + "' ";

				}

				Statement stmt2 = connSQL.createStatement();
				ResultSet rs2 = stmt2.executeQuery(strSQL);
				while(rs2.next()) {
					intConnectionIdTmp = rs2.getInt("CONNECTION_ID");
				}
				rs2.close();rs2 = null;
				stmt2.close();stmt2=null;

			} catch (Exception ex) {
				logger.info("[getYarnProcessLogs] Error - " + ex.toString());
			}

			String strCommand = "yarn logs -applicationId " + strApplicationId;

			logger.info("[getYarnProcessLogs] - Getting ssh connection");
			HashMap<String,String> mapConnectionNodeTmp = jUtils.getConnectionMap(intConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
			logger.info("Loaded metadata from connection - " + intConnectionIdTmp);
			if(intConnectionIdTmp != 0) {

				String strYarnServer = mapConnectionNodeTmp.get("string-conexao");
				String strYarnParameter = "";
				if(strYarnServer.indexOf("#") > -1) {
					strYarnParameter = strYarnServer.split("#")[1];
					strYarnServer = strYarnServer.split("#")[0];
				}
				int intYarnPort = 4448;
				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {
					intYarnPort = 22;
				}
				String[] arrNodeParts = strYarnServer.split(":");
				if(arrNodeParts.length == 2) {
					strYarnServer = arrNodeParts[0];
					intYarnPort = Integer.parseInt(arrNodeParts[1]);
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					jsch = new JSch();
					Hashtable<String, String> config = new Hashtable<String, String>();
					config.put("StrictHostKeyChecking", "no");
					config.put("PreferredAuthentications", "password");
					config.put("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					config.put("kex", JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
					JSch.setConfig(config);

					session = jsch.getSession(mapConnectionNodeTmp.get("usuario"), strYarnServer, intYarnPort);
					// Sets a two-minute socket timeout for this session.
					session.setTimeout(120000);
					session.setConfig("StrictHostKeyChecking", "no");
					session.setPassword(mapConnectionNodeTmp.get("senha"));
					session.setConfig("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
					session.setConfig("kex",JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
					if(strYarnParameter.equals("SEND_KEEP_ALIVE")) {
						session.setServerAliveCountMax(500);
						session.setServerAliveInterval(1000);
					}

					session.connect();
				}

				if(!mapConnectionNodeTmp.get("tipo-conexao").equals("JETL AGENT")) {

					// In the exec branch the output is only logged, with blank-continuation
					// joining; record counting and error capture happen only in the shell branch.
					if(mapConnectionNodeTmp.get("tipo-conexao").equals("SSH WINDOWS")) {

						ChannelExec channel = (ChannelExec)session.openChannel("exec");
						channel.setCommand(strCommand);
						channel.setInputStream(null);
						channel.setErrStream(null);
						channel.setPty(true);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 1048576);
						boolean blnAppend = false;
						String line = "";
						String lineTmp;
						while ((lineTmp = reader.readLine()) != null){
							if(lineTmp.length() > 0) {
								//a line ending with a blank continues on the next line
								if(lineTmp.charAt(lineTmp.length()-1) == ' ') {
									if(!blnAppend) {
										line = JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}else{
										line = line + JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0, lineTmp.length() -1 ));
									}
									blnAppend = true;
									continue;
								}
								if(!blnAppend) {
									line = JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + line);
								}else{
									logger.info("SSH Output: " + line);
									line = line + "\n" + JiangConstants.replaceJSCHStringEscape(lineTmp);
									logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(lineTmp));
								}
								blnAppend = false;
							}

							if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

							//detect YARN error
							if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

						}

						sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);

						if(channel.getExitStatus() > 0) {
							Exception ex = new Exception("Process finished with errors !!!");
							throw ex;
						}
						channel.disconnect();channel = null;
						session.disconnect();session = null;

					}else {

						channel = (ChannelShell)session.openChannel("shell");
						channel.setEnv("LANG", "en_US.ISO-8859-1");
						PrintStream commander = new PrintStream(channel.getOutputStream(), false, "ISO-8859-1");
						channel.setOutputStream(System.out, true);
						channel.setInputStream(null);
						channel.setPtyType("vt102");
						channel.setPtySize(10240, 20, 10240, 20);
						channel.setPty(true);

						InputStream in = channel.getInputStream();
						channel.connect();
						logger.info("Conectado ao servidor SSH...");

						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(2000);

						commander.println(strCommand);
						commander.println("exit");
						commander.close();

						//APPLICATION to RETURN count and error message
						boolean blnTraceBack = false;
						// Traceback tracking: a line containing both "Traceback" and " (most
						// recent call last):" arms the flag, and the line after it is written as
						// the run's error message.
						boolean blnMostRecentCallLast = false;

						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 1048576);
						String line;
						while ((line = reader.readLine()) != null){
							line = JiangConstants.replaceJSCHStringEscape(line);
							logger.info("SSH Output: " + line);

							if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

							//detect YARN error
							if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
								Exception ex = new Exception(line);
								throw ex;
							}

							// The text after "JETL_ERROR:" is stored as the run's error. Spark
							// analysis, resource-exhaustion, Spark exception and HDFS quota lines
							// are stored whole.
							if(line.indexOf("JETL_ERROR:") > -1) {
								String strMsg = line.substring((line.indexOf("JETL_ERROR:") + String.valueOf("JETL_ERROR:").length()));

								try {
									updateMessageErrorYarn(strMsg);
								}catch(Exception ex) {
									logger.warn(ex.toString());
								}
							}

							if(line.indexOf("AnalysisException:") > -1) {
								try {
									updateMessageErrorYarn(line);
								}catch(Exception ex) {
									logger.warn(ex.toString());
								}
							}

							if(line.indexOf("Cannot create GC thread. Out of system resources") > -1) {
								try {
									updateMessageErrorYarn(line);
								}catch(Exception ex) {
									logger.warn(ex.toString());
								}
							}

							if(line.indexOf("Uncaught exception:org.apache.spark.SparkException:") > -1) {
								try {
									updateMessageErrorYarn(line);
								}catch(Exception ex) {
									logger.warn(ex.toString());
								}
							}

							if(line.indexOf("The DiskSpace quota of") > -1) {
								if(line.indexOf(" is exceeded") > -1) {
									try {
										updateMessageErrorYarn(line);
									}catch(Exception ex) {
										logger.warn(ex.toString());
									}
								}
							}

							if(blnMostRecentCallLast) {
								try {
									updateMessageErrorYarn(line);
								}catch(Exception ex) {
									logger.warn(ex.toString());
								}
								blnTraceBack = false;
								blnMostRecentCallLast = false;
							}

							if(line.indexOf("Traceback") > -1) {
								blnTraceBack = true;
							}

							if(blnTraceBack) {
								if(line.indexOf(" (most recent call last):") > -1) {
									blnMostRecentCallLast = true;
								}
							}

							//Insert
							if(line.indexOf("JETL_INSERT:") > -1) {

								try {

									// Counts start at -1, meaning no marker has been seen, and the
									// first marker sets the count to 0. JETL_INSERT and
									// JETL_UPDATE amounts add to one total, so "JETL_INSERT: 10"
									// and "JETL_UPDATE: 5" give 15. A non-numeric amount makes
									// tryParse return null; the unboxing throws, the error is
									// ignored, and the total stays at 0 or its earlier value.
									if(intTotalRecords == -1) {
										intTotalRecords = 0;
									}

									String strRecordsProcessed = "";

									// Lines from readLine contain no line break, so the amount
									// runs from just after the 12-character marker to the end of
									// the line.
									strRecordsProcessed = line.substring((line.indexOf("JETL_INSERT:") + 12),(line.indexOf("\n", (line.indexOf("JETL_INSERT:") + 12)) == -1 ? line.length() : line.indexOf("\n", (line.indexOf("JETL_INSERT:") + 12)))).trim();

									intTotalRecords = intTotalRecords + Ints.tryParse(strRecordsProcessed);

								}catch(Exception ignored){

								}

							}

							//Update
							if(line.indexOf("JETL_UPDATE:") > -1) {

								try {

									if(intTotalRecords == -1) {
										intTotalRecords = 0;
									}

									String strRecordsProcessed = "";

									strRecordsProcessed = line.substring((line.indexOf("JETL_UPDATE:") + 12),(line.indexOf("\n", (line.indexOf("JETL_UPDATE:") + 12)) == -1 ? line.length() : line.indexOf("\n", (line.indexOf("JETL_UPDATE:") + 12)))).trim();

									intTotalRecords = intTotalRecords + Ints.tryParse(strRecordsProcessed);

								}catch(Exception ignored){

								}

							}

							//Excluded
							if(line.indexOf("JETL_EXCLUSION:") > -1) {

								try {

									if(intExclusionCount == -1) {
										intExclusionCount = 0;
									}

									String strRecordsProcessed = "";

									// Exclusions use the 15-character "JETL_EXCLUSION:" marker and
									// have their own counter.
									strRecordsProcessed = line.substring((line.indexOf("JETL_EXCLUSION:") + 15),(line.indexOf("\n", (line.indexOf("JETL_EXCLUSION:") + 15)) == -1 ? line.length() : line.indexOf("\n", (line.indexOf("JETL_EXCLUSION:") + 15)))).trim();

									intExclusionCount = intExclusionCount + Ints.tryParse(strRecordsProcessed);

								}catch(Exception ignored){

								}

							}

							// The last Python analysis exception line is kept and returned under
							// Error.
							if(line.indexOf("pyspark.sql.utils.AnalysisException:") > -1) {
								strErrorException = line;
							}

						}

						try{
							reader.close();
						}catch(Exception ignored) {}

						sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);

						channel.disconnect();channel = null;
						session.disconnect();session = null;
					}

				}else {

					// Agent path: the command goes through the same handshake, but no output comes
					// back to count, so both counts stay -1.
					clientSocket = new Socket(strYarnServer, intYarnPort);
					if(strYarnParameter.equals("SEND_KEEP_ALIVE")) {
						clientSocket.setKeepAlive(true);
					}

					out = new PrintWriter(clientSocket.getOutputStream(), true);
					in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
					ois = openAgentObjectStream(clientSocket.getInputStream());

					fromServer = in.readLine(); /*
		             * INICIO
		             */
					logger.info("Connection established...");

					/*
					 * Envia a versao do cliente
					 */
					fromUser = JiangConstants.strVersion;
					logger.info("Client: " + fromUser);
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info("Server: " + fromServer);


					/*
					 * VERIFICA A VERSAO DO JETL
					 */
					if(fromServer.equals("VERSAO_OK")) {

						fromUser = "EXECUTE_COMMAND";
						logger.info("Client: " + fromUser);
						out.println(fromUser);

						fromServer = (String) ois.readObject();
						logger.info("Server: " + fromServer);


						if(fromServer.equals("COMANDO_ACEITO")){

							fromUser = strJobName + "||" + strCommand;
							logger.info("Client: " + fromUser);
							out.println(fromUser);

							//wait for return
							fromServer = (String) ois.readObject();
							logger.info("Server: " + fromServer);

							if(fromServer != null && fromServer.startsWith("Error - ")) {
								Exception ex = new Exception(fromServer.replace("Error - ", ""));
								throw ex;
							}

						}

					}else {
						/*
						 * Versao nao aceita, mensagem com solicitacao para atualizar
						 */
						String[] arrFromServer = fromServer.split("\\|\\|");
						mapConnection.put("message","A vers\u00e3o " + fromUser + " n\u00e3o e v\u00e1lida. Favor migrar para a vers\u00e3o " + arrFromServer[1] + ".");
					}

					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(1000);
					ois.close();
					in.close();
					out.close();
				}

				jsch = null;
			}
		} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError  e1) {
			// Any failure, including the listed errors, is logged, and the counts found so far are
			// still returned.
			if(logger != null) {
				logger.error("[getYarnProcessLogs] Error - " + e1.toString());
			}
		}


		// Disconnects whatever channel and session the fields still hold, also after a failure.
		// The exec branch used a local channel variable, so only the field is touched here.
		try {
			if(channel != null) {
				channel.disconnect();
			}
			channel = null;
		}catch(Exception ex){
			if(logger != null){
				logger.error("[getYarnProcessLogs] Error - " + ex.toString());
			}
		}

		try {
			if(session != null) {
				session.disconnect();
			}
			session = null;
		}catch(Exception ex){
			if(logger != null){
				logger.error("[getYarnProcessLogs] Error - " + ex.toString());
			}
		}

		lstRecordsProcessed.put("intTotalRecords", String.valueOf(intTotalRecords));
		lstRecordsProcessed.put("intExclusionCount", String.valueOf(intExclusionCount));
		lstRecordsProcessed.put("Error", strErrorException);

		return lstRecordsProcessed;
	}

}
