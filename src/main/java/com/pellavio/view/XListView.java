/*
 * A ListView with a pull-down header that triggers onRefresh and a tappable footer that triggers
 * onLoadMore. The header's visible height is the layout height of mHeaderContainer. Touch moves
 * change that height directly, and after release the Scroller animates it through computeScroll.
 * The mPullRefreshing and mPullLoading flags block repeat callbacks until stopRefresh or
 * stopLoadMore clears them.
 */
package com.pellavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.lansavo.pellavio.R;

/**
 * 下拉刷新、点击加载更多的ListView：自带一个头部(xlistview_header)和一个底部(xlistview_footer)
 */
public class XListView extends ListView {
	private final static int STATE_NORMAL = 0;// 下拉刷新
	private final static int STATE_READY = 1;// 松开刷新
	private final static int STATE_REFRESHING = 2;// 正在刷新
	/**
	 * A finger move of 90 pixels opens the header by 50.
	 */
	private final static float OFFSET_RADIO = 1.8f;// 手指移动与头部拉开的比例
	private final static int SCROLL_DURATION = 300;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no gesture start has been recorded.
	 */
	private float mLastY = -1;

	// 头部：外层高度即露出的高度，内容贴底
	private LinearLayout mHeaderView;
	private View mHeaderContainer, mHeaderContent;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * The release threshold, read from the content's layout height. The layout must give that
	 * content an exact height.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true, mPullRefreshing = false;

	// 底部：点击加载更多
	private View mFooterView, mFooterContent, mFooterProgress, mFooterHint;
	private boolean mEnablePullLoad = false, mPullLoading = false, mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// Zero height keeps the header hidden until it is pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有头部之后、最后添加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clearing the flag on disable lets a later enable start a load again.
			mPullLoading = false;
		}
		setFooterLoading(false);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// The guard makes a call while not refreshing do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	private void startLoadMore() {
		// While a load is running, further footer taps are ignored.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterLoading(true);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so a strong upward move just closes the header.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skipping an unchanged state avoids resetting the arrow and hint on every move.
		if (state == mHeaderState) {
			return;
		}
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// 箭头向下为下拉，向上为松开
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The header is ready to refresh once it is pulled past the full content height.
			setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at the top so the growing header stays on screen.
		setSelection(0);
	}

	/**
	 * 松手后头部收回：正在刷新时停在头部高度，否则全部收起
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// For example, with a header height of 100, a release at 150 while refreshing settles at
		// 100. A release at 80 without a refresh closes to 0.
		int finalHeight = mPullRefreshing && height > mHeaderHeight ? mHeaderHeight : 0;
		// While refreshing with the header at or below full height, it stays where it is.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each animation frame applies the Scroller's current value as the header height.
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下可能落在头部ViewPager上，此处也记下起点
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event may land on a child that consumes it, so the start point is also
			// recorded here. This keeps the first move's delta correct.
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉，或头部已拉开时，移动改变头部高度
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:// 松开、取消
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				// Release past the threshold starts one refresh; onRefresh is called only when no
				// refresh is running.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Passing every event on lets the list scroll and select as usual.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
