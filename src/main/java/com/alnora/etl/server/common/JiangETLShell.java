/*
 * Runs a job's command after filling in its placeholders, either as a local process, over SSH, or
 * by handing it to a remote agent over a plain socket, and logs the output it gets back. execute
 * substitutes the PARM and home-directory placeholders, optionally expands a tag placeholder into
 * one run per tag row, and calls executeCommand for each run. executeCommand picks the route from
 * the connection id and connection type, and throws on a non-zero exit status, on certain output
 * markers or on an agent error reply. The process, session and socket are kept in fields so
 * stopShell can tear down a running command, and record counts parsed from SSH shell output are
 * read back through the two getters.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Holds one job's command template, its eight optional parameters, and the live resources and
 * counters of the current run.
 */
public class JiangETLShell {
	
	String strCommand = "";
	String strJobName = "";
	HashMap< String, String > mapConnection = null;
	int intConnectionId = 0;
	/**
	 * Stays -1 until an SSH shell output line carries the JETL_EXCLUSION: marker, so -1 means no
	 * count was reported rather than zero.
	 */
	int intExclusionCount = -1;
	/**
	 * Stays -1 until a JETL_INSERT: or JETL_UPDATE: marker is seen, then sums both kinds of
	 * report.
	 */
	int intTotalRecords = -1;
	Connection connSQL = null;
	Connection connSQLDestino = null;
	Statement stmt = null;	
	long startTime = 0;
	long endTime = 0;
	long elapsed;	
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";	
	/**
	 * Last messages received and sent during the agent handshake in executeCommand.
	 */
	String fromServer = "";
	String fromUser = "";
	Process proc;
	Logger logger;
	BufferedReader stdInput = null;
	JSch jsch;
	Session session = null;
	Socket clientSocket = null;
	PrintWriter out = null;
	BufferedReader in = null;
	ObjectInputStream ois = null;
	/**
	 * Created at the start of execute and used by executeCommand for connection lookup, so
	 * executeCommand needs execute to have run first.
	 */
	JiangUtils jUtils;
	
	public JiangETLShell( String strCommand, HashMap< String, String > mapConnection, int intConnectionId, String strJobName,
			String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6,
			String strParm7, String strParm8, Logger logger ) {
		super();		
		this.strCommand = strCommand;
		this.mapConnection = mapConnection;
		this.intConnectionId = intConnectionId;
		this.strJobName = strJobName;
		this.strParm1 = strParm1;
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
		this.logger = logger;
	}
	
