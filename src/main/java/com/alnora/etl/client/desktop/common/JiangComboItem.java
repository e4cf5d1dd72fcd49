package com.alnora.etl.client.desktop.common;

import java.io.Serializable;

/**
 * One item of a list or menu: the text shown (key) and the id it stands for (value).
 * Serializable because menu nodes carry it through the cache server socket.
 */
public class JiangComboItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;
	
	public JiangComboItem(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
}
