/*
 * Wraps a ViewPager so that it takes every touch itself, tells a tap apart from a swipe, and
 * decides during a drag whether ancestors may take over. onTouchEvent tracks movement since the
 * last ACTION_DOWN in four fields. It reports a near-motionless release to the listener and
 * otherwise hands the event to the normal paging logic.
 */
package com.pellavio.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 判断view是左右滑动还是点击事件 (扩展了ViewPager) 优化顶部ViewPager滑动事件
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;
	// 手指上次位置及累计的滑动距离
	private float mXlastDistance;
	private float mYlastDistance;
	private float mXscrollDistance;
	private float mYscrollDistance;

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Always true, so the pager handles every gesture itself and child pages never receive
		// touches.
		return true;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 清零滑动距离并记录此刻手指位置
			mXscrollDistance = 0;
			mYscrollDistance = 0;
			mXlastDistance = ev.getX();
			mYlastDistance = ev.getY();
			// 请求父级及以上View不要拦截

			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// Y is summed as absolute steps and X as signed steps, so a drag 10 right then 10 left
			// still counts as a tap; a tap returns without passing the UP event to super.
			if (mYscrollDistance < 4 && Math.abs(mXscrollDistance) < 4) {
				onSingleTouch(getCurrentItem());
				return result;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float mCurrentX = ev.getX();
			float mCurrentY = ev.getY();
			mXscrollDistance += mCurrentX - mXlastDistance;
			mYscrollDistance += Math.abs(mCurrentY - mYlastDistance);
			mXlastDistance = ev.getX();
			mYlastDistance = ev.getY();

			// 手指向左滑动，还没到达最后一页：竖向滑动较多时让父级拦截，否则不让拦截
			if (mXscrollDistance < 0 && this.getCurrentItem() < this.getAdapter().getCount() - 1) {

				// Vertical movement at least as large as horizontal movement releases the gesture
				// to the parent.
				if (mYscrollDistance >= Math.abs(mXscrollDistance)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// 手指向右滑动，还没到达第一页：竖向滑动较多时让父级拦截，否则不让拦截
			if (mXscrollDistance > 0 && this.getCurrentItem() > 0) {

				if (mYscrollDistance >= Math.abs(mXscrollDistance)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// 手指向左滑动，已经到达最后一页,让父级及以上View拦截
			if (mXscrollDistance < 0 && this.getCurrentItem() == this.getAdapter().getCount() - 1) {
				getParent().requestDisallowInterceptTouchEvent(false);

			}

			// 手指向右滑动，已经到达第一页,让父级及以上View拦截
			if (mXscrollDistance > 0 && this.getCurrentItem() == 0) {
				getParent().requestDisallowInterceptTouchEvent(false);

			}
			break;
		}
		result = super.onTouchEvent(ev);
		return result;
	}

	/**
	 * 单击事件
	 */
	public void onSingleTouch(int postion) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(postion);
		}
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(int postion);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

}
