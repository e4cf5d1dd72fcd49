package com.alnora.etl.common;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Logger of the JETL classes, with log4j 2 behind it. The no-arg form is built as a field of most
 * classes, so it only looks up a logger: the web application's one once ContextListener has set it,
 * else the "com.alnora.etl" logger of the configuration on the classpath.
 */
public class Logger {

	public static final String strPattern = "%d{yyyy-MM-dd HH:mm:ss} %-5p %m%n";

	private org.apache.logging.log4j.Logger logger;

	public Logger() {
		org.apache.logging.log4j.Logger loggerWeb = launcherJETL.getLogger4j();
		this.logger = loggerWeb != null ? loggerWeb : LogManager.getLogger("com.alnora.etl");
	}

	public Logger(org.apache.logging.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * A logger that writes only to the file logFile (the log of one job execution).
	 */
	public Logger(String logFile, Level level) {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		synchronized (Logger.class) {
			Configuration config = ctx.getConfiguration();
			if (config.getLoggers().get(logFile) == null) {
				Appender appender = FileAppender.newBuilder().setName(logFile).withFileName(logFile).withAppend(true)
						.setLayout(PatternLayout.newBuilder().withPattern(strPattern).withConfiguration(config).build())
						.setConfiguration(config).build();
				appender.start();
				config.addAppender(appender);
				LoggerConfig loggerConfig = LoggerConfig.newBuilder().withLoggerName(logFile).withLevel(level).withAdditivity(false)
						.withRefs(new AppenderRef[] { AppenderRef.createAppenderRef(logFile, null, null) }).withConfig(config).build();
				loggerConfig.addAppender(appender, null, null);
				config.addLogger(logFile, loggerConfig);
				ctx.updateLoggers();
			}
		}
		this.logger = ctx.getLogger(logFile);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void warn(String message) {
		logger.warn(message);
	}

	public void error(String message) {
		logger.error(message);
	}
}
