package com.lansavo.pellavio.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.pellavio.vo.NewsItem;

import java.util.ArrayList;

// SKELETON: compile-only placeholder, to be written for real.
public class ChildViewPagerAdapter extends PagerAdapter {
	public ChildViewPagerAdapter(Context context, ArrayList<NewsItem> list) {
	}

	public int getCount() {
		return 0;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