	public void execute()
	throws Exception {	
		jUtils = new JiangUtils( JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir );
		HashMap< String, String > mapParameters = new HashMap< String, String >();		
		// A null or empty parameter is skipped, so its <<PARMn>> placeholder stays in the command
		// and its key is absent from mapParameters, which is handed to the tag lookup below.
		if( strParm1 != null && !strParm1.equals("") ){
			strCommand = strCommand.replace( "<<PARM1>>", strParm1 );
			mapParameters.put( "PARM1", strParm1 );
		}
		if( strParm2 != null && !strParm2.equals("") ){
			strCommand = strCommand.replace( "<<PARM2>>", strParm2 );
			mapParameters.put( "PARM2", strParm2 );
		}
		if( strParm3 != null && !strParm3.equals("") ){
			strCommand = strCommand.replace( "<<PARM3>>", strParm3 );
			mapParameters.put( "PARM3", strParm3 );
		}
		if( strParm4 != null && !strParm4.equals("") ){
			strCommand = strCommand.replace( "<<PARM4>>", strParm4 );
			mapParameters.put( "PARM4", strParm4 );
		}
		if( strParm5 != null && !strParm5.equals("") ){
			strCommand = strCommand.replace( "<<PARM5>>", strParm5 );
			mapParameters.put( "PARM5", strParm5 );
		}
		if( strParm6 != null && !strParm6.equals("") ){
			strCommand = strCommand.replace( "<<PARM6>>", strParm6 );
			mapParameters.put( "PARM6", strParm6 );
		}
		if( strParm7 != null && !strParm7.equals("") ){
			strCommand = strCommand.replace( "<<PARM7>>", strParm7 );
			mapParameters.put( "PARM7", strParm7 );
		}
		if( strParm8 != null && !strParm8.equals("") ){
			strCommand = strCommand.replace( "<<PARM8>>", strParm8 );
			mapParameters.put( "PARM8", strParm8 );
		}
		// Runs after the parameter substitutions, so a <<JETL_HOME>> inside a parameter value is
		// expanded too.
		strCommand = strCommand.replace( "<<JETL_HOME>>", JiangETLMultiServer.strHomeDir );
		try{
			startTime = System.currentTimeMillis();
			logger.info( "[JiangETLShell][" + strJobName + "][execute] - Command - " + strCommand );
			String strTag = "";
			String strTagName = "";
			String strTagAttribute = "";
			// Keeps the template with tag placeholders intact so every tag row starts from the
			// same text.
			String strCommandOrig = strCommand;
			if( strCommand.indexOf( "<<JETL:TAG:" ) > -1 ){
				// Takes the text between the first <<JETL:TAG: (11 characters) and the next >>;
				// for <<JETL:TAG:CLI:ID>> that is CLI:ID, split into name CLI and attribute ID,
				// while text without a colon serves as both name and attribute.
				strTag = strCommand.substring( strCommand.indexOf( "<<JETL:TAG:" )+11, strCommand.indexOf( ">>", strCommand.indexOf( "<<JETL:TAG:" ) + 11 ) );
				if( strTag.indexOf( ":" ) > -1 ){
					strTagName = strTag.substring( 0, strTag.indexOf( ":" ) );
					strTagAttribute = strTag.substring( strTag.indexOf( ":" ) + 1, strTag.length() );
				} 
				else{
					strTagName = strTag;
					strTagAttribute = strTag;
				} 
				// Only the tag named in the first placeholder picks the row list; each row maps
				// attribute names to values.
				ArrayList< HashMap< String, String > > arrTagValue =
						jUtils.getTagValueList( strTagName, mapParameters, mapConnection, logger );
				for( HashMap< String, String > item : arrTagValue ){
					// A row holding the not-found marker aborts the job, and the no-records marker
					// ends the loop so no command runs; any other row runs the command once.
					if( item.containsKey( "<<TAG_NAO_ENCONTRADA>>" ) )
						throw new Exception( "A Tag " + item.get( "<<TAG_NAO_ENCONTRADA>>" ) + " nao foi encontrada !!!" );
					else if( item.containsKey( "<<TAG_NAO_POSSUI_REGISTROS>>" ) ){
						logger.info( "The Job will not run because the TAG doesn't return records." );
						break;
					}
					else{
						strCommand = strCommandOrig;
						// Replaces tag placeholders one by one with the row's value for their
						// attribute, or an empty string if the row lacks it; e.g. row {ID=7} turns
						// "run <<JETL:TAG:CLI:ID>>" into "run 7". Since replace removes every
						// identical placeholder at once, the loop ends when none are left.
						while( strCommand.indexOf( "<<JETL:TAG:" ) > -1 ){
							if( strCommand.indexOf( "<<JETL:TAG:" ) > -1 )
								strTag = strCommand.substring( strCommand.indexOf( "<<JETL:TAG:" )+11, strCommand.indexOf( ">>", strCommand.indexOf( "<<JETL:TAG:" ) + 11 ) );
							if( strTag.indexOf( ":" ) > -1 ){
								strTagName = strTag.substring( 0, strTag.indexOf( ":" ) );
								strTagAttribute = strTag.substring( strTag.indexOf( ":" ) + 1, strTag.length() );
							} 
							else{
								strTagName = strTag;
								strTagAttribute = strTag;
							}									
							strCommand =
									strCommand.replace( "<<JETL:TAG:" + strTag + ">>",
											( item.get( strTagAttribute ) == null? "" : item.get( strTagAttribute ) ) );
						}
						// Rows run one after another, so an exception in one run stops the
						// remaining rows.
						this.executeCommand( strCommand );
					}
				}
			}
			else{
				this.executeCommand( strCommand );
			}
			
			// The elapsed time covers the tag lookup and all runs.
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info( "[JiangETLShell][" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration( elapsed ) + "." );
			logger = null;
		}				
		catch( Exception e ){
			logger.error( "[JiangETLShell][" + strJobName + "][execute] Error - " + e.toString() );
			// The error is logged and the same exception is rethrown to the caller.
			throw e;
		}
	}
	
