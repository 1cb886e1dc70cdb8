/*
 * Row model for a directory entry that stores four string properties and converts them on read.
 * The id becomes an Integer, the type code becomes a title from LookupTables.volumeTitles, and the
 * key/value string becomes readable text. The setters replace the property objects themselves.
 */
package com.renlato.pojo;

import com.renlato.LookupTables;

import javafx.beans.property.SimpleStringProperty;

public class Dircell {
	private SimpleStringProperty dirId;
	private SimpleStringProperty dirName;
	private SimpleStringProperty dirTypeName;
	private SimpleStringProperty dirKeyValue;
	
	public Dircell(String dirId, String dirName, String dirTypeName, String dirKeyValue){
		this.dirId = new SimpleStringProperty(dirId);
		this.dirName = new SimpleStringProperty(dirName);
		this.dirTypeName = new SimpleStringProperty(dirTypeName);
		this.dirKeyValue = new SimpleStringProperty(dirKeyValue);
	}
	
	public Integer getDirId() {
		return Integer.valueOf(this.dirId.get());
	}
	
	public void setDirId(SimpleStringProperty dirId) {
		this.dirId = dirId;
	}
	
	public String getDirName() {
		return this.dirName.get();
	}
	
	public void setDirName(SimpleStringProperty dirName) {
		this.dirName = dirName;
	}
	
	public String getDirTypeName() {
		// A code outside 0 to 3 throws IndexOutOfBoundsException, and a non-numeric or null code
		// throws NumberFormatException.
		return LookupTables.volumeTitles.get(Integer.parseInt(this.dirTypeName.get()));
	}
	
	public void setDirTypeName(SimpleStringProperty dirTypeName) {
		this.dirTypeName = dirTypeName;
	}
	
	//原值格式为 键1#键2@@@@值1#值2，拼接成 "键1: 值1 | 键2: 值2"
	public String getDirKeyValue() {
		// The limit of -1 keeps trailing empty parts: "a#b@@@@1#" gives keys a and b and values 1
		// and an empty string, producing "a: 1 | b: ". If there are fewer values than keys, the
		// loop throws ArrayIndexOutOfBoundsException.
		String[] filterValues1 = this.dirKeyValue.get().split("@@@@", -1);
		if(filterValues1.length < 2) {
			return "";
		}
		String[] keys = filterValues1[0].split("#", -1);
		String[] keyValues = filterValues1[1].split("#", -1);
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<keys.length; i++) {
			// The last pair gets no trailing separator.
			if(i == keys.length-1) {
				sb.append(keys[i]+": "+keyValues[i]);
			} else {
				sb.append(keys[i]+": "+keyValues[i]+" | ");
			}
		}
		return sb.toString();
	}
	
	public void setDirKeyValue(SimpleStringProperty dirKeyValue) {
		this.dirKeyValue = dirKeyValue;
	}
	
	public static void main(String[] args) {
		Dircell dsc = null;
		dsc = new Dircell(null, null, null, null);
		dsc.getDirKeyValue();
	}
}
