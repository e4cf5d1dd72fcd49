/*
 * Holds an action's type id, id and message; only the type id can be read back, the other two are
 * write-only here.
 */
package com.alnora.etl.dao;

public class Action {
	
	private int actionTypeID;
	private int actionID;
	private String message;
	
	public int getActionTypeID() {
		return actionTypeID;
	}
	
	public void setActionTypeID(int actionTypeID) {
		this.actionTypeID = actionTypeID;
	}
	
	public void setActionID(int actionID) {
		this.actionID = actionID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
