/*
 * Holds one reminder row as a plain bean: every field except the id is text, including the repeat
 * interval, the start date and time and the on/off switch. Nothing is checked or converted on set
 * or get, so callers parse and compare the strings themselves. In the tests, the period setup
 * reads reminders 1 to 3 back through Dbhelper and expects repeat "28" and on_off "on".
 */
package com.pellavio.vo;

/**
 * 提醒闹钟，对应数据库AlarmClock表的一行
 */
public class AlermClock {
	/**
	 * Numeric key of the row; Dbhelper.getAlerm is called with it as a string, such as "1".
	 */
	private long id;
	private String name;// 提醒内容
	/**
	 * A number of days kept as text, for example "28", so it must be parsed before any date
	 * arithmetic.
	 */
	private String repeat;// 重复间隔天数，null为只提醒一次
	private String start_date;// yyyy-MM-dd
	private String start_time;// HH:mm
	/**
	 * Compared as text rather than as a boolean, so any value other than "on" or "off" passes
	 * through unchanged.
	 */
	private String on_off;// "on"或"off"
	private String noticeTime;
	private String peopleID;
	private String remark;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getOn_off() {
		return on_off;
	}

	public void setOn_off(String on_off) {
		this.on_off = on_off;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getPeopleID() {
		return peopleID;
	}

	public void setPeopleID(String peopleID) {
		this.peopleID = peopleID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
