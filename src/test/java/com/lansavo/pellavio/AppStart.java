package com.lansavo.pellavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import stub.StubNewsServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the stub news server stands in
 * for the app's server, the launcher activity starts, every started service runs and every
 * started activity launches, until nothing more is started. Each screen's class and texts are
 * printed, and its picture saved under target/screens. Run by the README's start command; not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubNewsServer server = StubNewsServer.start("stubs/server/data");
		try {
			// Must run before the loop can start MainAct and its tab pages.
			Host.allowActivityGroup();
			Application app = RuntimeEnvironment.getApplication();
			File dir = new File("target/screens");
			dir.mkdirs();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// The first launcher activity the manifest declares. get(0) throws if there is none.
			intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0)
					.get(0).activityInfo.name);
			// Ends when a screen starts nothing within its wait; intent is then null.
			for (int screen = 1; intent != null; screen++) {
				// Services the Application or the previous screen started run first, so what they
				// store is there when this screen is built.
				runStartedServices(app);
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				View decor = activity.getWindow().getDecorView();
				File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
				System.out.println("== " + activity.getClass().getName() + "  (" + png + ")");
				printTexts(decor);
				save(decor, png);
				// Let its timers and threads run until it starts the next screen (or a minute passes).
				for (int wait = 0; wait < 240 && shadowOf(activity).peekNextStartedActivity() == null; wait++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	/** Runs each service the app has started, waiting until it stops itself. */
	private static void runStartedServices(Application app) throws InterruptedException {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			System.out.println("-- service " + type.getName());
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create()
					.startCommand(0, 1);
			// At most 200 × 50 ms, about 10 s real time. After that it moves on even if the
			// service has not stopped.
			for (int wait = 0; wait < 200 && !shadowOf(service.get()).isStoppedBySelf(); wait++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static void printTexts(View view) {
		// A hidden view's children are skipped with it.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("   " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("   [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void save(View view, File png) throws Exception {
		// Needs a laid-out view; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless; the quality argument has no effect for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
