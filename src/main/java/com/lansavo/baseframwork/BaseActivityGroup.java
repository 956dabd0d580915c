/*
 * Builds a tab screen in which a row of radio buttons chooses which activity fills a shared
 * container. onCreate loads the subclass layout, which must contain activity_group_container and
 * activity_group_radioGroup. It gives each button an optional top icon and text, then maps a
 * checked button id to its index in getRadioButtonIds(). showTab starts getClasses()[index]
 * through the LocalActivityManager and puts that activity's window into the container. The two
 * arrays must line up by index.
 */
package com.lansavo.baseframwork;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lansavo.pellavio.R;

/**
 * 底部单选按钮切换的标签页框架：选中第i个按钮时，在容器中显示getClasses()[i]
 */
public abstract class BaseActivityGroup extends ActivityGroup {
	/**
	 * Holds only the current tab's window; showTab empties it before each add.
	 */
	private ViewGroup container;

	protected abstract int getLayoutResourceId();

	/**
	 * The order sets the tab index, so ids[i] must pair with getClasses()[i].
	 */
	protected abstract int[] getRadioButtonIds();

	// 为空时保留布局中按钮自己的图片和文字
	protected abstract int[] getRadioButtonImageIds();

	protected abstract String[] getRadioButtonTexts();

	public abstract Class<? extends Activity>[] getClasses();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		container = (ViewGroup) findViewById(R.id.activity_group_container);
		// Declared final because the checked-change listener below reads it.
		final int[] ids = getRadioButtonIds();
		int[] images = getRadioButtonImageIds();
		String[] texts = getRadioButtonTexts();
		for (int i = 0; i < ids.length; i++) {
			RadioButton button = (RadioButton) findViewById(ids[i]);
			// When the image or text array is shorter than ids, the remaining buttons keep what
			// the layout gave them. The image goes in the top slot of the compound drawables.
			if (i < images.length) {
				button.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
			}
			if (i < texts.length) {
				button.setText(texts[i]);
			}
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that is not in the array matches nothing, and no tab changes.
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// check() fires the listener, so the first tab shows at once. This needs at least one id.
		radioGroup.check(ids[0]);
	}

	/**
	 * 启动（或切回）第index个标签页，把它的窗口放进容器
	 */
	private void showTab(int index) {
		// Using the class name as the activity id gives each tab one record in the local manager.
		Class<? extends Activity> tab = getClasses()[index];
		Intent intent = new Intent(this, tab);
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity(tab.getName(), intent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
