/*
 * Measures its width from the number of x labels, and defaults to a height of 240 dp. onDraw maps
 * values to pixels through y(), which uses minY() and maxY(), so an override of either changes the
 * grid, the ticks and the points together. Every setter requests layout and a redraw, because the
 * width depends on the labels and the x-axis word. All lines share one set of x labels, and each
 * value's index is its column.
 */
package com.pellavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of the statistics page: axes with their unit words, one x label per point, the points
 * joined by a line with each value written above it. It is as wide as its points need, so the
 * HorizontalScrollView holding it scrolls. The y axis runs from 0 to just above the largest value;
 * subclasses may give it another range.
 */
public class XYChartView extends View {
	// 纵轴分几格
	private static final int STEPS = 6;
	// 以dp计的边距与每个点占的宽度
	private static final int LEFT = 48, TOP = 40, BOTTOM = 32, SPACE = 56, GAP = 8;

	/**
	 * Each array is one line's values; column i is drawn at slot i.
	 */
	ArrayList<float[]> lines = new ArrayList<float[]>();
	String[] xLabels = new String[0];
	/**
	 * xUnit is the x-axis name and unitX is its scale unit. They are drawn together as
	 * "name(unit)".
	 */
	String unitX = "", xUnit = "", yUnit = "";

	/**
	 * Pixels per dp, used to scale every dp constant.
	 */
	private float dp;
	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 数值文字下的白边，让压在线上的数值也看得清
	private Paint haloPaint;

	public XYChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		axisPaint.setColor(0xff888888);
		axisPaint.setStrokeWidth(dp);
		gridPaint.setColor(0xffeeeeee);
		linePaint.setColor(0xffe84c6a);
		linePaint.setStrokeWidth(2 * dp);
		textPaint.setColor(0xff666666);
		textPaint.setTextSize(12 * dp);
		// The copy takes textPaint's 12 dp size. Its alignment is fixed to centre here, while
		// textPaint's alignment changes during onDraw.
		haloPaint = new Paint(textPaint);
		haloPaint.setColor(0xffffffff);
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setStrokeWidth(3 * dp);
		haloPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void removeAllLine() {
		lines.clear();
		xLabels = new String[0];
		requestLayout();
		invalidate();
	}

	/**
	 * 横轴刻度的单位，写在横轴名称后的括号里
	 */
	public void setUnitX(String unit) {
		unitX = unit;
		requestLayout();
		invalidate();
	}

	/**
	 * 加一条折线；name不显示，横轴刻度取最后加的一条的
	 */
	public void addLine(String name, String[] xLabels, float[] values) {
		// Labels are replaced, but lines accumulate until removeAllLine.
		this.xLabels = xLabels;
		lines.add(values);
		requestLayout();
		invalidate();
	}

	public void setUnit(String xUnit, String yUnit) {
		this.xUnit = xUnit;
		this.yUnit = yUnit;
		requestLayout();
		invalidate();
	}

	protected float minY() {
		return 0;
	}

	/**
	 * 最大值向上取到STEPS的整数倍，使每格是整数
	 */
	protected float maxY() {
		float max = 0;
		for (float[] values : lines) {
			for (float value : values) {
				max = Math.max(max, value);
			}
		}
		// For example, a largest value of 20 gives ceil(20 / 6) = 4, so the top is 24. With no
		// values or all values zero the top is 6, which keeps maxY above minY.
		return Math.max(1, (float) Math.ceil(max / STEPS)) * STEPS;
	}

	private String xWord() {
		return unitX.length() > 0 ? xUnit + "(" + unitX + ")" : xUnit;
	}

	// 整数不带小数点
	private static String format(float value) {
		// 3.0 prints as "3" and 36.5 as "36.5".
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}

	// 数值在图上的纵坐标
	private float y(float value, float top, float bottom) {
		// Linear map from minY..maxY to bottom..top. With the 35-38 range, 36.5 lands halfway
		// between them.
		return bottom - (bottom - top) * (value - minY()) / (maxY() - minY());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 with 7 labels, (48 + 7 * 56 + 16) * 2 = 912 pixels, plus the width of the
		// x-axis word.
		int width = (int) ((LEFT + SPACE * xLabels.length + 2 * GAP) * dp + textPaint.measureText(xWord()));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (240 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = LEFT * dp, top = TOP * dp, bottom = getHeight() - BOTTOM * dp;
		// Leaves room at the right for the x-axis word and two gaps.
		float right = getWidth() - textPaint.measureText(xWord()) - 2 * GAP * dp;
		float min = minY(), max = maxY();
		// A third of the text size is used as a baseline offset to centre text on a line.
		float half = textPaint.getTextSize() / 3;
		// 横向网格线与纵轴刻度
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= STEPS; i++) {
			// Step i of 6 runs evenly from min to max. With 0 to 24, that is 0, 4, 8 and so on up
			// to 24.
			float value = min + (max - min) * i / STEPS, y = y(value, top, bottom);
			canvas.drawLine(left, y, right, y, gridPaint);
			canvas.drawText(format(value), left - GAP * dp, y + half, textPaint);
		}
		// 坐标轴及单位：纵轴单位在轴顶上方，横轴单位在轴末端右边
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(left, top - GAP * dp, left, bottom, axisPaint);
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		canvas.drawText(yUnit, GAP * dp, top - 2 * GAP * dp, textPaint);
		canvas.drawText(xWord(), right + GAP * dp, bottom + half, textPaint);
		// 横轴刻度
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xLabels.length; i++) {
			// Each label is centred in its SPACE-wide slot, the same x used for the points.
			canvas.drawText(xLabels[i], left + SPACE * dp * (i + 0.5f), bottom + 2 * GAP * dp + half, textPaint);
		}
		// 各点连线，再画点并在点上写数值
		for (float[] values : lines) {
			for (int i = 1; i < values.length; i++) {
				// Joins point i-1 to point i, so a line with one value draws no segment.
				canvas.drawLine(left + SPACE * dp * (i - 0.5f), y(values[i - 1], top, bottom),
						left + SPACE * dp * (i + 0.5f), y(values[i], top, bottom), linePaint);
			}
			for (int i = 0; i < values.length; i++) {
				float x = left + SPACE * dp * (i + 0.5f), y = y(values[i], top, bottom);
				canvas.drawCircle(x, y, 4 * dp, linePaint);
				// The white halo stroke is drawn first and the grey text on top, so a value stays
				// readable over the line.
				canvas.drawText(format(values[i]), x, y - GAP * dp, haloPaint);
				canvas.drawText(format(values[i]), x, y - GAP * dp, textPaint);
			}
		}
	}
}
