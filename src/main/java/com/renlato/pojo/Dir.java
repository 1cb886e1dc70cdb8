/*
 * Serializable holder for one row of the M_DIR template table, with field names matching the
 * column names so a reflection-based mapper can fill them by name. picext carries the template's
 * tags as DirExt objects. clone makes a shallow copy, so the copy shares the picext list and the
 * Timestamp objects with the original.
 */
package com.renlato.pojo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 模板 (表 M_DIR)，字段名与列名一致，供 BeanMapper 反射赋值
 */
public class Dir implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Integer grade;
	private Timestamp createtime;
	private Timestamp lastuse;
	private Integer vtype;
	private String remark;
	// 模板的标签 (表 M_EXT)
	private List<DirExt> picext;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Timestamp getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Timestamp createtime) {
		this.createtime = createtime;
	}

	public Timestamp getLastuse() {
		return lastuse;
	}

	public void setLastuse(Timestamp lastuse) {
		this.lastuse = lastuse;
	}

	public Integer getVtype() {
		return vtype;
	}

	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<DirExt> getPicext() {
		return picext;
	}

	public void setPicext(List<DirExt> picext) {
		this.picext = picext;
	}

	/**
	 * super.clone never throws here because the class implements Cloneable, so the catch only
	 * satisfies the checked exception.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
