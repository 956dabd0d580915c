package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.util.HashMap;

// SKELETON: compile-only placeholder, to be written for real.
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

	public void setDayClickListener(OnDayClickListener listener) {
	}

	public void toLastmonth() {
	}

	public void toNextmonth() {
	}

	public void initView(String firstday, int period, int menstrualdays,
			HashMap<String, String> notedmap, HashMap<String, String> heartmap) throws ParseException {
	}

	public interface OnDayClickListener {
		void onDayClick();
	}
}
