/*
 * Serializable bean with three fields: a parent path, a flag code and an id, each with a getter
 * and setter. The id is an Integer rather than an int, so it stays null until set.
 */
package com.renlato.pojo;

import java.io.Serializable;

/**
 * 用于记录被看过的那个相册 
 */
public class WatchFile implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String fatherpath;
	
	private String flagcode;
	
	private Integer id;
	
	public String getFatherpath() {
		return fatherpath;
	}
	
	public void setFatherpath(String fatherpath) {
		this.fatherpath = fatherpath;
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getFlagcode() {
		return flagcode;
	}
	
	public void setFlagcode(String flagcode) {
		this.flagcode = flagcode;
	}
}
