package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// SKELETON: compile-only placeholder, to be written for real.
public class XListView extends ListView {
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}

	public void setRefreshTime(String time) {
	}

	public void setXListViewListener(IXListViewListener listener) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
