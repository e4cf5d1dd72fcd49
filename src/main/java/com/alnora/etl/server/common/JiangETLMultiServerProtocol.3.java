package com.alnora.etl.server.common;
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
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Client side of the socket protocol used to talk to the job servers: fetching
 * job chains, fetching the last workflow, and asking the server to reload a job
 * schedule.
 */
public class JiangETLMultiServerProtocol
{
	private int state = 0;
	
	/**
	 * Only classes from these packages may be deserialized from a server reply. "com.alnora.**"
	 * includes subpackages, the "java.*" entries cover only their own package, and the trailing
	 * "!*" rejects everything else, so readObject throws on any other class.
	 */
	private static final ObjectInputFilter RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;com.jiang.**;!*");
	
	Logger logger = new Logger();
	
	String strServerJobWorkflow = "localhost";
	
	public int getState()
	{
		return state;
	}

	public String getServerJobWorkflow()
	{
		return strServerJobWorkflow;
	}

	public void setServerJobWorkflow(String _strServerJobWorkflow)
	{
		strServerJobWorkflow = _strServerJobWorkflow; 
	}

	/**
	 * Asks the server for the job chain of one job or job group. If the server does not confirm
	 * the version or refuses the command, the result is an empty map. On any exception the whole
	 * exchange is retried once on a new connection.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> buscarCadeiaJobs(String strJobId, String strNomeUsuario, boolean blnJobGroup, String strServidor, String strPorta)
	{
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		Socket clientSocket = null;
		
		try
		{
			clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			// The server speaks first with a greeting line. It is read only to keep the exchange
			// in order before the version is sent.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			// Replies after the greeting come as serialized Strings, not text lines. The version
			// is accepted when the reply is "VERSAO_OK" alone or is the first "||" field, as in
			// "VERSAO_OK||extra".
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "BUSCAR_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				// Verificacao do Comando
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// Request fields are joined by "||", with "S" or "N" for the group flag. For
					// example, user u1, job 42 and a group give "u1||42||S".
					fromUser = strNomeUsuario + "||" + strJobId + "||" + (blnJobGroup ? "S" : "N");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			// Kept so that a "FILE_NOT_FOUND" reply can be logged after the socket is closed. The
			// map is returned either way.
			strMessage = fromServer;
		}
		catch (Exception e)
		{
			try
			{
				// Espera 2 segundos antes de tentar de novo
				Thread.sleep(2000);
				
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);
				
				fromServer = in.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				fromUser = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
				{
					fromUser = "BUSCAR_CADEIA_JOBS";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					// Verificacao do Comando
					if (fromServer.equals("COMANDO_ACEITO"))
					{
						fromUser = strNomeUsuario + "||" + strJobId + "||" + (blnJobGroup ? "S" : "N");
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);

						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
						logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					}
				}
				
				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			}
			catch (Exception e1)
			{
				// Both attempts failed, so the map stays empty unless the first attempt had
				// already read it.
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
			}
		}
		finally
		{
			try
			{
				if (clientSocket != null)
				{
					clientSocket.close();
				}
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}
		
		// Only logged. Callers receive the map regardless and must treat an empty map as no
		// result.
		if (strMessage.equals("FILE_NOT_FOUND"))
		{
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));
		}
		
		return mapJobParameterReturn;
	}
	
	/**
	 * Fetches the last workflow for a user with the same handshake as buscarCadeiaJobs, without
	 * info logging. It also retries once after 2 seconds, and an empty map means nothing was
	 * received.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkFlowLast(String strNomeUsuario, String strServidor, String strPort)
	{
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		Socket clientSocket = null;
		
		try
		{
			clientSocket = new Socket();
			// Only the connect is bounded, by 10000 ms (10 s). Reads on the socket have no timeout
			// set here.
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			fromServer = in.readLine();

			fromUser = JiangConstants.strVersion;
			out.println(fromUser);

			fromServer = (String) ois.readObject();

			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "GET_JOB_WORKFLOW_LAST";
				out.println(fromUser);

				fromServer = (String) ois.readObject();

				// Verificacao do Comando
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					fromUser = strNomeUsuario;
					out.println(fromUser);

					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
				}
			}

			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		}
		catch (Exception e)
		{
			try
			{
				// Espera 2 segundos antes de tentar de novo
				Thread.sleep(2000);
				
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);
				
				fromServer = in.readLine();

				fromUser = JiangConstants.strVersion;
				out.println(fromUser);

				fromServer = (String) ois.readObject();

				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
				{
					fromUser = "GET_JOB_WORKFLOW_LAST";
					out.println(fromUser);

					fromServer = (String) ois.readObject();

					// Verificacao do Comando
					if (fromServer.equals("COMANDO_ACEITO"))
					{
						fromUser = strNomeUsuario;
						out.println(fromUser);

						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
					}
				}

				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			}
			catch (Exception e1)
			{
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
			}
		}
		finally
		{
			try
			{
				if (clientSocket != null)
				{
					clientSocket.close();
				}
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}

		if (strMessage.equals("FILE_NOT_FOUND"))
		{
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));
		}
		
		return mapJobParameterReturn;
	}
	
	/**
	 * Returns true only when the server's final reply is exactly "RELOAD_JOB_CADEIA_JOBS_OK". A
	 * refusal, an error reply or any exception gives false, and there is no retry.
	 */
	public boolean reloadJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId)
	{
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		
		try
		{
			// Criando uma instancia do Cliente para acessar o Servidor
			clientSocket = new Socket(strServerJobWorkflow, Integer.parseInt(JiangETLMultiServer.mapConnection.get("cache-port")));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "RELOAD_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// Four "||" fields with a literal "true" last. For example, job j1, user u1
					// and id 7 give "j1||u1||7||true".
					fromUser = strJobName + "||" + strUserName + "||" + intJobId + "||" + "true";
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
		}
		catch (UnknownHostException e)
		{
			// This catch has to stay ahead of IOException, because UnknownHostException is a
			// subclass of it.
			strMessage = JiangUtilsV2.messageFormat("12.8", strServerJobWorkflow);
			logger.error(strMessage);
		}
		catch (IOException e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServerJobWorkflow);
			logger.error(strMessage);
		}
		catch (Exception e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServerJobWorkflow);
			logger.error(strMessage);
		}
		finally
		{
			try
			{
				if (clientSocket != null)
					clientSocket.close();
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				// A failure while closing replaces the server reply, so the method returns false
				// even after a successful reload.
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}
		
		if (!strMessage.equals("RELOAD_JOB_CADEIA_JOBS_OK"))
		{
			logger.error(strMessage);
			return false;
		}
		
		return true;
	}

}
