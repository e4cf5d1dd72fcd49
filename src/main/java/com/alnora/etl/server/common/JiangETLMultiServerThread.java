/*
 * Runs a worker thread that takes client sockets one at a time from its own FIFO queue and serves
 * each one with a line-based request/response exchange through a JiangETLMultiServerProtocol.
 * Callers add sockets with setSocket, and run removes them; both use the object lock. The run loop
 * polls every 100 ms and stops after about 600 idle polls. A nested watcher thread runs while a
 * socket is being served. It polls the protocol's current command once a second, picks a time
 * limit from it, and closes the streams and socket when that limit passes. Stopping marks the
 * worker as stopping, closes the queued and current sockets, and removes the worker by name from
 * the server's shared thread list.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Queue;

public class JiangETLMultiServerThread extends Thread {
	Logger logger = new Logger();
	/**
	 * The socket being served, or null when idle; run's finally block resets it to null so the
	 * next queued socket can be taken.
	 */
	private volatile Socket socket = null;
	private String strThreadName = "";
	PrintWriter out;
	BufferedReader in;
	ObjectOutputStream oos;
	/**
	 * True while a socket is being served; the watcher thread reads this flag and can clear it.
	 */
	volatile boolean blnInExecution = false;
	volatile boolean blnInterrupt = false;
	/**
	 * Time limit in minutes for the current socket; the watcher thread rewrites it to 1, 10 or
	 * 9999 depending on the protocol command.
	 */
	int intTimeoutMinutes = 1;
	/**
	 * Shared with the watcher thread; startTime is set each time a socket is taken from the queue.
	 */
	long startTime, endTime, elapsed; 
	thrManagerTimeout thrManagerTimeout; 			
	Exception exTimeout = null;

	JiangETLMultiServerProtocol mprotocol = null;
    volatile Queue<Socket> fifo = new LinkedList<Socket>();
    /**
     * Counts consecutive idle 100 ms polls with an empty queue; it is reset to 0 after each served
     * socket.
     */
    volatile int waitCount = 0;

    public JiangETLMultiServerThread() {
	}

    public JiangETLMultiServerThread(Socket socket) {
		fifo.add(socket);
    }
	
    /**
     * Refuses a socket once the worker is stopping or has been idle for more than 500 polls (about
     * 50 s), so a worker close to its 600-poll idle shutdown takes no new work.
     */
    public boolean setSocket(Socket socket)
	{
    	synchronized (this)
    	{
	    	if(!blnInterrupt && waitCount <= 500)
	    	{
		    	fifo.add(socket);
				return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
	}

    /**
     * Overrides Thread.interrupt and only sets flags instead of the thread's interrupt status, so
     * a sleeping run loop notices within one 100 ms poll. Queued sockets are closed first, then
     * the current streams and socket, then the watcher is stopped and the entry is removed from
     * the server list.
     */
    public void interrupt()
    {
    	this.blnInterrupt = true;
    	this.closeQueuedSockets();
    	this.finalize();
    	if(thrManagerTimeout != null)
    		thrManagerTimeout.interrupt();
    	try
    	{
    		JiangETLMultiServer.lstMultiServerThread.remove(this.getName());
    	}
    	catch(Exception ex)
    	{
    		logger.error("Error - " + ex.toString());
    	}
    }

    public boolean getInExecution()
    {
    	return this.blnInExecution;
    }
    
    public void run() {

    	while(!this.blnInterrupt)
    	{
	        // Clears the busy flag once the previous socket is done and nothing is waiting; the
	        // watcher thread's loop ends when it sees this.
	        if(this.blnInExecution && this.fifo.isEmpty())
	        	this.blnInExecution = false;
	        
	        synchronized (this) {
	        	if(!fifo.isEmpty()) this.socket = fifo.remove(); }
	        
	        if(this.socket != null)
	        {
			    try {
			    	
			    	startTime = System.currentTimeMillis(); //fetch starting time
			    	this.blnInExecution = true;
			    	
			    	try
			    	{
				    	// A new watcher is started only when none is running, because the old one
				    	// exits after any poll that finds the busy flag cleared.
				    	if(this.thrManagerTimeout == null || 
				    	   !this.thrManagerTimeout.isAlive() ||
				    	   this.thrManagerTimeout.isInterrupted())
				    	{
					    	thrManagerTimeout = new thrManagerTimeout();
						    thrManagerTimeout.setName(this.getName() + "_thrManagerTimeout");
							thrManagerTimeout.start();
				    	}
			    	}
			    	catch(Exception e)
			    	{
			    		logger.error("Error - " + e.toString());
			    	}

			    	logger.info("Starting SocketThread[" + this.getName() + "]...");
					out = new PrintWriter(this.socket.getOutputStream(), true);
					in = new BufferedReader(
							new InputStreamReader(this.socket.getInputStream()));
					
					// The ObjectOutputStream wraps the same socket stream as the PrintWriter; the
					// handshake goes out as a text line and every later reply goes out as a
					// serialized object.
					oos = new ObjectOutputStream(this.socket.getOutputStream());
					
				    mprotocol = new JiangETLMultiServerProtocol(this.getName());

				    //HANDSHAKE
					Object outputLine;
					// A null input makes the protocol produce its greeting for the handshake.
					outputLine = mprotocol.processInput(null);
			        out.println(outputLine);
			        	
			        String inputLine;
			        
			        //COMECA E PODE ATE NAO TER BYTES NENHUM
				    while((inputLine = in.readLine()) != null && this.blnInExecution) {
	
			        	try
			        	{
			                if(inputLine != null && mprotocol.getState() == 2)
			                {
					        	 String ip = ((InetSocketAddress)this.socket.getRemoteSocketAddress()).getAddress().toString().replace("/","");					        	
					        	 String hostname = ((InetSocketAddress)this.socket.getRemoteSocketAddress()).getHostName().toString();
					        	 
					        	 logger.info("SocketThread[" + this.getName() + "]" + "[" + ip + "]" +
					        			 (hostname != null && !hostname.equals("")? "[" + hostname + "]" : "")
					        			 + " - " + inputLine);
					        	 
					        	 if(inputLine.equals("LOG_IP"))
					        		 inputLine = ip;
			                }
			        		
			
				        	//PROCESSA A ENTRADA
				            outputLine = mprotocol.processInput(inputLine);
		
				            oos.writeObject(outputLine);
		
				            //if the process ends or the terminal ends stop right here!
				            if (outputLine != null && outputLine.equals("Bye"))
				                break;
			        	}
			        	catch (Exception | OutOfMemoryError | NoClassDefFoundError e)
			        	{
			        		logger.error("[JiangETLMultiServerThread][run] Error - [" + this.getName() + "]" + e.toString());
			        		this.blnInExecution = false;
			        		try
			        		{
			        			this.interrupt();
			        			break;
			        		}
			        		catch (Exception | OutOfMemoryError | NoClassDefFoundError ex)
			        		{
			        			logger.error("Error - " + ex.toString());
			        			break;
			        		}
			        	}
			        	
			        	endTime = System.currentTimeMillis(); //fetch ending time
			            elapsed = (endTime - startTime);
			            // This check runs only after a line has been handled, so a blocked
			            // readLine is bounded by the watcher instead. With a 1-minute limit, 61000
			            // ms gives 61000/1000/60 = 1 and breaks, while 59999 ms gives 0 and
			            // continues.
			            if(elapsed/1000/60 >= intTimeoutMinutes)
			            {
			        		logger.error("[JiangETLMultiServerThread][run] Timeout Socket - [" + this.getName() + "] - " + (inputLine != null? inputLine : ""));
			            	break;
			            }			        	
				    }

			        this.waitCount = 0;
			    } catch (IOException e) {
			    	logger.error("[JiangETLMultiServerThread][run] Error - [" + this.getName() + "]" + e.toString());
	        		this.blnInExecution = false;
	        		try
	        		{
	        			this.interrupt();
	        		}
	        		catch (Exception ex)
	        		{
	        			logger.error("Error - " + ex.toString());
	        		}
			        this.waitCount = 0;
			    } catch (Exception | OutOfMemoryError | NoClassDefFoundError e) {
			    	logger.error("[JiangETLMultiServerThread][run] Error - [" + this.getName() + "]" + e.toString());
	        		this.blnInExecution = false;
	        		try
	        		{
	        			this.interrupt();
	        		}
	        		catch (Exception ex)
	        		{
	        			logger.error("Error - " + ex.toString());
	        		}
		        } finally {
					if (oos != null)
					{
						try
						{
							oos.close();
						}
						catch(Exception ex)
						{
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
					}
			        if(out != null)
			        {
			        	try
			        	{
			        		out.close();
			        	}
						catch(Exception ex)
						{
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
			        }
			        if(in != null)
			        {
			        	try
			        	{
			        		in.close();
			        	}
						catch(Exception ex)
						{
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
			        }
			        if(socket != null)
			        {
			        	try
			        	{
			        		socket.close();
			        	}
						catch(Exception ex)
						{
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
			        }
			        socket = null; //libera para pegar o proximo socket da fila
		        }
	        }
	        else
	        {
	        	//waitCount
	        	if(this.fifo.isEmpty())
	        	{
	        		this.waitCount++;
	        		
	        		if(this.waitCount >= 600)
	        			this.interrupt();
	        	}
	        }
	
	        try
	        {
	        	sleep(100);
	        }
			catch(Exception ex)
			{
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
    	}
    	// Closes any sockets that were queued while the loop was ending.
    	this.closeQueuedSockets();
	}

    /**
     * Marks the worker as stopping and closes every socket still waiting in its queue.
     */
    private void closeQueuedSockets()
    {
    	// Uses the same lock as setSocket; once this sets the stop flag, setSocket refuses every
    	// later socket, so none is left queued.
    	synchronized (this)
    	{
    		this.blnInterrupt = true;
    		while(!fifo.isEmpty())
    		{
    			try
    			{
    				fifo.remove().close();
    			}
    			catch(Exception ex)
    			{
    				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
    			}
    		}
    	}
    }
 
    /**
     * Called directly by interrupt to close the current streams and socket; each close is in its
     * own try. Since it overrides Object.finalize, the garbage collector may also call it.
     */
    public void finalize()
    {
    	logger.info("SocketThread[" + this.getName() + "] - finalize 1");
		if (oos != null)
		{
			try
			{
				oos.close();
			}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError ex)
			{
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
		}
        if(out != null)
        {
        	try
        	{
        		out.close();
        	}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError ex)
			{
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
        }
        if(in != null)
        {
        	try
        	{
        		in.close();
        	}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError ex)
			{
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
        }
        if(socket != null)
        {
			try
			{
				socket.close();
			}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError ex)
			{
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
        }
        logger.info("SocketThread[" + this.getName() + "] - finalize 2");
        this.blnInExecution = false;
        this.socket = null;
    }
 
	 private class thrManagerTimeout extends Thread {

		 /**
		  * Stop flag for the watcher; its interrupt override sets this flag instead of the
		  * thread's interrupt status.
		  */
		 boolean blnInterruptThrManagerTimeout = false;
		 
		public thrManagerTimeout() throws SQLException {
		}
		
		public void run()
		{
			try
			{
				// Because && binds tighter than ||, the loop continues while (not stopped and
				// worker not stopping) or the worker is busy.
				while(!this.blnInterruptThrManagerTimeout && !blnInterrupt || blnInExecution)
				{
					if(blnInExecution)
					{
						// A limit of 0 skips the check.
						if(JiangETLMultiServerThread.this.intTimeoutMinutes != 0)
						{
							endTime = System.currentTimeMillis(); //fetch ending time
				            elapsed = (endTime - JiangETLMultiServerThread.this.startTime);
				            
				            // The listed slower commands get 10 minutes, the two backup commands
				            // get 9999 minutes (about 6.9 days), and any other command gets 1
				            // minute.
				            if(mprotocol != null && mprotocol.getCommand() != null && !mprotocol.getCommand().equals("") &&
					            (mprotocol.getCommand().equals("GET_LIST_FILES_FROM_CONNECTION") || 
					            	mprotocol.getCommand().equals("GET_GOOGLE_ANALYTICS_VIEW") ||  
					            	mprotocol.getCommand().equals("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS") ||  
					            	mprotocol.getCommand().equals("GET_GOOGLE_ANALYTICS_SIMULATE") ||  
					            	mprotocol.getCommand().equals("GET_TWITTER_SIMULATE") ||  
					            	mprotocol.getCommand().equals("GET_SHAREPOINT_LIST") || 
					            	mprotocol.getCommand().equals("GET_SHAREPOINT_LIST_SIMULATE") ||
					            	mprotocol.getCommand().equals("RESTORE_BACKUP_MARIADB") ||
					            	mprotocol.getCommand().equals("BACKUP_MARIADB") ||				            		
					            	mprotocol.getCommand().equals("CONNECTION_TEST_STRING")))
				            {
				            	if(!mprotocol.getCommand().equals("RESTORE_BACKUP_MARIADB") && !mprotocol.getCommand().equals("BACKUP_MARIADB"))
				            		JiangETLMultiServerThread.this.intTimeoutMinutes = 10;
				            	else
				            		JiangETLMultiServerThread.this.intTimeoutMinutes = 9999;
				            }
				            else
				            {
					            JiangETLMultiServerThread.this.intTimeoutMinutes = 1;
				            }
				            
				            // Whole minutes are compared; for example 600000 ms gives 10, which
				            // ends a 10-minute command.
				            if(elapsed/1000/60 >= JiangETLMultiServerThread.this.intTimeoutMinutes)
				            {
				        		logger.error("Tempo limite de execucao - " + 
										 JiangUtilsV2.formatDuration(JiangETLMultiServerThread.this.elapsed));
				        		// Clearing these flags ends the worker's read loop and its main
				        		// loop. Closing the socket makes a blocked readLine throw, and
				        		// run's catch handles that exception.
				        		JiangETLMultiServerThread.this.blnInExecution = false;
				        		JiangETLMultiServerThread.this.blnInterrupt = true;
				        		
				        		try
				        		{
						        	logger.info("SocketThread[Timeout][" + this.getName() + "] - finalize 1");
									if (oos != null)
									{
										try
										{
											oos.close();
										}
										catch(Exception ex)
										{
											logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
									}
							        if(out != null)
							        {
							        	try
							        	{
							        		out.close();
							        	}
										catch(Exception ex)
										{
											logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
							        }
							        if(in != null)
							        {
							        	try
							        	{
							        		in.close();
							        	}
										catch(Exception ex)
										{
											logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
							        }
							        if(socket != null)
							        {
								        try
			        					{
											socket.close();
			        					}
										catch(Exception ex)
										{
											logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
							        }
							        logger.info("SocketThread[Timeout][" + this.getName() + "] - finalize 2");
							        socket = null;
			            		}
			            		catch(Exception | OutOfMemoryError | NoClassDefFoundError e)
			            		{
			            			e.printStackTrace();
			            		}
				            }
						}
					}
					// The time limit is enforced with one-second granularity.
					sleep(1000);
					
					// Exits after the first poll that sees any stop flag or finds the worker no
					// longer busy.
					if(blnInterruptThrManagerTimeout || blnInterrupt || !blnInExecution) break;
				}
			}
			catch(Exception | OutOfMemoryError | NoClassDefFoundError ex)
			{
				logger.error("[" + strThreadName + "] Error - " + ex.toString());
				this.interrupt();
			}
		}

		/**
		 * Does not wake the one-second sleep, so the watcher ends within about a second.
		 */
		public void interrupt()
		{
			this.blnInterruptThrManagerTimeout = true;
		}

	}	
    
}
