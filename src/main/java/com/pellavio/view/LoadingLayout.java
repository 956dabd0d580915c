/*
 * Switches a loading area between a progress view, an error view with a retry button, and hidden,
 * and can reveal a content view on success. setLoadStrat shows progress, setLoadStop ends loading
 * either way, and setBtnRetry wires the retry action.
 */
package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavo.pellavio.R;

public class LoadingLayout extends RelativeLayout {

	private Button btnRetry;
	private TextView errTv;
	private RelativeLayout loadingMain;
	private LinearLayout ingLayout, errLayout;
	private Context context;

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingLayout(Context context) {
		super(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor keeps the context and inflates the layout, so the child-view
		// fields are set only for views built this way.
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loadinglayout, this);
		btnRetry = (Button) view.findViewById(R.id.retryBtn);
		errTv = (TextView) view.findViewById(R.id.errText);
		loadingMain = (RelativeLayout) view.findViewById(R.id.loadingMain);
		ingLayout = (LinearLayout) view.findViewById(R.id.loadLayoutIng);
		errLayout = (LinearLayout) view.findViewById(R.id.loadLayoutErr);
	}

	/**
	 * @param success
	 *            true:结束 false:失败
	 * @param view
	 *            如果成功要打开的View
	 * @param errStr
	 *            如果失败要提示的错误
	 */
	public void setLoadStop(boolean success, View view, String errStr) {

		if (!success) {
			ingLayout.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
			if (null != errStr) {
				errTv.setText(errStr);
			} else {
				// A null message falls back to the generic loading_err string.
				errTv.setText(getResources().getString(R.string.loading_err));
			}
		} else {
			// Success hides the whole container rather than just the progress part, so the error
			// part goes with it.
			loadingMain.setVisibility(View.GONE);
			if (null != view) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setLoadStrat() {
		loadingMain.setVisibility(View.VISIBLE);
		// The error part is hidden again here because a failed stop leaves it visible.
		errLayout.setVisibility(View.GONE);
		ingLayout.setVisibility(View.VISIBLE);
	}

	public void setBtnRetry(OnClickListener listener) {
		btnRetry.setOnClickListener(listener);
	}
}
