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
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Operações de jobs junto ao servidor de ETL e ao banco de dados.
 **/
public class JobDAO {
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	JiangUtils jUtils = null;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	String strServidor = "localhost";
	String strPort = "4444";

	/**
	 * Obtém do servidor o último workflow de jobs do usuário, tentando uma segunda vez em caso de falha.
	 * 
	 * @param strNomeUsuario
	 *            - Nome do usuário logado
	 * @return LinkedHashMap - Lista de objetos na WorkFlow.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkFlowLast(String strNomeUsuario) throws Exception{
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.debug(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.debug(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.debug(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_JOB_WORKFLOW_LAST";
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strNomeUsuario;
					out.println(fromUser);
					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String,Object>>) ois.readObject();
				}
			}

			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (Exception ex) {
			try {
				Thread.sleep(2 * 1000);
				// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão e reseta o valor.
				if (clientSocket != null) {
					try {
						clientSocket.close();
					} catch (Exception exx) {
					}
				}
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);

				// Inicia a conversa com o servidor.
				logger.info("clientSocket.getOutputStream()");
				out = new PrintWriter(clientSocket.getOutputStream(), true);
				logger.info("clientSocket.getInputStream()1");
				in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				logger.info("clientSocket.getInputStream()2");
				ois = new ObjectInputStream(clientSocket.getInputStream());
				logger.info("in.readLine()");
				fromServer = in.readLine();
				logger.debug(JiangUtilsV2.messageFormat("12.1"));
				fromUser = JiangConstants.strVersion;
				logger.debug(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.debug(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
					fromUser = "GET_JOB_WORKFLOW_LAST";
					out.println(fromUser);
					fromServer = (String) ois.readObject();					
					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strNomeUsuario;
						out.println(fromUser);
						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String,Object>>) ois.readObject();
					}
				}

				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			} catch (Exception exx) {
				logger.error(JiangUtilsV2.messageFormat("12.13"));
				Exception e = new Exception(JiangUtilsV2.messageFormat("12.13"));
				throw e;
			} finally {
				// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
				try {
					if (clientSocket != null) {
						clientSocket.close();
					}
				} catch (IOException exxx) {
					logger.error(JiangUtilsV2.messageFormat("12.10"));
					strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
					logger.error(strMessage);
				}
			}
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		if (strMessage.equals("FILE_NOT_FOUND")) {
			logger.error(JiangUtilsV2.messageFormat("12.13"));
			Exception e = new Exception(JiangUtilsV2.messageFormat("12.13"));
			throw e;
		}
				
		return mapJobParameterReturn;
	}

	
	/**
	 * Solicita ao servidor a exclusão do Job da cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a exclusão; caso contrário lança exceção.
	 */
	public boolean deleteJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {			
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "DELETAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
						
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		if (!strMessage.equals("DELETAR_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 
		return true;
	}

	/**
	 * Solicita ao servidor a atualização do Job na cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a atualização; caso contrário lança exceção.
	 */
	public boolean updateJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "ATUALIZAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
				throw ex;
			}
		}

		if (!strMessage.equals("UPDATE_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 		
		return true;
	}


	/**
	 * Informa ao servidor que o Job foi alterado, atualizando-o na cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a atualização; caso contrário lança exceção.
	 */
	public boolean addJobChanged(String strJobName, String strUserName, int intJobId) throws Exception {
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {			
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null 
			&& (
					fromServer.equals("VERSAO_OK") || 
					fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))
			) {
				fromUser = "ATUALIZAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
				throw ex;
			}
		}
	
		if (!strMessage.equals("UPDATE_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 		
		return true;
	}

	/**
	 * Obtém o histórico de alterações de um Job em formato JSON.
	 * 
	 * @param mapJsonObj
	 *            - Mapa com "jobID" (ID do Job) e "maxRows" (quantidade máxima de linhas a retornar).
	 * @return String - JSON do Log de alterações do Job.
	 */
	public String getModificationHistoryJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {	
		String strReturn = null;
		LinkedList<JobModificationHistory> lstJobHistoryModification = new LinkedList<JobModificationHistory>();
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.JOB_ID ID,"
					+ " A.JOB_NAME NAME,"
					+ "A.CREATED_DATE,"
					+ " A.CREATED_BY,"
					+ " A.MODIFIED_DATE,"
					+ " A.MODIFIED_BY,"
					+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
					+ " C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_JOB A "
					+ "LEFT OUTER JOIN JETL_T_USER B "
					+ "ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C "
					+ "ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.JOB_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);	
			int countParameters = 1;
			pstmt.setString(countParameters, mapJsonObj.get("jobID").toString());	
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next() && lstJobHistoryModification.size() < maxRows) {
				JobModificationHistory jobModificationHistory = new JobModificationHistory();
				jobModificationHistory.setJobID(rsConexao.getInt("ID"));
				jobModificationHistory.setJobName(rsConexao.getString("NAME"));
				jobModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				jobModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				jobModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") :  rsConexao.getString("CREATED_BY"));
				jobModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				jobModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				jobModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") :  rsConexao.getString("MODIFIED_BY"));
				lstJobHistoryModification.add(jobModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 		
		strReturn = gson.toJson(lstJobHistoryModification);	
		return strReturn;
	}
}
