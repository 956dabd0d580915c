/*
 * Pages for the focus-image header. Each page is inflated when the pager asks for it and removed
 * when the pager destroys it. The page view itself serves as the pager's key object.
 */
package com.lansavo.pellavio.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavo.pellavio.R;
import com.pellavio.vo.NewsItem;

import java.util.ArrayList;

/**
 * 列表头部的焦点图：每页一张图和标题；列表为null时没有页
 */
public class ChildViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<NewsItem> list;
	/**
	 * Each adapter has its own loader and so its own bitmap cache, separate from the list's.
	 */
	private WomenAdapter.ImageLoader imageLoader = new WomenAdapter.ImageLoader();

	public ChildViewPagerAdapter(Context context, ArrayList<NewsItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// With a null list the count is zero, so instantiateItem is never called and list.get
		// cannot run.
		return list == null ? 0 : list.size();
	}

	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the pager contract needs the page added by hand, as the
		// next lines do.
		View view = LayoutInflater.from(context).inflate(R.layout.xlistview_head_viewpager_item, container, false);
		NewsItem item = list.get(position);
		((TextView) view.findViewById(R.id.headPagerItemTv)).setText(item.getTitle());
		imageLoader.load((ImageView) view.findViewById(R.id.headPagerItemIv), item.getImg(), R.drawable.img_default_big);
		container.addView(view);
		return view;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view it added.
		return view == object;
	}
}
