package com.lansavo.pellavio.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pellavio.vo.NewsItem;

import java.util.ArrayList;

// SKELETON: compile-only placeholder, to be written for real.
public class WomenAdapter extends BaseAdapter {
	private ArrayList<NewsItem> list;

	public WomenAdapter(Context context, ArrayList<NewsItem> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
