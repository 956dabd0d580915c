/*
 * Shows a pull-to-refresh news list whose header is a swipeable image carousel with page dots.
 * When online, findViews first starts the network chain, then shows cached JSON from Dbhelper
 * synchronously, so cached items appear until the network response replaces them. The network
 * chain runs in sequence: the image feed's handler stores the carousel items and starts the
 * article request for page txtIndex. The article handler then either rebuilds the list (page 0) or
 * appends to it. The isRefreshIng and isLoadMoreIng flags, cleared by onLoad, keep a refresh and a
 * load-more from running together.
 */
package com.lansavo.pellavio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pellavio.view.ChildViewPager;
import com.pellavio.view.LoadingLayout;
import com.pellavio.view.XListView;
import com.pellavio.vo.NewsCache;
import com.pellavio.vo.NewsContent;
import com.pellavio.vo.NewsItem;
import com.lansavo.baseframwork.BaseSubActivity;
import com.lansavo.pellavio.R;
import com.lansavo.pellavio.adpter.ChildViewPagerAdapter;
import com.lansavo.pellavio.adpter.WomenAdapter;
import com.lansavo.util.Dbhelper;
import com.lansavo.util.Log;
import com.lansavo.util.NetTask;
import com.lansavo.util.NetUtil;
import com.lansavo.util.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WomenActivity extends BaseSubActivity implements XListView.IXListViewListener {
	private final static String TAG = "WomenActivity";
	private WomenAdapter womenAdpter;
	private ChildViewPagerAdapter cAdapter;
	private XListView xListView;
	private ChildViewPager cViewPager;
	private ImageView[] imageGrounps;
	private ProgressBar pb;
	private View mHeader = null;
	private Context context;
	private NetTask netTaskImgs, netTaskTxt;
	private NewsCache newsCache;

	private NewsContent txtContent, imgContent;
	private LoadingLayout loadingLayout;
	private ArrayList<NewsItem> listNewsItem;
	private boolean isLoadMore = false, isLoadMoreIng = false,// 加载更多
			isRefresh = false, isRefreshIng = false;// 刷新
	private int txtIndex = 0;
	private boolean isAccess = false;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.womenactivity);
		context = this;
		listNewsItem = new ArrayList<NewsItem>();
		imgContent = new NewsContent();
		findViews();

	}

	private void findViews() {
		// 主界面数据
		loadingLayout = (LoadingLayout) findViewById(R.id.listViewLoad);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until setDataChanged shows network data; cached data never turns it
		// on.
		xListView.setPullLoadEnable(false);

		// 头部数据
		mHeader = getLayoutInflater().inflate(R.layout.xlistview_head_viewpager, null);
		cViewPager = (ChildViewPager) mHeader.findViewById(R.id.pager);
		pb = (ProgressBar) mHeader.findViewById(R.id.loadImages);

		if (NetUtil.checkNetIsAccess(context)) {
			isAccess = true;
			initHeadViewPagerData();
		} else {
			Toast.makeText(context, R.string.no_connect);
			isAccess = false;
		}

		// 缓存
		notNetWork();
	}

	/**
	 * 初始化头部ViewPager
	 */
	private void initHeadViewPagerData() {
		// A refresh restarts paging, so the next article response replaces the list instead of
		// appending, and the first pages are cached again.
		txtIndex = 0;// 重新到头部的时候页码数设置为0
		isLoadMore = false;
		isRefreshIng = true;// 设置为头部正在刷新
		netTaskImgs = new NetTask(context, imgshHandler);
		netTaskImgs.go("http://3g.lumen.example/zxapp/woman/focus_img_api.js", 0, isLoadMore);
	}

	/**
	 * 初始化ListView
	 */
	private void initListViewData() {
		isLoadMoreIng = true;
		// Page 0 requests focus_article_api.js and page n requests focus_article_api_n.js, so page
		// 3 gives focus_article_api_3.js.
		StringBuffer sb = new StringBuffer("http://3g.lumen.example/zxapp/woman/focus_article_api");
		if (txtIndex == 0) {
			sb.append(".js");
		} else {
			sb.append("_" + txtIndex);
			sb.append(".js");
		}
		netTaskTxt = new NetTask(context, txtHandler);
		netTaskTxt.go(sb.toString(), 1, isLoadMore);
	}

	/**
	 * json图片数据回调
	 */
	Handler imgshHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The article request starts first in every case, so the list still loads when the
			// image feed fails. Both handlers run on the main thread, so the article response is
			// handled only after this method has set imgContent, which the page-0 branch of
			// txtHandler reads.
			initListViewData();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:// 成功
				imgContent = (NewsContent) msg.obj;
				break;
			case NetTask.WHAT_NONET:// 没有网络
				imgContent.setNewsContent(null);
				break;
			case NetTask.WHAT_FAIL:// 失败
				imgContent.setNewsContent(null);
				break;
			case NetTask.WHAT_OUTTIME:// 超时
				imgContent.setNewsContent(null);
				break;
			case NetTask.WHAT_JSON:// 解析数据错误
				imgContent.setNewsContent(null);
				break;
			default:
				imgContent.setNewsContent(null);
				break;
			}
		}
	};

	/**
	 * json文字数据回调
	 */
	private Handler txtHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onLoad runs first, so every outcome clears both busy flags and stops the pull
			// animations.
			onLoad();
			switch (msg.what) {
			case NetTask.WHAT_SUCCESS:// 成功
				txtContent = (NewsContent) msg.obj;
				if (txtContent == null || txtContent.getNewsContent() == null
						|| txtContent.getNewsContent().size() == 0) {// 如果数据为空
					// An empty first page shows the error screen and breaks before the refresh
					// toast. An empty later page means the end of the feed, so load-more is turned
					// off.
					if (txtIndex == 0) {
						loadErr(getResources().getString(R.string.loading_err));
						break;
					} else {
						xListView.setPullLoadEnable(false);
						Toast.makeText(context, R.string.ok_all);
					}
				} else {
					if (txtIndex == 0) {
						// Page 0 replaces the items and rebuilds the adapter through
						// setDataChanged with isCache false, which turns load-more on.
						listNewsItem.clear();
						listNewsItem.addAll(txtContent.getNewsContent());
						setDataChanged(imgContent.getNewsContent(), listNewsItem, false);
					} else {
						// Later pages append to the list that was given to the adapter at page 0,
						// then notify the adapter.
						listNewsItem.addAll(txtContent.getNewsContent());
						womenAdpter.notifyDataSetChanged();
						Toast.makeText(context, R.string.ok_load);
					}
				}

				if (isRefresh) {
					Toast.makeText(context, R.string.ok_refresh);
				}

				break;
			case NetTask.WHAT_NONET:// 没有网络
				// Each failure shows the full error screen only for page 0; on later pages the
				// loaded items stay and a toast reports the failure.
				if (txtIndex == 0) {
					loadErr(getResources().getString(R.string.no_connect));
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_load));
				}
				break;
			case NetTask.WHAT_FAIL:// 失败
				if (txtIndex == 0) {
					loadErr(getResources().getString(R.string.fail_connect));
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_load));
				}
				break;
			case NetTask.WHAT_OUTTIME:// 超时
				if (txtIndex == 0) {
					loadErr(getResources().getString(R.string.out_connect));
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_load));
				}
				break;
			case NetTask.WHAT_JSON:// 解析数据错误
				if (txtIndex == 0) {
					loadErr(getResources().getString(R.string.data_error));
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_load));
				}
				break;
			default:
				if (txtIndex == 0) {
					loadErr(getResources().getString(R.string.request_err));
				} else {
					Toast.makeText(context, getResources().getString(R.string.fail_load));
				}
				break;
			}
			// Every response ends the refresh, so a later load-more shows no refresh toast.
			isRefresh = false;
		};
	};

	/**
	 * 加载数据失败
	 */
	@SuppressLint("ShowToast")
	public void loadErr(String message) {
		try {
			loadingLayout.setLoadStop(false, null, message);
			// The retry button checks the network again and reruns the whole chain from the image
			// feed, which resets paging to page 0.
			loadingLayout.setBtnRetry(new View.OnClickListener() {
				public void onClick(View v) {
					if (NetUtil.checkNetIsAccess(context)) {
						loadingLayout.setLoadStrat();
						initHeadViewPagerData();
					} else {
						Toast.makeText(context, R.string.loading_err);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		isRefreshIng = false;
		isLoadMoreIng = false;
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	/**
	 * 加载数据
	 * 
	 * @param listNewsImg
	 * @param listNewsTxt
	 * @param isCache
	 */
	public void setDataChanged(ArrayList<NewsItem> listNewsImg, ArrayList<NewsItem> listNewsTxt, boolean isCache) {
		// Nothing changes when the article list is null or empty. With cached data and no network,
		// that case shows the error screen; online, the network response is awaited.
		if (listNewsTxt != null && listNewsTxt.size() > 0) {// 列表数据
			setHeadViewPager(listNewsImg);

			womenAdpter = new WomenAdapter(context, listNewsTxt);
			// Adds mHeader only while the list reports at most one header view, because
			// setDataChanged runs once for cached data and again for network data.
			if (xListView.getHeaderViewsCount() <= 1 && mHeader != null) {
				xListView.addHeaderView(mHeader);
			}
			xListView.setAdapter(womenAdpter);
			xListView.setXListViewListener(this);

			xListView.setPullLoadEnable(!isCache);// 缓存不能加载更多、主页可以加载更多

			loadingLayout.setLoadStop(true, xListView, null);
		} else if (isCache && !isAccess) {// 访问列表时错误
			loadErr(getResources().getString(R.string.loading_err));
		}
	}

	/**
	 * 设置头部ViewPager
	 * 
	 * @param listImgs
	 */
	public void setHeadViewPager(final ArrayList<NewsItem> listImgs) {
		// No images gives a carousel with an empty adapter and no dots.
		if (listImgs == null || listImgs.size() == 0) {
			cAdapter = new ChildViewPagerAdapter(context, null);
			cViewPager.setAdapter(cAdapter);
		} else {
			imageGrounps = new ImageView[listImgs.size()]; // 有多少个
			LinearLayout ll = (LinearLayout) mHeader.findViewById(R.id.viewGrounp);
			ll.removeAllViews();
			for (int i = 0; i < imageGrounps.length; i++) {
				ImageView iv1 = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels: 5 on each side gives 10 between neighbouring dots.
				layoutParams.setMargins(5, 0, 5, 0);

				iv1.setLayoutParams(layoutParams);
				imageGrounps[i] = iv1;
				if (i == 0) {
					imageGrounps[i].setImageResource(R.drawable.dot_press);
				} else {
					imageGrounps[i].setImageResource(R.drawable.dot);
				}

				ll.addView(imageGrounps[i]);
			}

			cAdapter = new ChildViewPagerAdapter(context, listImgs);
			cViewPager.setAdapter(cAdapter);
			cViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				public void onSingleTouch(int position) {
					Intent intent = new Intent(context, ContentWapActivity.class);
					// position indexes listImgs, the same list given to the adapter, so a tap
					// opens that item in ContentWapActivity.
					intent.putExtra("arg", listImgs.get(position));
					startActivity(intent);
				}
			});

			cViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					// Marks only the dot of the selected page as pressed.
					for (int i = 0; i < imageGrounps.length; i++) {
						if (position == i) {
							imageGrounps[i].setImageResource(R.drawable.dot_press);
						} else {
							imageGrounps[i].setImageResource(R.drawable.dot);
						}
					}
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});

		}
		// The progress bar is hidden whether or not images arrived.
		pb.setVisibility(View.GONE);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	private String getTime() {
		// Month-day and hour:minute, shown as the list's last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * 刷新数据
	 */
	public void onRefresh() {
		// Ignored while a refresh or a load-more is running, as both move the shared page index.
		if (!isRefreshIng && !isLoadMoreIng) {
			// isRefresh makes the article handler show the refresh toast once.
			isRefresh = true;
			initHeadViewPagerData();
		} else {
			Toast.makeText(context, R.string.refresh_ing);
		}
	}

	/**
	 * 加载数据
	 */
	public void onLoadMore() {
		if (!isLoadMoreIng && !isRefreshIng) {
			isLoadMore = true;
			// The page number moves up before the request, so after page 0 the first load-more
			// asks for focus_article_api_1.js.
			txtIndex += 1;
			initListViewData();
		} else {
			Toast.makeText(context, R.string.load_ing);
		}
	}

	private boolean isCache = true;

	/**
	 * 读取缓存数据
	 */
	public void notNetWork() {
		newsCache = Dbhelper.getInstance(context).queryJson();
		// Proceeds when a cache exists or the network is up. With no cache but a network, the
		// reads below throw on the null cache and are caught, and because isAccess is true neither
		// error path runs.
		if (newsCache != null || isAccess) {
			NewsContent cacheImg = new NewsContent();
			NewsContent cacheTxt = new NewsContent();
			try {
				cacheImg.setJson(newsCache.getImageJson());
			} catch (Exception e1) {
				e1.printStackTrace();
				cacheImg.setNewsContent(null);
			}
			try {
				cacheTxt.setJson(newsCache.getTxtJson());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// Offline, an unreadable cached article list stops here with the error screen.
				if (!isAccess) {
					loadErr(getResources().getString(R.string.loading_err));
					return;
				}
			}

			if ((cacheTxt == null || cacheTxt.getNewsContent() == null || cacheTxt.getNewsContent().size() <= 0)
					&& !isAccess) {
				loadErr(getResources().getString(R.string.loading_err));
			} else {
				// The refresh-time label marks the list as coming from the cache.
				xListView.setRefreshTime("历史记录");
				setDataChanged(cacheImg.getNewsContent(), cacheTxt.getNewsContent(), true);
			}
		} else {
			loadErr(getResources().getString(R.string.loading_err));
		}
	}

	/**
	 * 再按一次退出系统
	 */
	long mExitTime = 0L;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// mExitTime starts at 0, so the first press always shows the toast. A second press
			// within 2000 ms finishes and ends the process. For example, presses at 0 and 1500 ms
			// exit, while presses at 0 and 2500 ms only show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000L) {
				Toast.makeText(getApplicationContext(), R.string.exit_app);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// The back key is consumed here in both branches.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
