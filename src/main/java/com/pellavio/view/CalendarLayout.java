/*
 * Wraps a CalendarView created in code and forwards paging, data and tap handling to it. initView
 * parses the start date and hands all cycle data to the view, which rebuilds its cells. A tap
 * reaches OnDayClickListener through the inner view's click listener. By that time the view has
 * stored the touched cell.
 */
package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 装着月历CalendarView，负责翻月、传入周期数据和日期点击
 */
public class CalendarLayout extends FrameLayout {
	private CalendarView mainView;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainView = new CalendarView(context);
		addView(mainView);
	}

	public CalendarView getMainView() {
		return mainView;
	}

	/**
	 * 点中某天时回调，点中的格子由getMainView().getmTouchedCell()取得
	 */
	public void setDayClickListener(final OnDayClickListener listener) {
		// Replaces any earlier click listener on the inner view. performClick runs after
		// mTouchedCell is set, so the callback can read the tapped cell.
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDayClick();
			}
		});
	}

	/**
	 * addMonth also calls the month-change listener, so setMonthChangeListener must be called
	 * before paging.
	 */
	public void toLastmonth() {
		mainView.addMonth(-1);
	}

	public void toNextmonth() {
		mainView.addMonth(1);
	}

	/**
	 * @param firstday 最近一次经期开始日期 "yyyy-MM-dd"
	 * @param period 周期天数
	 * @param menstrualdays 经期天数
	 * @param notedmap 有记录的日期 -> 记录id
	 * @param heartmap 记录为经期开始的日期 -> 记录id
	 */
	public void initView(String firstday, int period, int menstrualdays,
			HashMap<String, String> notedmap, HashMap<String, String> heartmap) throws ParseException {
		// A malformed firstday throws ParseException before the view's data is touched.
		mainView.setData(new SimpleDateFormat("yyyy-MM-dd").parse(firstday), period,
				menstrualdays, notedmap, heartmap);
	}

	public interface OnDayClickListener {
		void onDayClick();
	}
}
