package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: compile-only placeholder, to be written for real.
public class XYChartView extends View {
	public XYChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void removeAllLine() {
	}

	public void setUnitX(String unit) {
	}

	public void addLine(String name, String[] xLabels, float[] values) {
	}

	public void setUnit(String xUnit, String yUnit) {
	}
}
