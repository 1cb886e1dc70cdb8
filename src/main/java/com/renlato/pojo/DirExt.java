/*
 * Serializable holder for one template tag from table M_EXT: keyname and valueshow can be read and
 * written, while id and vid can only be set.
 */
package com.renlato.pojo;

import java.io.Serializable;

/**
 * 模板的一个标签 (表 M_EXT)
 */
public class DirExt implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer vid;
	private String keyname;
	private String valueshow;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public String getKeyname() {
		return keyname;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public String getValueshow() {
		return valueshow;
	}

	public void setValueshow(String valueshow) {
		this.valueshow = valueshow;
	}
}
