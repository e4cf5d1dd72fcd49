package com.alnora.etl.server.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

// This file shows one part of the JiangETLPrincipal class: its inner worker threads, which copy data,
// stop on manual interruption, and run a periodic connection heartbeat.
// Members used here, declared in other parts:
//   public Logger getLogger()
//   public void setConnectionTmp()
public class JiangETLPrincipal {

	/* contorla se existe algum registro a ser gravado para enviar para o banco */
	boolean blnNextRecordInUse = false;
	/* flag que se estiver true realiza a verificacao de conexao com o banco de dados(HeartBeat) */
	boolean blnKeepAlive 		= false;
	/* Nome do Job */
	String  strJobName		    = "";
	/* dados de conexao com o banco de destino */
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();

	Exception exThread	= null;
	Connection connSQL;

	Connection sourceConnection;
	Statement  stmtSourceConnection;
	PreparedStatement pstmt;
	
	/**
	 * Subprocesso para efetuar a copia dos dados da conexao de origem para o odbc de destino
	 * @category Subprocesso para efetuar a copia dos dados da conexao de origem para o odbc de destino e gerar um arquivo parquet.
	 */
	private class thrDataCopyExportLoadParquet  extends Thread{		
		
		/* Conexao com o banco de dados destino */
		Connection destinyConnectionTmp		= null;
		/* Exception */
		Exception exThread;
		/* HeartBeat - Conexao com o banco de dados */
		Thread thrHearBeat;
		
		/**
		 *  Interrompe a thread (nao completamente)
		 */
		@Override
		public void interrupt(){
			
			blnNextRecordInUse = false;
			
			try{ 
				// The heartbeat is only interrupted when blnKeepAlive is set. Any exception here,
				// such as an unassigned thread, is ignored so the statements and connections below
				// still get closed.
				if(blnKeepAlive) thrHearBeat.interrupt();
			}catch(Exception ex){}
			
			// This sets the inner class's own exThread, which hides the outer field of the same
			// name; the outer one is left unchanged.
			exThread = new Exception("Error - Interrupcao Manual.");
			
			try{
				if(pstmt != null && !pstmt.isClosed()){
					// Cancel first so a query still running on another thread stops, then close.
					pstmt.cancel();
					pstmt.close();
				}

				if(stmtSourceConnection != null && !stmtSourceConnection.isClosed()){
					stmtSourceConnection.cancel();
					stmtSourceConnection.close();
				}
			}catch(Exception ex){};
			
			try{
				if(connSQL != null && !connSQL.isClosed()){
					connSQL.close();
				}
			}catch(Exception ex){}
			
			/* fecha a conexao com o banco de dados de origem */
			try{if(sourceConnection != null && !sourceConnection.isClosed()) sourceConnection.close();}catch(Exception ex){}
			
			/* fecha a conexao com o banco de destino */
			try{
				if(destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()){				    
					destinyConnectionTmp.close();
				}	
			}catch(Exception ex){}
			
		}
	}
	
	/**
	 * Metodo para enviar dados para o mongo db
	 * @category Metodo para enviar dados para o mongo db.
	 */
	private class thrDataCopyMongoDB  extends Thread{		
		
		/* Conexao com o banco de dados destino */
		Connection destinyConnectionTmp	= null;
		/* identificador da thread (controle) */
		int threadId;
		/* SQL de insert a ser executato no mongo db */
		String strSQLInsert;
		/* nome da thread, para local de saida */
		String strTthreadName;
		/* Exception*/
		Exception exThread;
		/* Horario da ultima comunicacao com a conexao com o banco de dados */
		long lastCheckConnection;
		int retryRecord = -1;
		
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		
		/**
		 * Construtor da Classe
		 * @param threadGroup
		 * @param _strThreadName
		 * @param _intThreadId
		 */
		public thrDataCopyMongoDB(ThreadGroup threadGroup, String _strThreadName, int _intThreadId, String _strSQLInsert){
			super(threadGroup,_strThreadName);
			strTthreadName	= _strThreadName;
			threadId  		= _intThreadId;
			strSQLInsert	= _strSQLInsert;
			
			/* cria conexao com o banco de dados de destino  */
			setConnectionTmp(); 				
		}
		
		/**
		 * The Z is a literal letter, not an offset, so output uses the formatter's time zone.
		 * SimpleDateFormat is not thread-safe, so this instance stays with this thread.
		 */
		SimpleDateFormat isoDateFormatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		/* HeartBeat - Conexao com o banco de dados */		
		Thread thrHearBeat = new Thread(){

			/* flag para controle de execucao, true continua, false para */
			boolean blnHeartBeatContinue	= true;

			// lastCheckConnection starts at 0, so the first pass checks at once.
			@Override
			public void run(){
				
				/* realiza o loop interno para monitoramento do heartbeat com o banco de dados destino */
				while( (destinyConnectionTmp != null) && (blnHeartBeatContinue) ){
					
					/* realiza o heartbeat a cada 1 minuto */
					if( (Calendar.getInstance().getTimeInMillis() - lastCheckConnection) > 60000) {
						getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Checking connection[HeartBeat]...");

						/* realiza o hear beat com o banco de dados de destino */
						try{
							Statement stmtHeartBeat = destinyConnectionTmp.createStatement();
							String strSQLHeartBeat = "";
							// Oracle needs a table in a SELECT, hence DUAL. A missing
							// "tipo-conexao" entry throws here and counts as a failed heartbeat.
							if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) strSQLHeartBeat = "SELECT 1 FROM DUAL";
							else strSQLHeartBeat = "SELECT 1";
							ResultSet rsHeartBeat = stmtHeartBeat.executeQuery(strSQLHeartBeat);
							// The row is not inspected; only that the query ran without an
							// exception matters.
							rsHeartBeat.next();
							rsHeartBeat.close();rsHeartBeat = null;
							stmtHeartBeat.close();stmtHeartBeat = null;
						
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Checking connection[HeartBeat]: OK");
						
						}catch(Exception ex){
							// A failure ends the loop, which then rolls back and closes the
							// destination connection.
							blnHeartBeatContinue = false;
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] [HeartBeat] - " + ex.toString());
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Connection failed[HeartBeat].");
						}
						
						/* atualiza o ultimo horario em que a conexao foi verificada */
						lastCheckConnection = Calendar.getInstance().getTimeInMillis();
					}
					
					try{
						/* sleep por cerca de 1 minuto */
						sleep(60000);
					}catch(InterruptedException ie){
						ie.printStackTrace();
					}
				}
				
				/* caso a conexao esteja em uso, fecha a conexao com o banco de dados de destino */
				try{
					if(!destinyConnectionTmp.isClosed()){
						// BIG QUERY connections skip the rollback; other types discard uncommitted
						// work before closing.
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				}catch(Exception ex){}
			}
		
			/**
			 *   Interrompe a thread (nao completamente)
			 */
			@Override
			public void interrupt(){
				// Only the flag is cleared and super.interrupt() is not called, so a heartbeat
				// asleep in sleep(60000) leaves its loop only after waking, up to a minute later.
				blnHeartBeatContinue = false;
				
				/* caso a conexao esteja em uso, fecha a conexao com o banco de dados de destino */
				try{
					if(!destinyConnectionTmp.isClosed()){
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				}catch(Exception ex){}
				
			}

		};
		
	}
	

}
