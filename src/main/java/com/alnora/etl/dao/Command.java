/*
 * Pairs a command's int ID with its name, both filled only through setters.
 */
package com.alnora.etl.dao;

public class Command {
	
	private int commandID;
	private String commandName;
	
	public void setCommandID(int commandID) {
		this.commandID = commandID;
	}
	
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
}
