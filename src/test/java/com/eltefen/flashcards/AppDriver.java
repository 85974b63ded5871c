package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Host glue for the tests and the start command: runs the app's screens under Robolectric as Android would. */
public class AppDriver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The tracker and launch counter as Splash leaves them on a first start (the Home tab reads the counter). */
	public static void firstLaunch() {
		com.jaldarix.utility.Utility.setTracker(com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance());
		app().getSharedPreferences("RatingCounter", 0).edit().putString("rateCounter", "1").commit();
	}

	/** Sets the device on or off line. */
	public static void online(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper while worker threads go on, until cond holds or the time is up. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	/** Creates, starts and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the next activity that some screen started, waiting for worker threads; null if none. */
	public static Intent nextStarted(long ms) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null, ms);
		return next[0];
	}

	/** The screen a user sees: the current tab's activity inside an ActivityGroup, else the activity. */
	public static Activity shown(Activity a) {
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}

	/** The texts of the visible TextViews (and Buttons) under v, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity's window into target/screens/<name>.png. */
	public static void shot(Activity a, String name) throws java.io.IOException {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0) return;
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
