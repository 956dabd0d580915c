package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: compile-only placeholder, to be written for real.
public class CalendarView extends View {
	public static final int Cell_GAP_LENGH = 1;

	public CalendarView(Context context) {
		super(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getYear() {
		return 0;
	}

	public int getMonth() {
		return 0;
	}

	public Cell getmTouchedCell() {
		return null;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
	}

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}
}
