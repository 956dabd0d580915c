package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The temperature chart: an XYChartView whose y axis always spans body temperature, 35 to 38 ℃.
 */
public class TiwenXYChartView extends XYChartView {
	public TiwenXYChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float minY() {
		// With 35 to 38 over six steps, each grid line is 0.5 ℃ apart.
		return 35;
	}

	@Override
	protected float maxY() {
		return 38;
	}
}
