/*
 * Runs a pooled worker thread that serves queued client sockets one at a time with
 * JiangETLServerJobWorkflowProtocol. Callers hand sockets in through setSocket. Every 100 ms, run
 * takes the next socket, sends a welcome line, and passes each line it reads to the protocol,
 * writing each reply as a serialized object until the reply is "Bye", the session reaches
 * intTimeoutMinutes, or an error occurs. A helper thread started per session watches the same
 * startTime and shared stream fields and closes them when the limit passes. After about 600 idle
 * ticks the worker stops itself and leaves JiangETLServerJobWorkflow.lstMultiServerThread.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JiangETLServerJobWorkflowThread extends Thread {
	Logger logger = new Logger();
	private volatile Socket socket = null;
	private String strThreadName = "";
	PrintWriter out;
	BufferedReader in;
	ObjectOutputStream oos;
	/**
	 * True while a session is being served; the timeout helper reads it, and callers read it
	 * through getInExecution.
	 */
	volatile boolean blnInExecution = false;
	/**
	 * Stop flag checked by run and by the helper loop; once it is set, setSocket refuses work.
	 */
	volatile boolean blnInterrupt = false;
	/**
	 * Whole-minute limit computed with integer division, so 119999 ms counts as 1 minute; with 0
	 * the helper skips its check, while the read loop in run treats every reply as timed out.
	 */
	int intTimeoutMinutes = 1;
	long startTime;
	long endTime;
	long elapsed;
	thrManagerTimeout thrManagerTimeout;
	Exception exTimeout = null;
	JiangETLServerJobWorkflowProtocol mprotocol = null;
	/**
	 * Pending sockets; a concurrent queue so setSocket can add while run removes.
	 */
	volatile Queue<Socket> fifo = new ConcurrentLinkedQueue<Socket>();
	/**
	 * Consecutive idle 100 ms ticks, reset to zero after each finished session.
	 */
	volatile int waitCount = 0;

	public JiangETLServerJobWorkflowThread() {
		super("JiangETLMultiServerThread");
	}

	public JiangETLServerJobWorkflowThread(Socket socket) {
		super("JiangETLMultiServerThread");
		this.fifo.add(socket);
	}

	/**
	 * Refuses once stopping or once idle for more than 500 ticks (about 50 s), leaving a window
	 * before the self-stop at 600; false tells the caller the socket was not queued.
	 */
	public synchronized boolean setSocket(Socket socket) {
		if (!blnInterrupt && waitCount <= 500) {
			this.fifo.add(socket);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void interrupt() {
		// Stops the worker cooperatively: the flag ends the run loop, finalize closes the current
		// streams and socket, the helper is told to stop, and the worker is removed from the
		// registry by thread name. Thread.interrupt is not invoked, so a sleeping run loop sees
		// the flag only when it wakes.
		this.blnInterrupt = true;
		this.finalize();
		if (thrManagerTimeout != null)
			thrManagerTimeout.interrupt();
		try {
			JiangETLServerJobWorkflow.lstMultiServerThread.remove(this.getName());
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
	}

	public boolean getInExecution() {
		return blnInExecution;
	}

	public void run() {

		while (!blnInterrupt) {
			try {
				// Clears the execution flag once a session has ended and no socket is waiting.
				if (blnInExecution && fifo.isEmpty())
					blnInExecution = false;
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				blnInExecution = false;
				blnInterrupt = true;
				try {
					finalize();
					socket = null;
				} catch (Exception exClose) {
					exClose.printStackTrace();
				}
			}

			if (!fifo.isEmpty())
				socket = fifo.remove();

			if (socket != null) {

				try {

					startTime = System.currentTimeMillis();
					blnInExecution = true;
					try {
						// A helper is started only when none is alive, so back-to-back sessions
						// can share one that has not exited yet.
						if (thrManagerTimeout == null || !thrManagerTimeout.isAlive()
								|| thrManagerTimeout.isInterrupted()) {
							thrManagerTimeout = new thrManagerTimeout();
							this.thrManagerTimeout.setName(this.getName() + "_thrManagerTimeout");
							this.thrManagerTimeout.start();
						}
					} catch (Exception ex) {
						logger.error("Error - " + ex.toString());
						blnInExecution = false;
					}

					logger.info("Starting SocketThread[" + this.getName() + "]...");

					// The PrintWriter and the ObjectOutputStream write to the same socket stream;
					// the ObjectOutputStream constructor writes its header at once, so that header
					// reaches the client before the text welcome line.
					out = new PrintWriter(socket.getOutputStream(), true);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					oos = new ObjectOutputStream(socket.getOutputStream());
					mprotocol = new JiangETLServerJobWorkflowProtocol(this.getName());
					/* Welcome Message */
					Object outputLine = mprotocol.processInput(null);
					// The welcome comes from processInput(null) and is sent before any client
					// input is read.
					out.println(outputLine);

					String inputLine;
					// Reading also stops once blnInExecution is cleared, for example by the helper
					// after a timeout.
					while ((inputLine = in.readLine()) != null && blnInExecution) {
						try {

							outputLine = mprotocol.processInput(inputLine);
							oos.writeObject(outputLine);

							// A reply other than "Bye", null included, continues the session
							// unless the limit is reached. With a 1-minute limit, 65000 ms gives
							// 65000/1000/60 = 1 and ends it; "Bye" or a timeout falls through to
							// the break.
							if (outputLine == null || !outputLine.equals("Bye")) {
								endTime = System.currentTimeMillis();
								elapsed = endTime - startTime;
								if (elapsed / 1000 / 60 >= intTimeoutMinutes) {
									logger.error("[JiangETLMultiServerThread][run] Timeout Socket - [" + this.getName()
											+ "] - " + (inputLine != null ? inputLine : ""));
								} else {
									continue;
								}
							}

						} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
							// Any failure here, including OutOfMemoryError, stops the whole
							// worker, not just this session.
							blnInExecution = false;
							try {
								interrupt();
							} catch (Exception | OutOfMemoryError | NoClassDefFoundError exi) {
								logger.error("Error - " + exi.toString());
							}

						}
						break;
					}
					// A completed session restarts the idle countdown.
					waitCount = 0;
				} catch (IOException ioex) {
					logger.error("[JiangETLMultiServerThread][run] Error - [" + this.getName() + "]" + ioex.toString());
					blnInExecution = false;
					try {
						interrupt();
					} catch (Exception exi) {
						logger.error("Error - " + exi.toString());
					}

				} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
					logger.error("[JiangETLMultiServerThread][run] Error - [" + this.getName() + "]" + ex.toString());
					blnInExecution = false;
					try {
						interrupt();
					} catch (Exception exi) {
						logger.error("Error - " + exi.toString());
					}

				} finally {
					// Each resource is closed in its own try, so one failing close does not leave
					// the rest open.
					if (oos != null) {
						try {
							oos.close();
						} catch (Exception ex) {
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (Exception ex) {
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception ex) {
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (Exception ex) {
							logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
						}
					}
					// Cleared so the next pass does not serve the closed socket again.
					socket = null;
				}
			} else {
				// Counts only while nothing is queued: 600 ticks of 100 ms plus loop time is about
				// a minute before the worker stops itself.
				if (fifo.isEmpty()) {
					waitCount++;
					if (waitCount >= 600) {
						interrupt();
					}
				}
			}
			try {
				this.sleep(100);
			} catch (Exception ex) {
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}

		}
		// Sockets still queued when the worker stops are closed so their clients do not wait.
		synchronized (this) {
			// poll returns null on an empty queue, which ends the drain; holding the monitor keeps
			// setSocket from running meanwhile.
			Socket queued;
			while ((queued = fifo.poll()) != null) {
				try {
					queued.close();
				} catch (Exception ex) {
					logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
				}
			}
		}
	}

	/**
	 * Closes the current session's streams and socket without clearing the fields. interrupt and
	 * the error path in run call it directly, so it is not left only to the garbage collector.
	 */
	public void finalize() {

		logger.info("SocketThread[" + this.getName() + "] - finalize 1");

		blnInExecution = false;
		if (oos != null) {
			try {
				oos.close();
			} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
				logger.error("[JiangETLMultiServerThread][run] Error - " + ex.toString());
			}
		}

		logger.info("SocketThread[" + this.getName() + "] - finalize 2");
	}

	/**
	 * Watchdog for one session: it wakes every second, and once elapsed whole minutes reach
	 * intTimeoutMinutes it sets the outer stop flags and closes the shared streams and socket.
	 * That close makes the blocked readLine in run fail. It exits when the session ends, the
	 * worker stops, or its own flag is set.
	 */
	private class thrManagerTimeout extends Thread {

		boolean blnInterruptThrManagerTimeout = false;

		public thrManagerTimeout() throws SQLException {
			super();
		}

		/**
		 * Only sets the flag; the loop notices it after its current one-second sleep.
		 */
		public void interrupt() {
			blnInterruptThrManagerTimeout = true;
		}

		public void run() {

			try {
				// Parsed as (neither stop flag set) or executing; the break below still exits as
				// soon as any stop flag is set or execution ends.
				while (!blnInterruptThrManagerTimeout && !blnInterrupt || blnInExecution) {
					if (blnInExecution) {
						if (intTimeoutMinutes != 0) {
							endTime = System.currentTimeMillis();
							elapsed = endTime - startTime;
							if (elapsed / 1000 / 60 >= intTimeoutMinutes) {
								logger.error("Tempo limite de execucao - " + JiangUtilsV2.formatDuration(elapsed));
								blnInExecution = false;
								// Setting blnInterrupt ends the whole worker, not only this
								// session.
								blnInterrupt = true;
								try {

									logger.info("SocketThread[Timeout][" + this.getName() + "] - finalize 1");

									if (oos != null) {
										try {
											oos.close();
										} catch (Exception ex) {
											logger.error(
													"[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
									}
									if (out != null) {
										try {
											out.close();
										} catch (Exception ex) {
											logger.error(
													"[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
									}
									if (in != null) {
										try {
											in.close();
										} catch (Exception ex) {
											logger.error(
													"[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
									}
									if (socket != null) {
										try {
											socket.close();
										} catch (Exception ex) {
											logger.error(
													"[JiangETLMultiServerThread][run] Error - " + ex.toString());
										}
									}

									logger.info("SocketThread[Timeout][" + this.getName() + "] - finalize 2");

									socket = null;
								} catch (Exception | OutOfMemoryError | NoClassDefFoundError exClose) {
									exClose.printStackTrace();
								}

							}
						}
					}
					this.sleep(1000);
					if (blnInterruptThrManagerTimeout || blnInterrupt || !blnInExecution) {
						break;
					}
				}
			} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex2) {
				logger.error("[" + strThreadName + "] Error - " + ex2.toString());
				this.interrupt();
			}
		}
	}

}
