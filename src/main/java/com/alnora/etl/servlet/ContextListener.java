/*
 * At web application startup, builds a Log4j 2 configuration in code that writes to one
 * daily-rolling file under the homeDir context parameter and sets levels for a list of third-party
 * logger names. It then routes System.err and System.out through the project Logger and hands the
 * Log4j logger to launcherJETL. contextInitialized must store the ServletContext before calling
 * inicializeLogger, which reads homeDir from it and fills the logger fields that the stream
 * redirection then uses. The whole sequence is skipped when launcherJETL already holds a logger.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.common.ConsoleToLogger;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.nio.charset.Charset;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;

@WebListener("application context listener")
public class ContextListener implements ServletContextListener	{

	/**
	 * Set in contextInitialized and read by inicializeLogger; if inicializeLogger runs while it is
	 * null, the homeDir lookup throws inside the try and no configuration is installed, but the
	 * logger fields are still assigned.
	 */
	ServletContext ctx = null;
	/**
	 * Wraps loggerLog4j; both stay null until inicializeLogger runs, so getLogger returns null
	 * before that or when contextInitialized skips setup.
	 */
	Logger logger = null;
	org.apache.logging.log4j.Logger loggerLog4j = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {

		// Setup runs only while launcherJETL has no logger; the setLogger call at the end fills
		// it, so any later call does nothing.
		if (launcherJETL.getLogger4j() == null)	{
			ctx = event.getServletContext();

			// Must run before the info calls and redirections below, because it assigns the logger
			// they use.
			inicializeLogger();
			
			logger.info("Logger inicialized...");
	
			logger.info("creating Logger System.err...");
			// Both console streams are wrapped at INFO, so text written to System.err is logged at
			// the same level as System.out; each ConsoleToLogger is handed the current stream
			// before it is replaced.
			System.setErr(new ConsoleToLogger(System.err, Level.INFO, logger).getPrintStream());
					
			logger.info("creating Logger System.out...");
			System.setOut(new ConsoleToLogger(System.out, Level.INFO, logger).getPrintStream());
			
			launcherJETL.setLogger(loggerLog4j);
		}
	}
	
	/**
	 * Nothing is undone on shutdown: the console streams stay redirected and the Log4j
	 * configuration stays installed.
	 */
	public void contextDestroyed(ServletContextEvent event) { }	

	public void inicializeLogger() {
		try {			
			// These are JVM-wide system properties, seen by every component in the same process.
			System.setProperty("com.mchange.v2.log.Log4jMLog.DEFAULT_CUTOFF_LEVEL","ERROR");
			
			System.setProperty("log4j2.enable.threadlocals", "true");
			System.setProperty("log4j2.enable.direct.encoders", "true");
			
			String strLogName = "";

			PatternLayout layout = PatternLayout.createLayout("[%p] %d{yyyy-MM-dd HH:mm:ss} %m%n", null, null, null, Charset.defaultCharset(), false, false, null, null);			
	
			//inicilize log4j 2
			ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			builder.setStatusLevel(Level.INFO);
			builder.setConfigurationName("DefaultFileLogger");
			
			LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout").addAttribute("pattern", layout);

			AppenderComponentBuilder appenderBuilder = null;
			
			// Example: homeDir /opt/jetl gives /opt/jetl/logs/jetl_webserver.log; an unset homeDir
			// makes getInitParameter return null, and concatenation then yields
			// null/logs/jetl_webserver.log.
			strLogName = ctx.getInitParameter("homeDir") + "/logs/jetl_webserver.log";
			
			// With interval 1 and a filePattern whose smallest date unit is the day, the policy
			// rolls once a day, and modulate aligns rollover to the day boundary rather than to
			// startup time.
			ComponentBuilder triggeringPolicies = builder.newComponent("Policies")
				        .addComponent(builder.newComponent("TimeBasedTriggeringPolicy")
				        	.addAttribute("modulate", "true")
				        	.addAttribute("interval", "1")
				        	);
			
			ComponentBuilder defaultRolloverStrategy = builder.newComponent("DefaultRolloverStrategy")
				        .addAttribute("max", 30);
			
			// Every appender reference below uses the exact name LogToFile, so renaming it here
			// means renaming them too; on rollover the current file gets the date filled into the
			// %d part of filePattern.
			appenderBuilder = builder.newAppender("LogToFile", "RollingFile")
				.addAttribute("fileName", strLogName)
				.add(layoutBuilder)
				.addAttribute("filePattern", ctx.getInitParameter("homeDir") + "/logs/jetl_webserver.log.%d{yyyy-MM-dd}")
				.addComponent(triggeringPolicies)
				.addComponent(defaultRolloverStrategy)
				;
			
			builder.add(appenderBuilder);
	
			// The root handles events from any logger name not configured below, at INFO and
			// above.
			RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.INFO);
			rootLogger.add(builder.newAppenderRef("LogToFile"));		
			builder.add(rootLogger);
			
			
			// The Apache and httpclient entries only raise the threshold to ERROR and leave
			// additivity at its default, unlike the entries from com.alnora.etl on, which set it
			// to false.
			LoggerComponentBuilder loggerOrgApache = builder.newLogger("org.apache", Level.ERROR);
			loggerOrgApache.add(builder.newAppenderRef("LogToFile"));
			builder.add(loggerOrgApache);

			LoggerComponentBuilder loggerOrgApacheHttp = builder.newLogger("org.apache.http", Level.ERROR);
			loggerOrgApacheHttp.add(builder.newAppenderRef("LogToFile"));
			builder.add(loggerOrgApacheHttp);
			
			LoggerComponentBuilder loggerOrgApacheHttpWire = builder.newLogger("org.apache.http.wire", Level.ERROR);
			loggerOrgApacheHttpWire.add(builder.newAppenderRef("LogToFile"));
			builder.add(loggerOrgApacheHttpWire);
			
			LoggerComponentBuilder loggerHttpClient = builder.newLogger("httpclient", Level.ERROR);
			loggerHttpClient.add(builder.newAppenderRef("LogToFile"));
			builder.add(loggerHttpClient);
			
			// Application events stay at INFO; with additivity false they are written through this
			// entry's appender reference and not passed on to the root.
			LoggerComponentBuilder loggerComJiangETL = builder.newLogger("com.alnora.etl", Level.INFO);
			loggerComJiangETL.add(builder.newAppenderRef("LogToFile"));
			loggerComJiangETL.addAttribute("additivity", false);
			builder.add(loggerComJiangETL);			

			LoggerComponentBuilder loggerQuartzLog4j = builder.newLogger("log4j.logger.org.quartz", Level.ERROR);
			loggerQuartzLog4j.add(builder.newAppenderRef("LogToFile"));
			loggerQuartzLog4j.addAttribute("additivity", false);
			builder.add(loggerQuartzLog4j);
			
			LoggerComponentBuilder loggerQuartz = builder.newLogger("org.quartz", Level.ERROR);
			loggerQuartz.add(builder.newAppenderRef("LogToFile"));
			loggerQuartz.addAttribute("additivity", false);
			builder.add(loggerQuartz);			
			
			LoggerComponentBuilder loggerMChangeC3P0 = builder.newLogger("log4j.logger.com.mchange.v2.c3p0", Level.ERROR);
			loggerMChangeC3P0.add(builder.newAppenderRef("LogToFile"));
			loggerMChangeC3P0.addAttribute("additivity", false);
			builder.add(loggerMChangeC3P0);			
			
			LoggerComponentBuilder loggerMChangev2C3P0 = builder.newLogger("com.mchange.v2.c3p0", Level.ERROR);
			loggerMChangev2C3P0.add(builder.newAppenderRef("LogToFile"));
			loggerMChangev2C3P0.addAttribute("additivity", false);
			builder.add(loggerMChangev2C3P0);			
			
			LoggerComponentBuilder loggerMChange = builder.newLogger("log4j.logger.com.mchange", Level.ERROR);
			loggerMChange.add(builder.newAppenderRef("LogToFile"));
			loggerMChange.addAttribute("additivity", false);
			builder.add(loggerMChange);
			
			LoggerComponentBuilder loggerMChangeRoot = builder.newLogger("com.mchange", Level.ERROR);
			loggerMChangeRoot.add(builder.newAppenderRef("LogToFile"));
			loggerMChangeRoot.addAttribute("additivity", false);
			builder.add(loggerMChangeRoot);

			LoggerComponentBuilder loggerMVAConnection = builder.newLogger("log4j.logger.com.sas.rio.MVAConnection", Level.ERROR);
			loggerMVAConnection.add(builder.newAppenderRef("LogToFile"));
			loggerMVAConnection.addAttribute("additivity", false);			
			builder.add(loggerMVAConnection);
			
			LoggerComponentBuilder loggerMVAPreparedStatement = builder.newLogger("log4j.logger.com.sas.rio.MVAPreparedStatement", Level.ERROR);
			loggerMVAPreparedStatement.add(builder.newAppenderRef("LogToFile"));
			loggerMVAPreparedStatement.addAttribute("additivity", false);			
			builder.add(loggerMVAPreparedStatement);
			
			LoggerComponentBuilder loggerMVAStatement = builder.newLogger("log4j.logger.com.sas.rio.MVAStatement", Level.ERROR);
			loggerMVAStatement.add(builder.newAppenderRef("LogToFile"));
			loggerMVAStatement.addAttribute("additivity", false);
			builder.add(loggerMVAStatement);
			
			LoggerComponentBuilder loggerMVAResultSet = builder.newLogger("log4j.logger.com.sas.rio.MVAResultSet", Level.ERROR);
			loggerMVAResultSet.add(builder.newAppenderRef("LogToFile"));
			loggerMVAResultSet.addAttribute("additivity", false);
			builder.add(loggerMVAResultSet);
			
			// OFF discards every event for these two names.
			LoggerComponentBuilder loggerHiveRootLogger = builder.newLogger("hive.root.logger", Level.OFF);
			loggerHiveRootLogger.add(builder.newAppenderRef("LogToFile"));
			loggerHiveRootLogger.addAttribute("additivity", false);			
			builder.add(loggerHiveRootLogger);
			
			LoggerComponentBuilder loggerHiveLogThreshold = builder.newLogger("hive.log.threshold", Level.OFF);
			loggerHiveLogThreshold.add(builder.newAppenderRef("LogToFile"));
			loggerHiveLogThreshold.addAttribute("additivity", false);
			builder.add(loggerHiveLogThreshold);
			
			LoggerComponentBuilder loggerClouderaHive = builder.newLogger("com.cloudera.hive", Level.ERROR);
			loggerClouderaHive.add(builder.newAppenderRef("LogToFile"));
			loggerClouderaHive.addAttribute("additivity", false);			
			builder.add(loggerClouderaHive);

			LoggerComponentBuilder loggerChExec = builder.newLogger("ch.vorburger.exec", Level.ERROR);
			loggerChExec.add(builder.newAppenderRef("LogToFile"));
			loggerChExec.addAttribute("additivity", false);			
			builder.add(loggerChExec);
			
			//To reconfigure your logging within running application:
			Configurator.reconfigure((Configuration) builder.build());
		} catch (Exception ex)	{
			// System.out is still the original console here, because contextInitialized redirects
			// it only after this method returns; when this catch runs, no configuration from this
			// method is installed.
			System.out.println("[inicializeJobLogger] Error - " + ex.toString());
		}
		
		// Named after launcherJETL, so the com.alnora.etl settings above apply to it.
		loggerLog4j = LogManager.getLogger(launcherJETL.class);
		// Assigned even after a failure above, so the info calls in contextInitialized never hit a
		// null logger.
		logger = new Logger(loggerLog4j);
	} 
	
	public Logger getLogger() {
		return logger;
	} 	
}
