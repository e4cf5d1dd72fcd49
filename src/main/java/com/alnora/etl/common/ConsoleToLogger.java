package com.alnora.etl.common;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.Level;

/**
 * Sends what is written to a console stream to a Logger, one line at a time. What the logger
 * itself writes while logging a line goes to the original stream, so a logger that writes to the
 * console does not loop.
 */
public class ConsoleToLogger extends OutputStream {

	private final PrintStream original;
	private final Level level;
	private final Logger logger;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final ThreadLocal<Boolean> logging = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public ConsoleToLogger(PrintStream original, Level level, Logger logger) {
		this.original = original;
		this.level = level;
		this.logger = logger;
	}

	public PrintStream getPrintStream() {
		return new PrintStream(this, true, StandardCharsets.UTF_8);
	}

	@Override
	public synchronized void write(int b) {
		if (logging.get()) {
			original.write(b);
		} else if (b == '\n') {
			flushLine();
		} else {
			buffer.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		if (logging.get()) {
			original.flush();
		}
	}

	private void flushLine() {
		String strLine = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		buffer.reset();
		if (strLine.endsWith("\r")) {
			strLine = strLine.substring(0, strLine.length() - 1);
		}
		logging.set(Boolean.TRUE);
		try {
			if (level.isMoreSpecificThan(Level.ERROR)) {
				logger.error(strLine);
			} else if (level.isMoreSpecificThan(Level.WARN)) {
				logger.warn(strLine);
			} else if (level.isMoreSpecificThan(Level.INFO)) {
				logger.info(strLine);
			} else {
				logger.debug(strLine);
			}
		} finally {
			logging.set(Boolean.FALSE);
		}
	}
}
