/*
 * Holds one news or advert entry, filled in one step by setJson from a server JSON object. Every
 * field is null until setJson runs, and only link can be changed afterwards.
 */
package com.pellavio.vo;

import org.json.JSONObject;

/**
 * 一条资讯（或广告）：列表行和头部图片页显示的内容
 */
public class NewsItem extends BaseBean {
	private String id;
	private String title;
	private String description;
	private String img;// 图片地址
	private String link;// 文章地址

	/**
	 * 从服务器返回的一个JSON对象读取各字段，缺少的字段为空字符串
	 */
	public void setJson(JSONObject json) {
		// optString gives an empty string for a missing key, so after this call a getter returns
		// "" rather than null for a missing field.
		id = json.optString("id");
		title = json.optString("title");
		description = json.optString("description");
		img = json.optString("img");
		link = json.optString("link");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
