package com.alnora.etl.common;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * Logger of the JETL classes, with log4j 2 behind it. The no-arg form is built as a field of most
 * classes, so it only looks up a logger: the web application's one once ContextListener has set it,
 * else the "com.alnora.etl" logger of the configuration on the classpath. The file form writes the
 * log of one job execution by itself.
 */
public class Logger {

	private org.apache.logging.log4j.Logger logger;
	private Path logFile;
	private Level level;

	public Logger() {
		org.apache.logging.log4j.Logger loggerWeb = launcherJETL.getLogger4j();
		this.logger = loggerWeb != null ? loggerWeb : LogManager.getLogger("com.alnora.etl");
	}

	public Logger(org.apache.logging.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * A logger that writes only to the file logFile (the log of one job execution). The file is
	 * opened for each line, so a logger that its owner drops holds nothing open.
	 */
	public Logger(String logFile, Level level) {
		this.logFile = Path.of(logFile);
		this.level = level;
	}

	/** One line: to the job's file when there is one, else to the log4j logger. */
	private void write(Level levelMessage, String message) {
		if (logFile == null) {
			logger.log(levelMessage, message);
			return;
		}
		if (!levelMessage.isMoreSpecificThan(level)) {
			return;
		}
		String strLine = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(" ")
				.append(String.format("%-5s", levelMessage.name())).append(" ").append(message).append(System.lineSeparator()).toString();
		synchronized (Logger.class) {
			try {
				Files.writeString(logFile, strLine, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (Exception ex) {
				LogManager.getLogger("com.alnora.etl").error(new StringBuilder("[").append(logFile).append("] ").append(message).toString());
			}
		}
	}

	public void debug(String message) {
		write(Level.DEBUG, message);
	}

	public void info(String message) {
		write(Level.INFO, message);
	}

	public void info(Object message) {
		info(String.valueOf(message));
	}

	public void warn(String message) {
		write(Level.WARN, message);
	}

	public void error(String message) {
		write(Level.ERROR, message);
	}
}
