/*
 * Holds one day square of a month grid: its year, month and day, the rectangle it fills, and the
 * paints and marker bitmaps chosen for it. The constructor sets white text on a fixed default
 * background and precomputes offsets that centre the number. The setIs... methods only switch
 * colors, background or markers on and never undo them when passed false, so the last call that
 * assigns a paint wins. draw paints the background, the number, then any markers, and hitTest and
 * the getters map a touch back to its date.
 */
package com.pellavio.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Cell {

	private static final int CELL_RADIAN = 5;//圆角半径


	private boolean isNoted = false;//是否有记录
	private boolean isFirst = false;//是否是每月第一次记录
	private boolean isSafe = false;//是否为安全期
	private boolean clickable = false;//点击标记

	// 这个格子所在区域
	protected Rect mBound = null;
	// 显示的日期
	protected int mDayOfMonth = 1;
	// 和日期有关联的文本画笔
	protected Paint mTextPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	//cell背景画笔
	protected Paint mBackgroudPaint = null;
	
	protected Bitmap mainBitmap = null;
	protected Bitmap noteBitmap = null;
	
	protected int year;
	protected int month;
	

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	/**
	 * dayofmonth剧中处理用到的中间变量
	 */
	int dx, dy;
	
	/**
	 * 将当前cell设置为上个月的日期
	 * @param result  true:设置　false：不
	 * @param backgroudPaint 背景
	 */
	public void setIsLastMonth(boolean result, Paint backgroudPaint) {
		if (result) {
			mTextPaint.setColor(Color.GRAY);
			mBackgroudPaint = backgroudPaint;
		}
	}

	/**
	 * 将当前cell设置为下月日期
	 * @param result  true:设置　false：不
	 */
	public void setIsNextMonth(boolean result, Paint backgroudPaint) {
		if (result) {
			mTextPaint.setColor(Color.rgb(249, 193, 99));
			mBackgroudPaint = backgroudPaint;
		}
	}
	/**
	 * 					是否为安全期
	 * @param result
	 * @param backgroudPaint
	 */
	public void setIsSafe(boolean result, Paint backgroudPaint) {
		isSafe = result;
		// The flag follows result either way, but the background is replaced only on true.
		if (isSafe) {
			mBackgroudPaint = backgroudPaint;
		}
	}
	
	public void setPaint(Paint backgroudPaint) {
		mBackgroudPaint = backgroudPaint;
	}
	/**
	 * 当前日期是否是今天　是：字体黄色
	 * @param result：true ：代表是今天.false:代表不是今天
	 */
	public void setisToday(boolean result) {
		// Overrides any earlier text color, so calling this after setIsLastMonth(true, ...) leaves
		// the number yellow.
		if (result) {
			mTextPaint.setColor(Color.YELLOW);
		}
	}

	/**
	 * 当前日期是否是有记录　是：有图标标记
	 * @param result：true ：代表有.false:代表事不
	 */
	public void setIsNoted(boolean result, Bitmap bitmap) {
		if (result) {
			isNoted = true;
			noteBitmap = bitmap;
		}
	}
	/**
	 * 当前日期是否是生理期　是：有图标标记
	 * @param result：true ：代表是.false:代表不是
	 */
	public void setIsFirst(boolean result, Bitmap bitmap) {
		if (result) {
			isFirst = true;
			mainBitmap = bitmap;
		}
	}
	/**
	 * 构造方法
	 * @param dayOfMon	显示的数字
	 * @param rect		显示区域(实际大小)
	 * @param textSize	字体大小
	 */
	public Cell(int year,int month,int dayOfMon, Rect rect, float textSize ) {
		this(year,month,dayOfMon,rect,textSize, false );
	}
	/**
	 * 构造方法
	 * @param dayOfMon	显示的数字
	 * @param rect		显示区域(实际大小)
	 * @param textSize	字体大小
	 * @param bold		是否为粗体
	 */
	public Cell(int year,int month,int dayOfMon, Rect rect, float textSize ,boolean bold) {
		this.year = year;
		this.month = month;
		mDayOfMonth = dayOfMon;
		mBound = rect;
		// Text size is set before measuring, so dx and dy below match it; a later size change
		// would leave them stale.
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(Color.WHITE);
		if( bold ){
			mTextPaint.setFakeBoldText(true);
		}
		mBackgroudPaint = new Paint();
		mBackgroudPaint.setColor(Color.rgb(252, 208, 130));
		// Half the width of the day string, so starting the text at centerX - dx centres it
		// horizontally.
		dx = (int) mTextPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		// Text height (ascent magnitude plus descent) divided by 1.5 and truncated: ascent -30 and
		// descent 8 give 38 / 1.5 = 25, used as the baseline offset below centerY.
		dy = (int) ((int) (-mTextPaint.ascent() + mTextPaint.descent()) / 1.5);
	}

	/**
	 * 显示方法
	 * @param canvas
	 */
	protected void draw(Canvas canvas) {
		RectF tempRectF = new RectF(mBound.left, mBound.top, mBound.right, mBound.bottom);
		canvas.drawRoundRect(tempRectF, CELL_RADIAN, CELL_RADIAN, mBackgroudPaint);
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mTextPaint);
		drawBitmap(canvas);
	}

	/**
	 * 根据cell布尔变量与bitmap(isNoted,isFirst,mainBitmap,noteBitmap)决定是否应该在收尾标记,有则进行标记显示
	 * @param canvas
	 */
	private void drawBitmap(Canvas canvas) {
		if (isFirst) {
			// The icon sits a quarter of the free vertical space below the top and is centred
			// horizontally: bound height 100 and icon height 40 put it 15 pixels below the top.
			int top = ((mBound.bottom - mBound.top - mainBitmap.getHeight()) / 4) + mBound.top;
			int left = ((mBound.right - mBound.left - mainBitmap.getWidth()) / 2) + mBound.left;
			canvas.drawBitmap(mainBitmap, left, top, null);
		}
		if (isNoted) {
			// Pinned to the top-right corner, inset on both sides by twice the gap constant from
			// CalendarView.
			int top = mBound.top + CalendarView.Cell_GAP_LENGH * 2;
			int left = mBound.right - noteBitmap.getWidth() - CalendarView.Cell_GAP_LENGH * 2;
			canvas.drawBitmap(noteBitmap, left, top, null);
		}
	}
	
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	// 是否被点到

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}
	
	public String getDateString(){
		// Month and day are zero-padded to two digits: month 3 and day 7 give the year followed by
		// -03-07.
		String tmp = year + "-";
		if( month <10 ){
			tmp += "0" ;
		}
		tmp += month + "-" ;
		if( mDayOfMonth <10 ){
			tmp+= "0" ;
		}
		tmp += mDayOfMonth ;
		return tmp;
	}
}
