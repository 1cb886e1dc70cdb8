/*
 * Serializable holder for one file row of table SFILE, with id fields, a type, a path, a remark, a
 * grade and a hit count, plus a source flag in isexist. filename can only be set, and filetype has
 * neither a getter nor a setter, so it stays null unless something fills it by reflection.
 */
package com.renlato.pojo;

import java.io.Serializable;

/**
 * 模板中的文件 (表 SFILE)
 */
public class SFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer vid;
	private String vname;
	private Integer vtype;
	private String fpath;
	private String filename;
	private String remark;
	private Integer grade;
	private Integer hit;
	private Integer filetype;
	// 2 表示来自搜索结果
	private Integer isexist;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public Integer getVtype() {
		return vtype;
	}

	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Integer getHit() {
		return hit;
	}

	public void setHit(Integer hit) {
		this.hit = hit;
	}

	public Integer getIsexist() {
		return isexist;
	}

	public void setIsexist(Integer isexist) {
		this.isexist = isexist;
	}
}
