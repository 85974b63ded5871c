package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.FlashcardsServer;

/**
 * The start command (README): starts the stand-in server, then the application and the launcher
 * activity from the manifest, follows each activity a screen starts until Tabhost shows its first
 * tab, prints the texts on screen and writes a PNG of each screen to target/screens/.
 * -Doffline=true starts the app with no network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		FlashcardsServer server = FlashcardsServer.start("stubs/data");
		try {
			boolean offline = Boolean.getBoolean("offline");
			AppDriver.online(!offline);
			Intent intent = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
			for (int n = 0; intent != null && n < 5; n++) {
				Activity a = AppDriver.start(intent);
				String name = intent.getComponent().getShortClassName().replace(".", "");
				if (a instanceof Tabhost) {
					// the tab's screen loads its list on a worker thread
					AppDriver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains("Owner"), 15000);
				}
				System.out.println("== " + name + (offline ? " (offline)" : "") + "\n" + AppDriver.texts(a.getWindow().getDecorView()));
				AppDriver.shot(a, name + (offline ? "-offline" : ""));
				if (a instanceof Tabhost) break;
				intent = AppDriver.nextStarted(20000);
			}
		} finally {
			server.stop();
		}
	}
}
