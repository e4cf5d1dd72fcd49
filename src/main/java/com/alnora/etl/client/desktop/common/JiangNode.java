package com.alnora.etl.client.desktop.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the object menu: a fixed folder (a label) or a metadata object (a JiangComboItem of
 * name and id), with its type and the flags the menu shows. Serializable because the cache server
 * deep-copies the menu and sends it over its socket.
 */
public class JiangNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object userObject;
	private JiangNodeType type;
	private boolean flgEnabled = true;
	private boolean flgLocked;
	private boolean flgRestrictedAccess;
	private ArrayList<String> lstAllowedAccess;
	
	public JiangNode(String label, JiangNodeType type) {
		this.userObject = label;
		this.type = type;
	}
	
	public JiangNode(JiangComboItem item, JiangNodeType type) {
		this.userObject = item;
		this.type = type;
	}
	
	public Object getUserObject() {
		return userObject;
	}
	
	public JiangNodeType getType() {
		return type;
	}
	
	public String getName() {
		if (userObject instanceof JiangComboItem) {
			return ((JiangComboItem) userObject).getKey();
		}
		return (String) userObject;
	}
	
	public void setFlgEnabled(boolean flgEnabled) {
		this.flgEnabled = flgEnabled;
	}
	
	public void setFlgLocked(boolean flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public boolean getFlgRestrictedAccess() {
		return flgRestrictedAccess;
	}
	
	public void setFlgRestrictedAccess(boolean flgRestrictedAccess) {
		this.flgRestrictedAccess = flgRestrictedAccess;
	}
	
	public List<String> getLstAllowedAccess() {
		return lstAllowedAccess;
	}
	
	public void setLstAllowedAccess(ArrayList<String> lstAllowedAccess) {
		this.lstAllowedAccess = lstAllowedAccess;
	}
}
