/*
 * Plain holder for one day's calendar record: its id, flag code, whether love was made, measure
 * code, date, temperature and diary text. Codes are kept as strings, and their meanings are given
 * by the field comments.
 */
package com.pellavio.vo;

public class CalendarEvent {

	private String id;// 日程id
	private String jingqibiaozhi;// 经期标志位 1：经期开始 2：经期结束 3：无
	private boolean ismakelove;// 当日是否 做过爱
	private String anquancuoshi;// 措施 1 套套 2 药 3 均未使用
	private String eventDate;// 当日时间
	private String tiwen;// 体温
	private String remark;// 日记内容

	/**
	 * Leaves every string null and ismakelove false, so callers must set the codes before
	 * comparing them.
	 */
	public CalendarEvent() {
		super();
	}

	/**
	 * Arguments go in the same order as the fields: id, flag, ismakelove, measure, date,
	 * temperature, remark.
	 */
	public CalendarEvent(String idString, String jingqibiaozhiString,
			boolean ismakelove, String anquancuoshi, String eventDate,
			String tiwenString, String remarkString) {
		super();
		this.id = idString;
		this.jingqibiaozhi = jingqibiaozhiString;
		this.ismakelove = ismakelove;
		this.anquancuoshi = anquancuoshi;
		this.eventDate = eventDate;
		this.tiwen = tiwenString;
		this.remark = remarkString;
	}

	/**
	 * The accessors for id, jingqibiaozhi, tiwen and remark carry a "String" suffix that the
	 * fields lack.
	 */
	public String getIdString() {
		return id;
	}

	public void setIdString(String idString) {
		this.id = idString;
	}

	public String getJingqibiaozhiString() {
		return jingqibiaozhi;
	}

	public void setJingqibiaozhiString(String jingqibiaozhiString) {
		this.jingqibiaozhi = jingqibiaozhiString;
	}

	public boolean isIsmakelove() {
		return ismakelove;
	}

	public void setIsmakelove(boolean ismakelove) {
		this.ismakelove = ismakelove;
	}

	public String getAnquancuoshi() {
		return anquancuoshi;
	}

	public void setAnquancuoshi(String anquancuoshi) {
		this.anquancuoshi = anquancuoshi;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getTiwenString() {
		return tiwen;
	}

	public void setTiwenString(String tiwenString) {
		this.tiwen = tiwenString;
	}

	public String getRemarkString() {
		return remark;
	}

	public void setRemarkString(String remarkString) {
		this.remark = remarkString;
	}

}
