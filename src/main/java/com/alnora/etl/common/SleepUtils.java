package com.alnora.etl.common;

/**
 * Pause of the retry and polling loops.
 */
public class SleepUtils {

	/**
	 * Sleeps for the given milliseconds; an interruption only ends the pause early.
	 */
	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}
}
