/*
 * Bean tree for a JSON reply: a status string, one list of picture entries and two lists of
 * advertisement entries, with a getter and setter for every field. The entry types, and PicInfo
 * and PeopleInfo nested in each picture entry, are inner rather than static classes, so each
 * instance belongs to an enclosing instance.
 */
package com.renlato.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用于映射返回的JSON内容
 */
public class PicJson implements Serializable {
	/**
	 * Fixed so that serialized forms stay compatible while the class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds PicObject entries, while response2 and response3 share the AdvObject type.
	 */
	private ArrayList<PicObject> response1;
	private ArrayList<AdvObject> response2;
	private ArrayList<AdvObject> response3;
	/**
	 * Kept as plain text; nothing here checks its value.
	 */
	private String status;
	
	public ArrayList<AdvObject> getResponse3() {
		return response3;
	}

	public void setResponse3(ArrayList<AdvObject> response3) {
		this.response3 = response3;
	}

	public ArrayList<AdvObject> getResponse2() {
		return response2;
	}

	public void setResponse2(ArrayList<AdvObject> response2) {
		this.response2 = response2;
	}
	
	public ArrayList<PicObject> getResponse1() {
		return response1;
	}
	
	public void setResponse1(ArrayList<PicObject> response1) {
		this.response1 = response1;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public class PicObject {
		private String picbig;
		/**
		 * An array of strings, unlike the single string picbig.
		 */
		private String[] picsmall;
		private String buyHref;
		private PicInfo picInfo;
		private PeopleInfo peopleInfo;
		
		public String getPicbig() {
			return picbig;
		}
		
		public void setPicbig(String picbig) {
			this.picbig = picbig;
		}
		
		/**
		 * Returns the stored array itself, so changes made by the caller show up in this object.
		 */
		public String[] getPicsmall() {
			return picsmall;
		}
		
		public void setPicsmall(String[] picsmall) {
			this.picsmall = picsmall;
		}
		
		public String getBuyHref(){
			return buyHref;
		}
		
		public void setBuyHref(String buyHref){
			this.buyHref = buyHref;
		}
		
		public PicInfo getPicInfo() {
			return picInfo;
		}

		public void setPicInfo(PicInfo picInfo) {
			this.picInfo = picInfo;
		}

		public PeopleInfo getPeopleInfo() {
			return peopleInfo;
		}

		public void setPeopleInfo(PeopleInfo peopleInfo) {
			this.peopleInfo = peopleInfo;
		}

		public class PicInfo {
			/**
			 * All four values stay strings; nothing here parses them as numbers.
			 */
			private String total;
			private String rest;
			private String money;
			private String code;
			
			public String getTotal() {
				return total;
			}
			
			public void setTotal(String total) {
				this.total = total;
			}
			
			public String getRest() {
				return rest;
			}
			
			public void setRest(String rest) {
				this.rest = rest;
			}
			
			public String getMoney() {
				return money;
			}
			
			public void setMoney(String money) {
				this.money = money;
			}
			
			public String getCode() {
				return code;
			}
			
			public void setCode(String code) {
				this.code = code;
			}
		}
		
		public class PeopleInfo {
			private String name;
			/**
			 * Height and age are strings as received, not numbers.
			 */
			private String height;
			private String age;
			private String city;
			
			public String getName() {
				return name;
			}
			
			public void setName(String name) {
				this.name = name;
			}
			
			public String getHeight() {
				return height;
			}
			
			public void setHeight(String height) {
				this.height = height;
			}
			
			public String getAge() {
				return age;
			}
			
			public void setAge(String age) {
				this.age = age;
			}
			
			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}
		}
	}
	
	/**
	 * Flat set of five string fields. Its code field is separate from the code field in PicInfo.
	 */
	public class AdvObject {
		
		private String advpic;
		private String advhref;
		private String advdescp;
		private String advpri;
		private String code;
		
		public String getAdvpic(){
			return advpic;
		}
		
		public void setAdvpic(String advpic){
			this.advpic = advpic;
		}
		
		public String getAdvhref(){
			return advhref;
		}
		
		public void setAdvhref(String advhref){
			this.advhref = advhref;
		}
		
		public String getAdvdescp(){
			return advdescp;
		}
		
		public void setAdvdescp(String advdescp){
			this.advdescp = advdescp;
		}
		
		public String getAdvpri(){
			return advpri;
		}
		
		public void setAdvpri(String advpri){
			this.advpri = advpri;
		}
		
		public String getCode(){
			return code;
		}
		
		public void setCode(String code){
			this.code = code;
		}
	}
}
