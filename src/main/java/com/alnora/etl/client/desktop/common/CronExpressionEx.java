package com.alnora.etl.client.desktop.common;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * Cron expression as the scheduler reads it. Wraps Quartz's CronExpression (a final class), so an
 * expression the scheduler refuses is refused here too (ParseException).
 */
public class CronExpressionEx {
	private CronExpression cronExpression;
	
	public CronExpressionEx(String cronExpression) throws ParseException {
		this.cronExpression = new CronExpression(cronExpression);
	}
	
	public Date getNextValidTimeAfter(Date date) {
		return cronExpression.getNextValidTimeAfter(date);
	}
}
