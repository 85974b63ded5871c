/*
 * Robolectric tests that drive the app from its launcher activity through Splash into Tabhost and
 * its Home tab, against a local FlashcardsServer serving stubs/data. setUp starts the server and
 * marks the device online, tearDown stops it, and both clear static configuration and analytics
 * lists that would otherwise carry over between tests. The private helpers chain: splash() returns
 * the Tabhost intent Splash fires, launch() waits for the configuration and starts Tabhost, home()
 * takes the Home it shows, decks() waits for rows and tap() returns the deck intent a row starts.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.utility.Flashcards_Configuration_Thread;
import com.jaldarix.utility.Utility;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import server.FlashcardsServer;

/** The start (Splash, Tabhost), popular decks on Home, the rating prompt and configured alert, Home's shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Titles of the decks in the app's bundled database, in the order Home lists them when the
	 * server gives nothing; the fallback test compares the whole list and reads row 3 as Weather
	 * Words.
	 */
	private static final List<String> BUNDLED = Arrays.asList("SAT Vocabulary", "GRE Word List", "Cell Biology Basics", "Weather Words");
	private FlashcardsServer server;

	@Before
	public void setUp() throws Exception {
		server = FlashcardsServer.start("stubs/data");
		AppDriver.online(true);
		// Cleared before each test as well, since an earlier test class such as StudyTest does not
		// clear this state.
		clearStatics();
	}

	@After
	public void tearDown() {
		server.stop();
		clearStatics();
	}

	/** Static state outlives a test (and a test class). */
	private static void clearStatics() {
		// Null is what launch(true) waits to see replaced, so a value left from an earlier run
		// cannot satisfy that wait.
		Flashcards_Configuration_Thread.configuration = null;
		FlurryAgent.events.clear();
		GoogleAnalyticsTracker.getInstance().hits.clear();
	}

	@Test
	public void startRefreshesSessionLoadsConfigurationAndOpensPopularTab() throws Exception {
		// A stored sskey is what Splash refreshes the session from; the stub server knows this key
		// as Anna's.
		prefs("loginSSKey").edit().putString("sskey", "ss-anna-1").commit();
		Tabhost tabhost = launch(true);
		// The launch moves the rating counter from no value to "1"; the rating test seeds it at
		// "4" to reach 5.
		assertEquals("1", prefs("RatingCounter").getString("rateCounter", ""));
		assertEquals("1", Flashcards_Configuration_Thread.configuration.get("alertid"));
		// the new skey is a session of Anna's on the server: her own decks come with it
		assertTrue(AppDriver.waitFor(() -> prefs("loginSSKey").getString("skey", "").startsWith("sk-"), 10000));
		String skey = prefs("loginSSKey").getString("skey", "");
		// The new skey is checked against the server directly: the owner-deck URL with it must
		// return Anna's SAT Vocabulary.
		assertTrue(get(tabhost.getString(R.string.GetOwnerDeck) + "?skey=" + skey).contains("SAT Vocabulary"));

		TabHost host = tabhost.tabHost;
		assertEquals(4, host.getTabWidget().getTabCount());
		int[] icons = { R.drawable.hometab, R.drawable.decktab, R.drawable.browsetab, R.drawable.moretab };
		for (int i = 0; i < 4; i++) {
			ImageView icon = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText2);
			assertEquals(icons[i], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals("popularDeckTab", host.getCurrentTabTag());
		Home home = home(tabhost);
		assertTrue(titles(decks(home)).contains("SAT Vocabulary"));
		// analytics: Splash hands the started tracker on; Home's page view reaches GA and Flurry
		assertSame(GoogleAnalyticsTracker.getInstance(), Utility.getTracker());
		assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains("page HomeView"));
		assertTrue(FlurryAgent.events.contains("HomeView"));
	}

	@Test
	public void homeListsServersPopularDecksAndTapOpensServerDeck() throws Exception {
		Home home = home(launch(true));
		ListView list = decks(home);
		// The popular-deck JSON keys each deck by its position, "0", "1" and on, next to one
		// "timestamp" key; a reply with five keys gives four rows.
		JSONObject popular = new JSONObject(get(home.getString(R.string.populardeck_url)));
		assertEquals(popular.length() - 1, list.getAdapter().getCount()); // all but "timestamp"
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			JSONObject d = popular.getJSONObject(String.valueOf(i));
			// Each row's text, as collected by AppDriver.texts, is a title line and an Owner line,
			// each ending in a newline, in the order of the JSON keys.
			assertEquals(d.getString("title") + "\nOwner: " + d.getString("owner_name") + "\n", AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		JSONObject deck = popular.getJSONObject("1");
		// Row 1 is deck "1" of the JSON; status 1 and action 1 mark a server deck opened from
		// Home, and card_count arrives as a string.
		Intent study = tap(list, 1);
		assertEquals(1, study.getIntExtra("status", 0));
		assertEquals(1, study.getIntExtra("action", 0));
		assertEquals(deck.getString("id"), study.getStringExtra("deck_id"));
		assertEquals(String.valueOf(deck.getInt("num_cards")), study.getStringExtra("card_count"));
		assertEquals(deck.getString("owner_id"), study.getStringExtra("ownerid"));
		Activity detail = AppDriver.start(study);
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains(deck.getString("title")));
	}

	@Test
	public void popularDecksComeFromBundledDatabaseWhenServerFailsOrOffline() throws Exception {
		// Two passes: first the server is stopped while the device stays online, then the device
		// goes offline with the server still stopped from the first pass.
		for (boolean offline : new boolean[] { false, true }) {
			if (offline)
				AppDriver.online(false);
			else
				server.stop(); // on line, but the server does not answer
			// The data check below runs before Tabhost starts, so the bundled decks must already
			// be in ApplicationData once Splash has finished.
			Intent next = splash(); // Splash preloads the bundled decks
			ApplicationData data = (ApplicationData) AppDriver.app();
			assertTrue(data.isPDDataFetched());
			assertEquals(BUNDLED.get(0), data.getPopularDeckData().get(0).getDeck_title());
			Home home = home(AppDriver.start(next));
			ListView list = decks(home);
			assertEquals(BUNDLED, titles(list));
			// Row 3 is Weather Words; a bundled deck gets status 2 and carries its id, title, card
			// count and owner name as extras.
			Intent study = tap(list, 3);
			assertEquals(2, study.getIntExtra("status", 0));
			assertEquals("110", study.getStringExtra("deck_id"));
			assertEquals("Weather Words", study.getStringExtra("title"));
			assertEquals("5", study.getStringExtra("card_count"));
			assertEquals("Dan Fox", study.getStringExtra("owner"));
		}
	}

	@Test
	public void fifthLaunchAsksForRatingAndConfiguredAlertShowsOnce() throws Exception {
		// Seeded at "4" so this launch brings it to 5, where Home asks for a rating; after asking,
		// the counter is stored as "-1".
		prefs("RatingCounter").edit().putString("rateCounter", "4").commit();
		Home home = home(launch(true));
		AlertDialog rate = dialog(0, "Enjoying Flashcards? Take a few seconds to rate the app.");
		// The configured alert is matched by the message held in the loaded configuration under
		// "alert".
		AlertDialog alert = dialog(0, Flashcards_Configuration_Thread.configuration.get("alert"));
		assertNotNull(alert);
		assertEquals("-1", prefs("RatingCounter").getString("rateCounter", ""));
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The rating's positive button opens the market URL from resources with ACTION_VIEW; up to
		// 15 s is allowed for the start.
		Intent market = AppDriver.nextStarted(15000);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(home.getString(R.string.App_Market_URL)), market.getData());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> !rate.isShowing() && !alert.isShowing(), 15000));

		// the next launch: the same alert stays away; a count brought to 5 again asks again, No Thanks only closes
		prefs("RatingCounter").edit().putString("rateCounter", "4").commit();
		// Dialogs shown so far are counted, so the searches below only look at dialogs from the
		// second launch.
		int shown = ShadowDialog.getShownDialogs().size();
		home(launch(true));
		// Null means no dialog with the alert's message appeared after index shown.
		assertNull(dialog(shown, Flashcards_Configuration_Thread.configuration.get("alert")));
		AlertDialog again = dialog(shown, "Enjoying Flashcards? Take a few seconds to rate the app.");
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> !again.isShowing(), 15000));
		// No Thanks starts nothing: no intent is started within 500 ms.
		assertNull(AppDriver.nextStarted(500));
	}

	@Test
	public void searchIconOpensBrowseTabAndMenuOffersLogin() throws Exception {
		Home home = home(launch(true));
		// The search icon finishes Home and starts a fresh Tabhost whose current tab is browseTab.
		home.findViewById(R.id.popularList_IV_search).performClick();
		assertTrue(home.isFinishing());
		Tabhost tabhost = AppDriver.start(AppDriver.nextStarted(15000));
		assertEquals("browseTab", tabhost.tabHost.getCurrentTabTag());
		assertTrue(AppDriver.shown(tabhost) instanceof Browse);

		tabhost.tabHost.setCurrentTabByTag("popularDeckTab"); // the user taps the Home tab
		Home tab = home(tabhost);
		// With no session keys stored in this test, the first menu item reads Login.
		Menu menu = menu(tab);
		assertEquals("Login", menu.getItem(0).getTitle());
		tab.onOptionsItemSelected(menu.getItem(0));
		assertTrue(tab.isFinishing());
		Intent login = AppDriver.nextStarted(15000);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("Home", login.getStringExtra("class"));
		assertNotNull(AppDriver.start(login).findViewById(R.id.login_email));
	}

	@Test
	public void menuOffersLogoutWithStoredSkeyAndLogoutClearsKeys() throws Exception {
		// Both keys are stored, so Home's menu offers Logout rather than Login.
		prefs("loginSSKey").edit().putString("sskey", "ss-anna-1").putString("skey", "sk-anna-1").commit();
		Home home = home(launch(true));
		// wait for Splash's session refresh, so it cannot store a key after the logout
		assertTrue(AppDriver.waitFor(() -> !prefs("loginSSKey").getString("skey", "").equals("sk-anna-1"), 10000));
		Menu menu = menu(home);
		assertEquals("Logout", menu.getItem(0).getTitle());
		home.onOptionsItemSelected(menu.getItem(0));
		SharedPreferences keys = prefs("loginSSKey");
		// The default passed is null, so these asserts show that logout writes empty strings to
		// both keys instead of removing them.
		assertEquals("", keys.getString("sskey", null));
		assertEquals("", keys.getString("skey", null));
		Intent login = AppDriver.nextStarted(15000);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("Home", login.getStringExtra("class"));
		assertTrue(home.isFinishing());
	}

	private static SharedPreferences prefs(String name) {
		return AppDriver.app().getSharedPreferences(name, 0);
	}

	/** Starts the launcher activity from the manifest; returns the intent it starts, once it has finished. */
	private static Intent splash() throws Exception {
		Application app = AppDriver.app();
		// The package manager resolves the launcher activity declared in the manifest; it must
		// turn out to be Splash.
		Activity splash = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(splash instanceof Splash);
		Intent next = AppDriver.nextStarted(20000);
		assertEquals(Tabhost.class.getName(), next.getComponent().getClassName());
		assertEquals("popularDeckTab", next.getStringExtra("selectTab"));
		assertTrue(AppDriver.waitFor(splash::isFinishing, 15000));
		return next;
	}

	/** The start up to Tabhost; with config, once the configuration loaded alongside the session refresh is in. */
	private static Tabhost launch(boolean config) throws Exception {
		Intent next = splash();
		// Every call in this class passes true; the wait ends once the configuration exists and
		// holds an "alert" entry, or fails after 10 s.
		if (config)
			assertTrue(AppDriver.waitFor(() -> Flashcards_Configuration_Thread.configuration != null
					&& Flashcards_Configuration_Thread.configuration.containsKey("alert"), 10000));
		return AppDriver.start(next);
	}

	private static Home home(Activity tabhost) {
		// AppDriver.shown gives the activity Tabhost currently shows as its tab content; it must
		// be Home.
		Activity a = AppDriver.shown(tabhost);
		assertTrue(a instanceof Home);
		return (Home) a;
	}

	/** Home's list once it shows its rows. */
	private static ListView decks(Home home) {
		ListView list = home.findViewById(R.id.popularList_list);
		// Rows arrive after the adapter is set, so both the adapter and at least one laid-out
		// child are waited for, up to 15 s.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 15000));
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextView01)).getText().toString());
		return t;
	}

	/** Taps row i; returns the intent it starts. */
	private static Intent tap(ListView list, int i) {
		// The click passes the row's view, its position and the adapter's id, as a real tap would;
		// the started intent must target Deck_Study_OR_Test.
		list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
		Intent next = AppDriver.nextStarted(15000);
		assertEquals(Deck_Study_OR_Test.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The alert dialog with this message among those shown since index from, or null. */
	private static AlertDialog dialog(int from, String message) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Only dialogs shown at or after index from are searched; a null message compares as the
		// text "null", and the first match is returned.
		for (Dialog d : all.subList(from, all.size()))
			if (d instanceof AlertDialog && message.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	private static Menu menu(Home home) {
		// A new RoboMenu each call, so the items reflect the login state at the time of the call.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
