/*
 * Tests the news list screen, its picture header pages and the article web page against a
 * StubNewsServer that serves files from a directory. Loading runs on real background threads, so
 * await idles the main looper again and again and polls a condition until it holds or ten seconds
 * pass. Small helpers read the XListView through its header-view adapter, build touches and pull
 * gestures, and wait for toasts. Dbhelper's static instance is cleared before each test and the
 * server is stopped after it, so a test never sees another test's data.
 */
package com.lansavo.pellavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavo.pellavio.activity.ContentWapActivity;
import com.lansavo.pellavio.activity.WomenActivity;
import com.lansavo.util.Dbhelper;
import com.pellavio.view.XListView;
import com.pellavio.vo.NewsItem;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubNewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * The tests expect this directory to give 8 rows on the first page and 5 on the second.
	 */
	static final String DATA = "stubs/server/data";
	static final String BASE = "http://3g.lumen.example/zxapp/woman/";
	StubNewsServer server;

	abstract static class Cond {
		abstract boolean ok();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	static void await(Cond c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.ok()) {
				return;
			}
			// Fails the test once ten seconds pass without the condition holding; the 20 ms sleep
			// lets the loading threads move on between checks.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Dbhelper keeps one instance for the process; each test has a new app and database. */
	@Before
	public void freshDb() throws Exception {
		Field f = Dbhelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		// Setting the private static field to null makes the next Dbhelper open on this test's
		// application instead of reusing the instance from an earlier test.
		f.set(null, null);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.xListView);
	}

	static int rows(XListView lv) {
		// Counts data rows only, because the wrapped adapter leaves out the header and footer
		// views; it is 0 while the list has no adapter yet.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static View row(XListView lv, int i) {
		// Turns a data row index into a child index by skipping the header views and any rows
		// scrolled off the top; returns null when that row is not laid out.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View footer(XListView lv) {
		// The last position of the header-view adapter is the footer, so the adapter is asked for
		// a fresh view of it.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static WomenActivity loaded(final int n) throws Exception {
		final WomenActivity a = Robolectric.buildActivity(WomenActivity.class).setup().get();
		await(new Cond() {
			boolean ok() {
				// Also waits for the list to be visible and for row 0 to be laid out, so later
				// lookups through row() do not get null.
				return rows(list(a)) == n && list(a).getVisibility() == View.VISIBLE && row(list(a), 0) != null;
			}
		});
		return a;
	}

	static void awaitToast(final String s) throws Exception {
		await(new Cond() {
			boolean ok() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void touch(View v, int action, float y) {
		touch(v, action, 100, y);
	}

	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pulls the list down from a row by dy pixels; returns the header hint before letting go. */
	static String pull(XListView lv, int dy) {
		touch(lv, MotionEvent.ACTION_DOWN, 200);
		// Moves in 10-pixel steps, so a pull of 60 sends six moves and ends 60 pixels below the
		// press at y = 200.
		for (int y = 10; y <= dy; y += 10) {
			touch(lv, MotionEvent.ACTION_MOVE, 200 + y);
		}
		// The hint is read before the release, because letting go changes it.
		String hint = text(lv, R.id.xlistview_header_hint_textview);
		touch(lv, MotionEvent.ACTION_UP, 200 + dy);
		return hint;
	}

	@Test
	public void firstLoadShowsHeaderPagesAndRows() throws Exception {
		server = StubNewsServer.start(DATA);
		final WomenActivity a = loaded(StubNewsServer.PAGE_SIZE);
		final XListView lv = list(a);
		// Two header views sit above the rows, which is why the adapter item indices further down
		// are offset by 2.
		assertEquals(2, lv.getHeaderViewsCount());
		assertEquals("经期饮食：这些食物帮你缓解痛经", text(row(lv, 0), R.id.xListViewTitle));
		assertEquals("温热、清淡、少生冷，经期饮食有讲究。", text(row(lv, 0), R.id.xListViewDescription));
		assertEquals("月经周期不规律的五个常见原因", text(row(lv, 1), R.id.xListViewTitle));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(pager.getHeight() > 100);
		assertEquals("呵护自己，从了解周期开始", text(pager.getChildAt(0), R.id.headPagerItemTv));
		assertEquals(View.GONE, a.findViewById(R.id.loadImages).getVisibility());
		// A fresh load shows a refresh time in the header, not the history label that marks cached
		// rows.
		assertFalse("历史记录".equals(text(lv, R.id.xlistview_header_time)));
		// the dots follow the page
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.viewGrounp);
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(1);
		// Selecting page 1 switches its dot to the pressed drawable and sets page 0's dot back to
		// the plain one.
		assertEquals(R.drawable.dot_press, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// the placeholders give way to the pictures (thumb 64 px, header image 320 px wide)
		final ImageView thumb = (ImageView) row(lv, 0).findViewById(R.id.xListViewImage);
		final ImageView big = (ImageView) pager.getChildAt(0).findViewById(R.id.headPagerItemIv);
		// The pictures arrive on background threads, so their widths are polled rather than read
		// once.
		await(new Cond() {
			boolean ok() {
				return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64
						&& ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 320;
			}
		});
	}

	@Test
	public void loadMoreAppendsUntilAnEmptyPageThenRefreshReloads() throws Exception {
		server = StubNewsServer.start(DATA);
		WomenActivity a = loaded(8);
		final XListView lv = list(a);
		footer(lv).performClick();
		awaitToast("加载成功");
		// The second page adds five rows to the first eight; items 2 + 7 and 2 + 8 are the last
		// row of page one and the first row of page two, which checks where the pages join.
		assertEquals(13, rows(lv));
		assertEquals("如何正确记录基础体温", ((NewsItem) lv.getAdapter().getItem(2 + 7)).getTitle());
		assertEquals("经前综合征的自我调节", ((NewsItem) lv.getAdapter().getItem(2 + 8)).getTitle());
		footer(lv).performClick();
		// An empty page leaves the count at 13 and hides the footer's content, so no further load
		// can be asked for.
		awaitToast("已经全部加载完了");
		assertEquals(13, rows(lv));
		assertEquals(View.GONE, footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility());

		// a short pull does nothing; one past the header's height refreshes page 0
		int toasts = ShadowToast.shownToastCount();
		assertEquals("下拉刷新", pull(lv, 60));
		// After a short wait and an idle, an unchanged toast count shows that the 60-pixel pull
		// started no refresh.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("松开刷新数据", pull(lv, 300));
		assertEquals("正在加载…", text(lv, R.id.xlistview_header_hint_textview));
		awaitToast("刷新成功");
		// The refresh reloads page 0 and replaces the list, so it drops back to 8 rows and shows
		// the footer again.
		assertEquals(8, rows(lv));
		assertEquals("下拉刷新", text(lv, R.id.xlistview_header_hint_textview));
		assertEquals(View.VISIBLE, footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void offlineShowsErrorWithoutCacheAndCachedRowsWithOne() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored; a null active network makes the
		// screen act as offline.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final WomenActivity a = Robolectric.buildActivity(WomenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("没有网络连接"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadLayoutErr).getVisibility());
		assertEquals("加载失败，请检查网络后重试", text(a.getWindow().getDecorView(), R.id.errText));
		a.findViewById(R.id.retryBtn).performClick();
		// Retrying while still offline only repeats the error as a toast.
		assertEquals("加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());

		// retry once online loads the rows, and caches them
		shadowOf(cm).setActiveNetworkInfo(net);
		server = StubNewsServer.start(DATA);
		a.findViewById(R.id.retryBtn).performClick();
		await(new Cond() {
			boolean ok() {
				return rows(list(a)) == 8 && list(a).getVisibility() == View.VISIBLE;
			}
		});
		server.stop();
		server = null;

		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again with the server stopped, a new screen falls back to what the online load
		// cached: the same rows, the history label in the header and the three pages.
		WomenActivity b = Robolectric.buildActivity(WomenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		XListView lv = list(b);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(8, rows(lv));
		assertEquals("经期饮食：这些食物帮你缓解痛经", text(row(lv, 0), R.id.xListViewTitle));
		assertEquals("历史记录", text(lv, R.id.xlistview_header_time));
		assertEquals(3, ((ViewPager) b.findViewById(R.id.pager)).getAdapter().getCount());
		// cached pages cannot load more
		assertEquals(View.GONE, footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void serverFailuresShowTheirMessages() throws Exception {
		File empty = Files.createTempDirectory("news").toFile();
		// An empty directory has no files to serve, which the screen reports as a connection
		// failure, and it hides the list.
		server = StubNewsServer.start(empty.getPath());
		final WomenActivity a = Robolectric.buildActivity(WomenActivity.class).setup().get();
		await(new Cond() {
			boolean ok() {
				return "连接服务器失败".equals(text(a.getWindow().getDecorView(), R.id.errText));
			}
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadLayoutErr).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
		server.stop();

		// an article page that is not JSON
		File broken = Files.createTempDirectory("news").toFile();
		new File(broken, "articles").mkdir();
		FileWriter w = new FileWriter(new File(broken, "articles/a.json"));
		// Truncated JSON in the article file takes the parse-error path instead.
		w.write("{\"id\": oops");
		w.close();
		server = StubNewsServer.start(broken.getPath());
		final WomenActivity b = Robolectric.buildActivity(WomenActivity.class).setup().get();
		await(new Cond() {
			boolean ok() {
				return "数据解析错误".equals(text(b.getWindow().getDecorView(), R.id.errText));
			}
		});
	}

	@Test
	public void rowTapOpensTheArticleAndMarksItRead() throws Exception {
		server = StubNewsServer.start(DATA);
		WomenActivity a = loaded(8);
		XListView lv = list(a);
		// a header page opens its own link
		View pager = a.findViewById(R.id.pager);
		// A press and release at the same point is a tap, which opens the shown page's link,
		// passed as a NewsItem in the "arg" extra.
		touch(pager, MotionEvent.ACTION_DOWN, 50);
		touch(pager, MotionEvent.ACTION_UP, 50);
		assertEquals(BASE + "focus_1.html",
				((NewsItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("arg")).getLink());
		// a swipe to the next picture opens nothing
		touch(pager, MotionEvent.ACTION_DOWN, 300, 50);
		// Moving from x = 300 to 100 in 20-pixel steps is a swipe, which changes the page and
		// opens nothing.
		for (int x = 280; x >= 100; x -= 20) {
			touch(pager, MotionEvent.ACTION_MOVE, x, 50);
		}
		touch(pager, MotionEvent.ACTION_UP, 100, 50);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Unread titles are drawn in 0xff333333; after row 0 is opened and the looper idles, that
		// row turns 0xff999999 while row 1 stays unread.
		assertEquals(0xff333333, ((TextView) row(lv, 0).findViewById(R.id.xListViewTitle)).getCurrentTextColor());
		row(lv, 0).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentWapActivity.class.getName(), intent.getComponent().getClassName());
		ContentWapActivity wap = Robolectric.buildActivity(ContentWapActivity.class, intent).setup().get();
		WebView web = (WebView) wap.findViewById(R.id.webView1);
		assertEquals(BASE + "article_1.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xff999999, ((TextView) row(lv, 0).findViewById(R.id.xListViewTitle)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) row(lv, 1).findViewById(R.id.xListViewTitle)).getCurrentTextColor());
		// read stays read in a new list
		WomenActivity b = loaded(8);
		assertEquals(0xff999999, ((TextView) row(list(b), 0).findViewById(R.id.xListViewTitle)).getCurrentTextColor());
	}

	@Test
	public void articlePageBackAndRetry() throws Exception {
		NewsItem item = new NewsItem();
		item.setJson(new JSONObject().put("link", BASE + "article_2.html"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentWapActivity.class).putExtra("arg", item);
		ContentWapActivity wap = Robolectric.buildActivity(ContentWapActivity.class, intent).setup().get();
		final WebView web = (WebView) wap.findViewById(R.id.webView1);
		assertEquals(BASE + "article_2.html", shadowOf(web).getLastLoadedUrl());
		// a link followed in the page, then retry reloads the article
		await(new Cond() {
			boolean ok() {
				// The URL is handed to the WebView client on every poll until the view reports it
				// as the last loaded URL.
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "more.html");
				return (BASE + "more.html").equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		final View retry = wap.findViewById(R.id.retryBtn);
		await(new Cond() {
			boolean ok() {
				// Retry is clicked on every poll until the WebView has loaded the article URL from
				// the intent again.
				retry.performClick();
				return (BASE + "article_2.html").equals(shadowOf(web).getLastLoadedUrl());
			}
		});

		shadowOf(web).setCanGoBack(true);
		wap.findViewById(R.id.wapOnBack).performClick();
		// While the WebView can go back, the back button steps back inside it and keeps the screen
		// open; once it cannot, the button finishes the activity.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(wap.isFinishing());
		shadowOf(web).setCanGoBack(false);
		wap.findViewById(R.id.wapOnBack).performClick();
		assertTrue(wap.isFinishing());
	}
}
