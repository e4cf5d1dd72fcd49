package com.alnora.etl.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for the "JETL AGENT", a program that runs the commands of SHELL jobs on another machine
 * and is not part of this repository. A connection of type JETL AGENT points the job at it
 * (string-conexao "host[:port]", 4448 by default).
 *
 * It speaks the job's side of the exchange: it sends the serialization header and a greeting
 * line, takes the client's version ("VERSAO_OK"), the command EXECUTE_COMMAND ("COMANDO_ACEITO")
 * and the line "jobName||command"; it runs the command with bash -c in its working folder and
 * answers with the command's output, or "Error - <output>" when the command exits non-zero.
 *
 * Run: java -cp target/classes com.alnora.etl.stub.JETLAgent [port] (listens on 127.0.0.1).
 */
public class JETLAgent {

	public static void main(String[] args) throws Exception {
		int intPort = args.length > 0 ? Integer.parseInt(args[0]) : 4448;
		try (ServerSocket serverSocket = new ServerSocket(intPort, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("JETL Agent listening on " + serverSocket.getLocalSocketAddress());
			while (true) {
				Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.flush();
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out.println("null");
			if (in.readLine() == null) return;
			oos.writeObject("VERSAO_OK");
			oos.flush();
			String strCommand = in.readLine();
			if (!"EXECUTE_COMMAND".equals(strCommand)) {
				oos.writeObject("COMANDO_INVALIDO");
				oos.flush();
				return;
			}
			oos.writeObject("COMANDO_ACEITO");
			oos.flush();
			String strLine = in.readLine();
			String strShell = strLine.indexOf("||") > -1 ? strLine.substring(strLine.indexOf("||") + 2) : strLine;
			System.out.println("Running [" + strLine.split("\\|\\|")[0] + "] " + strShell);
			Process proc = new ProcessBuilder("bash", "-c", strShell).redirectErrorStream(true).start();
			String strOutput = new String(proc.getInputStream().readAllBytes(), Charset.defaultCharset());
			int intExit = proc.waitFor();
			oos.writeObject(intExit == 0 ? strOutput : "Error - " + strOutput);
			oos.flush();
			Thread.sleep(1500);
		} catch (Exception ex) {
			System.out.println("Error - " + ex);
		}
	}
}
