/*
 * Turns a JSON array string into a list of NewsItem objects, one per array element.
 */
package com.pellavio.vo;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewsContent extends BaseBean {
	private ArrayList<NewsItem> newsContent = null;
	/**
	 * An empty array leaves the list as it was, so it stays null on a fresh object rather than
	 * becoming empty. A malformed string or a non-object element throws.
	 */
	public void setJson(String str) throws Exception {
		JSONArray arr = new JSONArray(str);
		if(arr.length()>0){
			newsContent = new ArrayList<NewsItem>();
			for (int i = 0; i < arr.length(); i++) {
				NewsItem newsItem = new NewsItem();
				newsItem.setJson(arr.getJSONObject(i));
				newsContent.add(newsItem);
			}
		}
	}
	public ArrayList<NewsItem> getNewsContent() {
		return newsContent;
	}
	public void setNewsContent(ArrayList<NewsItem> newsContent) {
		this.newsContent = newsContent;
	}
	
}
