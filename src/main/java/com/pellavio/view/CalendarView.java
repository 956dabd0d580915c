/*
 * Draws a six-week month grid and colours each day by its place in a repeating cycle. setData or
 * addMonth rebuilds the 42 cells, and onDraw paints them. The cells stay empty until cycle data is
 * set and the view has a size; onSizeChanged rebuilds them once the size is known. On a finger
 * lift, the tapped cell is stored before performClick, which is how CalendarLayout's callback
 * finds it.
 */
package com.pellavio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lansavo.pellavio.R;
import com.lansavo.util.Calendar_calcu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 月历：显示当月所在的6周x7天(周日在前)，按经期周期给每天着色并标记
 */
public class CalendarView extends View {
	/**
	 * Pixels between cells and around the grid.
	 */
	public static final int Cell_GAP_LENGH = 2;//格子间距

	// 当前显示月份的1号
	private Calendar mCalendar = Calendar.getInstance();
	private ArrayList<Cell> mCells = new ArrayList<Cell>();
	/**
	 * Set on each finger lift that lands inside a cell, and kept until the next such lift.
	 */
	private Cell mTouchedCell = null;
	private OnMonthChangeListener mMonthChangeListener;

	// 最近一次经期开始日期、周期天数、经期天数
	private Date mFirstday = null;
	private int mPeriod;
	private int mMenstrualdays;
	private HashMap<String, String> mNotedmap;
	private HashMap<String, String> mHeartmap;

	private Paint mPeriodPaint = new Paint();//经期
	private Paint mSafePaint = new Paint();//安全期
	private Paint mFertilePaint = new Paint();//易孕期
	private Paint mLastMonthPaint = new Paint();
	private Paint mNextMonthPaint = new Paint();
	private Bitmap mFirstBitmap;
	private Bitmap mNoteBitmap;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// 底色都较深，白色日期数字和黄色的今天清晰可读
		mPeriodPaint.setColor(Color.rgb(211, 47, 47));
		mSafePaint.setColor(Color.rgb(46, 125, 50));
		mFertilePaint.setColor(Color.rgb(123, 31, 162));
		// 上月日期为灰字，配浅灰底；下月日期为橙字，配深灰底
		mLastMonthPaint.setColor(Color.rgb(238, 238, 238));
		mNextMonthPaint.setColor(Color.rgb(97, 97, 97));
		mFirstBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.firstday);
		mNoteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		// Calendar months are zero-based, so 1 is added here.
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	/**
	 * 设置周期数据，保持当前显示的月份
	 */
	void setData(Date firstday, int period, int menstrualdays,
			HashMap<String, String> notedmap, HashMap<String, String> heartmap) {
		// The maps are kept by reference and must not be null, since initCells calls containsKey
		// on them.
		mFirstday = firstday;
		mPeriod = period;
		mMenstrualdays = menstrualdays;
		mNotedmap = notedmap;
		mHeartmap = heartmap;
		initCells();
		invalidate();
	}

	void addMonth(int months) {
		mCalendar.add(Calendar.MONTH, months);
		initCells();
		invalidate();
		mMonthChangeListener.onMonthChanged();
	}

	/**
	 * 生成42个格子：从当月1号所在周的周日开始
	 */
	private void initCells() {
		mCells.clear();
		// Both conditions leave the cell list empty, so nothing is drawn and no tap can hit a
		// cell.
		if (mFirstday == null || getWidth() == 0) {
			return;
		}
		// For example, a width of 702 gives (702 - 2) / 7 = 100 pixels per column.
		int cellWidth = (getWidth() - Cell_GAP_LENGH) / 7;
		int cellHeight = (getHeight() - Cell_GAP_LENGH) / 6;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Calendar day = (Calendar) mCalendar.clone();
		// DAY_OF_WEEK counts Sunday as 1. If the 1st is a Wednesday (4), the start moves back 3
		// days to Sunday.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 42; i++) {
			int left = Cell_GAP_LENGH + i % 7 * cellWidth;
			int top = Cell_GAP_LENGH + i / 7 * cellHeight;
			Cell cell = new Cell(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
					day.get(Calendar.DAY_OF_MONTH),
					new Rect(left, top, left + cellWidth - Cell_GAP_LENGH, top + cellHeight - Cell_GAP_LENGH),
					Math.min(cellWidth, cellHeight) * 0.4f);
			String date = cell.getDateString();
			// 周期第n天：最近经期开始那天为第1天，向前向后按周期天数循环
			int n = Calendar_calcu.calInterval(mFirstday, day.getTime(), "d") % mPeriod;
			n = (n < 0 ? n + mPeriod : n) + 1;
			// 与Remind.gettoday相同：经期之后为安全期到周期-19天，易孕期到周期-9天，其后安全期；
			// 周期-19不超过经期天数时，经期之后直接是易孕期
			if (n <= mMenstrualdays) {
				cell.setPaint(mPeriodPaint);
			} else if (n > mPeriod - 9 || (mPeriod - 19 > mMenstrualdays && n <= mPeriod - 19)) {
				cell.setIsSafe(true, mSafePaint);
			} else {
				cell.setPaint(mFertilePaint);
			}
			cell.setIsFirst(n == 1 || mHeartmap.containsKey(date), mFirstBitmap);
			cell.setIsNoted(mNotedmap.containsKey(date), mNoteBitmap);
			cell.setisToday(date.equals(today));
			// "yyyy-MM-dd" strings sort in date order, so only days after today are clickable.
			cell.setClickable(date.compareTo(today) > 0);
			// 上月、下月的日期置灰
			int month = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH);
			int shown = mCalendar.get(Calendar.YEAR) * 12 + mCalendar.get(Calendar.MONTH);
			cell.setIsLastMonth(month < shown, mLastMonthPaint);
			cell.setIsNextMonth(month > shown, mNextMonthPaint);
			mCells.add(cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Cell cell : mCells) {
			cell.draw(canvas);
		}
	}

	/**
	 * 抬起时找出点中的格子，再通知点击
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Cell cell : mCells) {
				// Cells are inset by the gap and do not overlap, so a lift hits at most one cell;
				// a lift in a gap hits none and causes no click.
				if (cell.hitTest((int) event.getX(), (int) event.getY())) {
					mTouchedCell = cell;
					performClick();
				}
			}
		}
		// Returning true keeps the whole gesture, so the UP event arrives.
		return true;
	}

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}
}
