/*
 * Plain holder for one reminder: id, content, start time, an on flag and a start date. Every field
 * is a String except the flag.
 */
package com.pellavio.vo;

public class RemindModel {
	private String id;
	private String content;
	private String starttimeString;
	/**
	 * A boxed Boolean that can be null; unboxing a null value throws NullPointerException.
	 */
	private Boolean ison;
	private String startdateString;
	
	public RemindModel() {
		super();
	}

	/**
	 * Arguments follow field order, with the on flag before the start date.
	 */
	public RemindModel(String id, String content, String starttimeString,
			Boolean ison, String startdateString) {
		super();
		this.id = id;
		this.content = content;
		this.starttimeString = starttimeString;
		this.ison = ison;
		this.startdateString = startdateString;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStarttimeString() {
		return starttimeString;
	}

	public void setStarttimeString(String starttimeString) {
		this.starttimeString = starttimeString;
	}

	public Boolean getIson() {
		return ison;
	}

	public void setIson(Boolean ison) {
		this.ison = ison;
	}

	public String getStartdateString() {
		return startdateString;
	}

	public void setStartdateString(String startdateString) {
		this.startdateString = startdateString;
	}
	
}