	public void executeCommand( String strCommandTmp )
	throws Exception{
		logger.info( "[JiangETLShell][" + strJobName + "][execute] - Command - " + strCommandTmp );
		HashMap< String, String > mapConnectionTmp = jUtils.getConnectionMap( intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir );
		// Connection id 0 runs the command on this machine; any other id goes through the resolved
		// connection map.
		if( intConnectionId == 0 ) {
			logger.info( "[JiangETLShell][" + strJobName + "][execute] - " + System.getProperty("os.name") );
			String[] cmdline;
			// The whole command is passed as one argument to the shell, so pipes and redirects
			// inside it work; the shell is cmd.exe when os.name contains "windows" in any case,
			// else bash.
			if( System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ){
				cmdline = new String[] { "cmd.exe", "/c", strCommandTmp };
			} else {
				cmdline = new String[] { "bash", "-c", strCommandTmp };
			}
			// Merging stderr into stdout lets one reader drain both, so the child cannot stall on
			// an unread error stream.
			proc = new ProcessBuilder( cmdline ).redirectErrorStream( true ).start();
			
			stdInput = new BufferedReader( new InputStreamReader( proc.getInputStream() ) );
	
	        // Read the output from the command			
			String s = null;
	        // Output is read to its end before waitFor, so every line is logged before the exit
	        // code is checked.
	        while ( ( s = stdInput.readLine() ) != null )
	            logger.info( "[JiangETLShell][" + strJobName + "][execute] - " + s );
			
	        try {  
	    		stdInput.close(); 
	    	} catch ( IOException e ) {}
	        int exitVal = proc.waitFor();
			// A non-zero exit code throws before destroy is reached; the process is then left for
			// stopShell to clean up.
			if( exitVal != 0 ){
				Exception ex = new Exception( "Process finished with errors !!!" );
				throw ex;
			}
			proc.destroy();
			return;
		}
		else{
			String server = mapConnectionTmp.get( "string-conexao" );
			String strParameter = "";
			// The connection string may carry an option after '#': "host:2222#SEND_KEEP_ALIVE"
			// gives server "host:2222" and option SEND_KEEP_ALIVE, then the port split below gives
			// host "host" and port 2222.
			if( server.indexOf( "#" ) > -1 ){
				strParameter = server.split( "#" )[1];
				server = server.split( "#" )[0];
			}
			// Default port is 4448 for the JETL AGENT type and 22 for the others; it is only
			// overridden when the host splits into exactly two parts at ':', and a non-numeric
			// port makes parseInt throw.
			int port = 4448;
			if( !mapConnectionTmp.get( "tipo-conexao" ).equals( "JETL AGENT" ) )
				port = 22;
			String[] parts = server.split( ":" );
			if( parts.length == 2 ) {
				server = parts[0];
				port = Integer.parseInt( parts[1] );
			}
			if( !mapConnectionTmp.get( "tipo-conexao" ).equals( "JETL AGENT" ) ){
				// JSch.setConfig changes the library-wide defaults for every later session in the
				// JVM; each list gets ssh-rsa or diffie-hellman-group14-sha1 appended to the
				// current value, and the same values are set again on this session.
				jsch = new JSch();
				Hashtable< String, String > config = new Hashtable< String, String >();
				config.put( "StrictHostKeyChecking", "no" );
				config.put( "PreferredAuthentications", "password" );
				config.put( "server_host_key", JSch.getConfig( "server_host_key" ) + ",ssh-rsa" );
				config.put( "PubkeyAcceptedAlgorithms", JSch.getConfig( "server_host_key" ) + ",ssh-rsa" );
				config.put( "kex", JSch.getConfig( "kex" ) + ",diffie-hellman-group14-sha1" );
				JSch.setConfig( config );
				session = jsch.getSession( mapConnectionTmp.get( "usuario" ), server, port );
				session.setConfig( "StrictHostKeyChecking", "no" );
				session.setPassword( mapConnectionTmp.get( "senha" ) );
				session.setConfig( "server_host_key", JSch.getConfig( "server_host_key" ) + ",ssh-rsa" );
				session.setConfig( "PubkeyAcceptedAlgorithms", JSch.getConfig( "server_host_key" ) + ",ssh-rsa" );
				session.setConfig( "kex", JSch.getConfig( "kex" ) + ",diffie-hellman-group14-sha1" );
				// With this option a keep-alive is sent every 1000 ms and the session is dropped
				// after 100 unanswered ones.
				if( strParameter.equals("SEND_KEEP_ALIVE") ) {
					session.setServerAliveCountMax( 100 );
					session.setServerAliveInterval( 1000 );
				}
				session.connect();				
			}
			if( !mapConnectionTmp.get( "tipo-conexao" ).equals( "JETL AGENT" ) ){
				// SSH WINDOWS runs the command on an exec channel with a polling read; other SSH
				// types feed it to an interactive shell.
				if( mapConnectionTmp.get( "tipo-conexao" ).equals( "SSH WINDOWS" ) ){
					ChannelExec channel = ( ChannelExec ) session.openChannel( "exec" );
					channel.setCommand( strCommandTmp );
					channel.setInputStream( null );
					channel.setErrStream( null );
					channel.setPty( true );
					InputStream in = channel.getInputStream();
					channel.connect();
					logger.info( "Conectado ao servidor SSH..." );
					Thread.sleep( 2000 );					
					byte[] tmp = new byte[1024];
					int i;
					// Each pass drains the available bytes in chunks of up to 1024, logs them and
					// checks them for failure text, then checks whether the channel has closed,
					// then sleeps one second.
					while(true){
						while( in.available() > 0 ){
							i = in.read( tmp, 0, 1024 );
							if( i < 0 )
								break;
							String line = new String( tmp, 0, i );
							logger.info( "SSH Output: " + line );
							if( line.indexOf( "timed out waiting for input: auto-logout" ) > -1 ){
								Exception ex = new Exception( line );
								throw ex;
							}
							else if( line.indexOf( "mapreduce.Job: Task Id : attempt" ) > -1
								&& line.indexOf( "Status : FAILED" ) > -1){
								Exception ex = new Exception( line );
								throw ex;
							}
						}
						if( channel.isClosed() ){
							// Only an exit status above zero counts as failure on this route.
							if( channel.getExitStatus() > 0 ){
								Exception ex = new Exception( "Process finished with errors !!!" );
								throw ex;
							}
							channel.disconnect();
							channel = null;
							session.disconnect();
							session = null;
							jsch = null;
							return;
						}
						try{ Thread.sleep( 1000 ); }catch( Exception ee ){}
					}
				}				
				else {
					// The command is written to the shell's input followed by "exit $?", so the
					// shell ends with the command's own status, which becomes the channel exit
					// status checked after the output ends; closing commander ends the input.
					ChannelShell channel = ( ChannelShell ) session.openChannel( "shell" );								
					channel.setEnv( "LANG", "en_US.ISO-8859-1" );					
					// a PrintStream, this will be used to write the commands to exec on the remote server.					
					OutputStream inputstream_for_the_channel = channel.getOutputStream();					
					PrintStream commander = new PrintStream( inputstream_for_the_channel, false, "ISO-8859-1" );					
					// the shell will send the output to the stdout.
					channel.setOutputStream( System.out, true );
					channel.setInputStream( null );
					channel.setPtyType( "vt102" );
					channel.setPty( true );
					// The very wide terminal keeps long output lines from being wrapped, so
					// markers searched for below stay on one line.
					channel.setPtySize( 10240, 20, 10240, 20 );					
					InputStream in = channel.getInputStream();					
					channel.connect();
					logger.info( "Conectado ao servidor SSH..." );
					Thread.sleep( 2000 );
					commander.println( strCommandTmp );
					commander.println( "exit $?" );
					commander.close();					
					BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF8" ), 1048576 );
					String line;
					while ( ( line = reader.readLine() ) != null ){					
						line = JiangConstants.replaceJSCHStringEscape( line );
						logger.info( "SSH Output: " + line );
						if( line.indexOf( "timed out waiting for input: auto-logout" ) > -1 ){
							Exception ex = new Exception( line );
							throw ex;
						}
						if( line.indexOf( "mapreduce.Job: Task Id : attempt" ) > -1
							&& line.indexOf( "Status : FAILED" ) > -1 ){
							Exception ex = new Exception( line );
							throw ex;
						}
						if( line.indexOf( "java.lang.OutOfMemoryError: unable to create new native thread" ) > -1 ){
							Exception ex = new Exception( line );
							throw ex;
						}
						// The id starts 22 characters after "Submitted application", just past the
						// phrase and one space, and is printed to standard output rather than the
						// job log.
						if( line.indexOf( "Submitted application application_" ) > -1 ){
							int startApplicationId = line.indexOf( "Submitted application" ) + 22;
							int endApplicationId = -1;
							if( line.indexOf( " ", startApplicationId ) != -1
									&& line.indexOf( " ", startApplicationId ) < line.indexOf( "/", startApplicationId ) )
								endApplicationId = line.indexOf( " ", startApplicationId );
							else if( line.indexOf( "/", startApplicationId ) != -1
									&& line.indexOf( "/", startApplicationId ) < line.indexOf( " ", startApplicationId ) )
								endApplicationId = line.indexOf( "/", startApplicationId );
							else
								endApplicationId = line.length();							
							String strApplicationId = line.substring( startApplicationId, endApplicationId );
							System.out.println( "[JiangETLShell][" + strJobName + "][execute] Yarn - Submitted application -> " + strApplicationId );
						}
						if( line.indexOf( "timed out waiting for input: auto-logout" ) > -1 ){
							Exception ex = new Exception( line );
							throw ex;
						}
						if( line.indexOf( "mapreduce.Job: Task Id : attempt" ) > -1
							&& line.indexOf( "Status : FAILED" ) > -1 ){
							Exception ex = new Exception( line );
							throw ex;
						}
						// Lets the remote script fail the job with its own message; the marker is
						// stripped from the exception text.
						if( line.indexOf( "JETL_ERROR:" ) > -1 ){
							Exception ex = new Exception( line.replace( "JETL_ERROR:", "" ) );
							throw ex;
						}
						// The count is the text after the 12-character marker to the end of the
						// line, trimmed: "JETL_INSERT: 250" adds 250. Non-numeric text makes
						// tryParse return null and unboxing throw, which is swallowed, so the
						// count has already moved from -1 to 0 but gains nothing.
						if( line.indexOf( "JETL_INSERT:" ) > -1 ){
							try{
								if( intTotalRecords == -1 )
									intTotalRecords = 0;
								intTotalRecords +=
										Ints.tryParse( line.substring( line.indexOf( "JETL_INSERT:" ) + 12,
												( line.indexOf( "\n", line.indexOf( "JETL_INSERT:" ) + 12 ) == -1 ? line.length() : line.indexOf( "\n", line.indexOf( "JETL_INSERT:" ) + 12 ) ) ).trim() );
							}
							catch( Exception e ){}
						}
						if( line.indexOf( "JETL_UPDATE:" ) > -1 ){
							try{
							if( intTotalRecords == -1 )
								intTotalRecords = 0;
							intTotalRecords += 
									Ints.tryParse( line.substring( line.indexOf( "JETL_UPDATE:" ) + 12,
											( line.indexOf( "\n", line.indexOf( "JETL_UPDATE:" ) + 12 ) == -1 ? line.length() : line.indexOf( "\n", line.indexOf( "JETL_UPDATE:" ) + 12 ) ) ).trim() );
							}
							catch( Exception e ){}
						}
						// Same parsing as the insert marker, but with the 15-character
						// JETL_EXCLUSION: marker and into intExclusionCount.
						if( line.indexOf( "JETL_EXCLUSION:" ) > -1 ){
							try{
								if( intExclusionCount == -1 )
									intExclusionCount = 0;
								intExclusionCount +=
										Ints.tryParse( line.substring( line.indexOf( "JETL_EXCLUSION:" ) + 15,
												( line.indexOf( "\n", line.indexOf( "JETL_EXCLUSION:" ) + 15 ) == -1 ? line.length() : line.indexOf( "\n", line.indexOf( "JETL_EXCLUSION:" ) + 15 ) ) ).trim() );
							}
							catch( Exception e ){}
						}
					}
					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep( 1000 );					
					try  {
						reader.close();
					}
					catch ( Exception e ) {}
					// The exit status is read after the output ends and a one-second pause; any
					// value other than 0, including -1 when JSch has no status, fails the job.
					logger.info( "Exit status -> " + channel.getExitStatus() );
					if( channel.getExitStatus() != 0 ){
						Exception ex = new Exception( "Process finished with errors !!!" );
						throw ex;
					}
					channel.disconnect();
					channel = null;
					session.disconnect();
					session = null;
				}
			}
			else {
				// Agent exchange: read a greeting line, send the client version, expect VERSAO_OK,
				// send EXECUTE_COMMAND, expect COMANDO_ACEITO, then send job name and command
				// joined by "||" and read the result.
				clientSocket = new Socket( server, port );
				try {
				if( strParameter.equals("SEND_KEEP_ALIVE") )
					clientSocket.setKeepAlive(true);
				out = new PrintWriter( clientSocket.getOutputStream(), true );				
				in = new BufferedReader( new InputStreamReader( clientSocket.getInputStream() ) );			
				// Replies after the greeting arrive as serialized objects; the filter accepts
				// String and rejects every other class, and the constructor reads the stream
				// header from the socket at once.
				ois = new ObjectInputStream( clientSocket.getInputStream() );
				ois.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "java.lang.String;!*" ) );
				fromServer = in.readLine();				
				logger.info( "Conexao iniciada..." );				
				fromUser = JiangConstants.strVersion;
				logger.info( "Client: " + fromUser );
				out.println( fromUser );
				fromServer = ( String )ois.readObject();
				logger.info( "Server: " + fromServer );
				// On any other reply the text must split at "||" into at least two parts; the
				// second is put into the caller's connection map under "message" and no exception
				// is thrown.
				if( fromServer.equals( "VERSAO_OK" ) ){
					fromUser = "EXECUTE_COMMAND";
					logger.info( "Client: " + fromUser );
					out.println( fromUser );
					fromServer = ( String )ois.readObject();
					logger.info( "Server: " + fromServer );
					if( fromServer.equals( "COMANDO_ACEITO" ) ){
						// Sends the strCommand field, which after execute holds the last fully
						// substituted command.
						fromUser = strJobName + "||" + strCommand;
						logger.info( "Client: " + fromUser );
						out.println( fromUser );
						fromServer = ( String )ois.readObject();
						logger.info( "Server: " + fromServer );
						// A null reply, or one without the "Error - " prefix, counts as success.
						if( fromServer != null )
							if( fromServer.startsWith( "Error - " ) ){
								Exception ex = new
										Exception( fromServer.replace( "Error - ", "" ) );
								throw ex;
							}
					}
				}
				else{
					String[] arrFromServer = fromServer.split( "\\|\\|" );
					mapConnection.put( "message", "A vers\u00e3o " + fromUser + " n\u00e3o e v\u00e1lida. Favor migrar para a vers\u00e3o " + arrFromServer[1] + "." );
				}
				try
				{ Thread.sleep( 1000 ); }
				catch( Exception ee ){}
				ois.close();
				in.close();
				out.close();
				} finally {
					// The socket is closed even when the handshake throws.
					clientSocket.close();
				}
			}
		}		
		jsch = null;
	}
	
	/**
	 * Releases whatever the current run holds, each in its own try so one failure does not skip
	 * the rest; disconnecting the session also ends any open SSH channel on it.
	 */
	public void stopShell(){
		try{
			if( stdInput != null ) {
				try {
					stdInput.close();
					stdInput = null;
				} catch( IOException e ) {}
			}
			if( jsch != null ) {
				try { 
					jsch = null; 
				} catch( Exception ex ) {}
			}
			if( session != null ) {
				try {
					session.disconnect();
					session = null;
				} catch( Exception ex ) {}
			}
			if( proc != null ) {
				try {
					proc.destroy();
					proc = null;
				} catch( Exception ex ) {}
			}
			if( clientSocket != null ) {
				try {
					clientSocket.close();
				} catch( Exception ex ) {}
			}
		}
		catch( Exception ex ){
			logger.error( "[JiangETLShell][" + strJobName + "][stopShell] Error - " + ex.toString() );
		}
	}
	
	/**
	 * Returns -1 when no insert or update marker was seen; only the SSH shell route parses these
	 * markers.
	 */
	public int getTotalRegistrosProcessados(){
		return intTotalRecords;
	}
	
	/**
	 * Returns -1 when no exclusion marker was seen.
	 */
	public int getTotalRegistrosExcluidos(){
		return intExclusionCount;
	}
	
}
