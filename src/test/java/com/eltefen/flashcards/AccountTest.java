/*
 * Drives the app's account flows under Robolectric against a local FlashcardsServer loaded from
 * stubs/data. Each test checks what a flow leaves behind: the toasts and dialogs shown, the next
 * activity started, and the session keys stored in the loginSSKey preferences. Screens are reached
 * through AppDriver, which builds activities from recorded intents and runs the main looper while
 * worker threads wait for answers. A stored skey is matched to its user by reading the server's
 * private sessions map through reflection in owner(). Setup runs in order: server first, then
 * network on, then first-launch state.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.LoginButton;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FlashcardsServer;

/** Accounts (e-mail login, sign-up, logout, Facebook login, session refresh) from the started app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The server the app's requests reach in each test. Some tests stop it and start a new
	 * instance, and owner() reads its fields by reflection.
	 */
	FlashcardsServer server;
	/**
	 * A plain HTTP server that answers while errorPage() is in effect. It is null otherwise, so
	 * down() only stops it when a test created one.
	 */
	HttpServer page;

	@Before
	public void up() throws Exception {
		// Started before any screen so the first request a screen sends finds it listening.
		server = FlashcardsServer.start("stubs/data");
		AppDriver.online(true);
		AppDriver.firstLaunch();
		// testUserEmail is static and one test changes it, so both up() and down() reset it to
		// keep it from carrying into later tests.
		Facebook.testUserEmail = "fbuser@example.com";
	}

	@After
	public void down() {
		server.stop();
		if (page != null) page.stop(0);
		Facebook.testUserEmail = "fbuser@example.com";
	}

	/**
	 * Without a session, the Home tab's add button shows a toast and opens Login with class
	 * HomeAdd, and a successful login then opens MakeDeck. The loop then checks where Login goes
	 * for each other caller class.
	 */
	@Test
	public void emailLoginFromRedirectOpensTheCallersScreen() throws Exception {
		home().findViewById(R.id.popularList_IV_add).performClick();
		assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());
		// Up to 15 seconds, because the Login intent may be recorded only after worker threads
		// have run.
		Intent toLogin = AppDriver.nextStarted(15000);
		assertEquals("HomeAdd", toLogin.getStringExtra("class"));
		assertEquals(MakeDeck.class.getName(), logIn(AppDriver.start(toLogin), "anna@example.com", "anna123").getComponent().getClassName());
		assertEquals("Login Successful.", ShadowToast.getTextOfLatestToast());
		// sskey is compared by value against the stub data, while skey is whatever session the
		// server created, so it is checked through owner() instead.
		assertEquals("ss-anna-1", keys().getString("sskey", ""));
		assertEquals("anna@example.com", owner(keys().getString("skey", "")));
		// the other callers: { class, screen opened, tab }
		String[][] routes = { { "Browse", "MakeDeck", null }, { "MyDeck", "Tabhost", "myDeckTab" }, { "Home", "Tabhost", "popularDeckTab" },
				{ "Deck_Study_OR_Test", null, null } };
		// Each caller class decides what Login opens after success: a screen short name plus a
		// selectTab extra, or nothing at all for Deck_Study_OR_Test. Login must finish in every
		// case.
		for (String[] r : routes) {
			Login login = AppDriver.start(new Intent(AppDriver.app(), Login.class).putExtra("class", r[0]));
			Intent next = logIn(login, "ben@example.com", "benpass");
			assertTrue(r[0], login.isFinishing());
			// getShortClassName gives a dot-prefixed name for classes in the app package, so
			// dropping dots turns .Tabhost into Tabhost.
			assertEquals(r[0], r[1], next == null ? null : next.getComponent().getShortClassName().replace(".", ""));
			assertEquals(r[0], r[2], next == null ? null : next.getStringExtra("selectTab"));
		}
		// Every login in the loop replaced the stored skey, so it now belongs to the second user.
		assertEquals("ben@example.com", owner(keys().getString("skey", "")));
	}

	/**
	 * A wrong password brings up an alert and leaves Login open. Blank or malformed input is
	 * refused without a request, which is proven by counting ProgressDialogs. A 503 HTML reply
	 * gives the ServerError toast.
	 */
	@Test
	public void loginRefusesWrongPasswordAndBadInputBeforeAnyRequest() throws Exception {
		Login login = AppDriver.start(new Intent(AppDriver.app(), Login.class).putExtra("class", "Home"));
		assertNull(logIn(login, "anna@example.com", "anna124"));
		assertEquals("Username and password do not match.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		// Baseline count of ProgressDialogs shown so far, the wrong-password request included. A
		// later equal count means the next two entries sent no request.
		long waits = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
		// A password made only of spaces is expected to count as an empty field.
		enter(login, "anna@example.com", "   ");
		assertEquals("Please fill up all the fields and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An address with no dot in its domain must fail the format check locally.
		enter(login, "anna@example", "anna123");
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		// no "Please Wait..." for a request, nothing stored
		assertEquals(waits, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
		// No attempt succeeded, so skey is still empty.
		assertEquals("", keys().getString("skey", ""));
		// a web server's error page for an answer
		errorPage();
		// logIn waits for the progress dialog to close even on failure, then finds no started
		// activity and returns null.
		assertNull(logIn(login, "anna@example.com", "anna123"));
		assertEquals(login.getString(R.string.ServerError), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Register opens Signup, and Signup's cancel returns to Login with class Home. Registration
	 * first hits an email that is already taken, then a 503 page, then succeeds once the server is
	 * back, opening the popular tab with fresh keys.
	 */
	@Test
	public void signupFromLoginsRegisterLogsTheNewUserIn() throws Exception {
		// This Login has no class extra; only the Signup launch is checked before a second path
		// through the Home menu.
		AppDriver.start(new Intent(AppDriver.app(), Login.class)).findViewById(R.id.login_Register).performClick();
		assertEquals(Signup.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
		Login login = AppDriver.start(homeMenu());
		login.findViewById(R.id.login_Register).performClick();
		Signup signup = AppDriver.start(AppDriver.nextStarted(15000));
		signup.findViewById(R.id.signup_cancel).performClick();
		Intent back = AppDriver.nextStarted(15000);
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertEquals("Home", back.getStringExtra("class"));
		AppDriver.start(back).findViewById(R.id.login_Register).performClick();
		signup = AppDriver.start(AppDriver.nextStarted(15000));
		text(signup, R.id.signup_firstname, "Eve");
		text(signup, R.id.signup_lastname, "Hart");
		// An address already present in the stub data, chosen to trigger the duplicate message.
		text(signup, R.id.signup_Email, "anna@example.com");
		text(signup, R.id.signup_password, "secret1");
		((RadioButton) signup.findViewById(R.id.option2)).performClick();
		((Spinner) signup.findViewById(R.id.signup_locationSpinner)).setSelection(25);
		// Every field has been filled, so the only reason for refusal is the duplicate email.
		signup.findViewById(R.id.signup_registerButton).performClick();
		// The signup answer arrives on a worker thread, and its toast appears only after waitFor
		// runs the looper.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("The email you entered already exists. Please check and try again."), 10000));
		text(signup, R.id.signup_Email, "eve.hart@example.com");
		// errorPage stops the server and binds a page server in its place, so this retry gets a
		// 503 page.
		errorPage();
		signup.findViewById(R.id.signup_registerButton).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(AppDriver.app().getString(R.string.ServerError)), 10000));
		// The page server must release the port before the app server starts again. Clearing page
		// keeps down() from stopping it a second time.
		page.stop(0);
		page = null;
		// Reassigning server makes down() stop this new instance.
		server = FlashcardsServer.start("stubs/data");
		signup.findViewById(R.id.signup_registerButton).performClick();
		Intent next = AppDriver.nextStarted(10000);
		assertEquals("popularDeckTab", next.getStringExtra("selectTab"));
		assertEquals("Sign Up successful", ShadowToast.getTextOfLatestToast());
		assertEquals("eve.hart@example.com", owner(keys().getString("skey", "")));
		assertTrue(keys().getString("sskey", "").startsWith("ss-"));
	}

	/**
	 * The first row of the More tab's settings reads Login or Logout depending on the stored
	 * session. Tapping it either logs in or clears both keys.
	 */
	@Test
	public void settingsRowLogsInAndOut() throws Exception {
		// settings() taps the first More row and starts whatever screen that tap records.
		Activity settings = settings(more());
		assertEquals("Login", rowText(settings));
		tapRow(settings);
		Intent toLogin = AppDriver.nextStarted(15000);
		// A Login opened from settings carries class more, and success comes back to the Tabhost
		// on moreTab.
		assertEquals("more", toLogin.getStringExtra("class"));
		Intent next = logIn(AppDriver.start(toLogin), "carla@example.com", "carla99");
		assertEquals("moreTab", next.getStringExtra("selectTab"));
		// shown() steps into the tab's own activity, because the More list lives inside the
		// Tabhost's ActivityGroup.
		settings = settings(AppDriver.shown(AppDriver.start(next)));
		assertEquals("Logout", rowText(settings));
		tapRow(settings);
		assertEquals("Logout Successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// With default x, an absent key would read as x. An empty result therefore means both keys
		// are stored as empty strings, not removed.
		assertEquals("", keys().getString("sskey", "x") + keys().getString("skey", "x"));
		// Home's menu Login/Logout: StartTest
	}

	/**
	 * With the server down, the wait dialog still closes. With it up, a tap while the Facebook
	 * session is held signs out, and the next tap logs in afresh. A Facebook object whose session
	 * is never valid ends in an error toast with Login finishing.
	 */
	@Test
	public void facebookLoginSignsInTheTestIdentity() throws Exception {
		Login login = AppDriver.start(homeMenu());
		View fb = login.findViewById(R.id.login_with_facebook);
		// the service does not answer: the wait closes; a tap signs out of Facebook again
		server.stop();
		fb.performClick();
		// Captured before waiting, because dialogs shown later would replace the latest one.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.waitFor(() -> !wait.isShowing(), 10000));
		server = FlashcardsServer.start("stubs/data");
		fb.performClick();
		// Sign-out is seen through the access_token in the facebook-session preferences, which
		// fbToken() reads.
		assertTrue(AppDriver.waitFor(() -> fbToken() == null, 15000));
		fb.performClick();
		assertEquals("popularDeckTab", AppDriver.nextStarted(10000).getStringExtra("selectTab"));
		assertEquals("Login Successful.", ShadowToast.getTextOfLatestToast());
		// The new skey belongs to the identity set through Facebook.testUserEmail in up().
		assertEquals("fbuser@example.com", owner(keys().getString("skey", "")));
		assertTrue(keys().getString("sskey", "").startsWith("ss-"));
		// Facebook refuses the session: its message shows and the screen closes
		Login again = AppDriver.start(new Intent(AppDriver.app(), Login.class).putExtra("class", "Home"));
		LoginButton refused = (LoginButton) again.findViewById(R.id.login_with_facebook);
		// init replaces the button's Facebook object with one whose isSessionValid always returns
		// false.
		refused.init(again, new Facebook("app") {
			@Override
			public boolean isSessionValid() {
				return false;
			}
		}, new String[0]);
		refused.performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("An active access token must be used to query information about the current user."), 10000));
		assertTrue(again.isFinishing());
	}

	/**
	 * When the Facebook identity's email already has a password account, the app asks for that
	 * password. A wrong password stores no session but leaves the Facebook token in place. After a
	 * sign-out tap, the right password logs in with that account's keys.
	 */
	@Test
	public void facebookLoginAsksThePasswordOfAnAccountThatHasOne() throws Exception {
		// Pointing the Facebook identity at an existing account's email is what brings up the
		// password prompt.
		Facebook.testUserEmail = "anna@example.com";
		Login login = AppDriver.start(homeMenu());
		View fb = login.findViewById(R.id.login_with_facebook);
		Dialog ask = askPassword(fb);
		assertEquals(login.getString(R.string.FB_userExists), ShadowToast.getTextOfLatestToast());
		submit(ask, "anna124");
		// the request runs off the UI thread: its answer waits for the looper
		assertEquals(login.getString(R.string.FB_userExists), ShadowToast.getTextOfLatestToast());
		// Polling runs the looper that delivers the wrong-password answer.
		assertTrue(AppDriver.waitFor(() -> login.getString(R.string.FB_wrongPassword).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(ask.isShowing());
		assertEquals("", keys().getString("skey", ""));
		// still signed in to Facebook: a tap signs out of it
		assertNotNull(fbToken());
		fb.performClick();
		assertTrue(AppDriver.waitFor(() -> fbToken() == null, 15000));
		// askPassword taps again to start a fresh Facebook login, since the previous tap only
		// signed out.
		submit(askPassword(fb), "anna123");
		assertEquals("popularDeckTab", AppDriver.nextStarted(15000).getStringExtra("selectTab"));
		// The sskey equals the existing account's, so this login used that account rather than
		// creating a new one.
		assertEquals("ss-anna-1", keys().getString("sskey", ""));
		assertEquals("anna@example.com", owner(keys().getString("skey", "")));
	}

	/**
	 * Splash refreshes a stored session by its sskey. A known sskey gets a new skey owned by that
	 * user, while an sskey the server does not know leaves the old skey in place.
	 */
	@Test
	public void splashRefreshesAKnownSessionAndKeepsTheKeyOfAnUnknownOne() throws Exception {
		// commit writes synchronously, so Splash reads these values as soon as it starts.
		keys().edit().putString("sskey", "ss-ben-2").putString("skey", "sk-old").commit();
		splash();
		assertEquals("ben@example.com", owner(keys().getString("skey", "")));
		assertNotEquals("sk-old", keys().getString("skey", ""));
		keys().edit().putString("sskey", "ss-unknown").putString("skey", "sk-kept").commit();
		splash();
		assertEquals("sk-kept", keys().getString("skey", ""));
	}

	/**
	 * Both login keys the tests inspect, sskey and skey, live in this preferences file.
	 */
	private static SharedPreferences keys() {
		return AppDriver.app().getSharedPreferences("loginSSKey", 0);
	}

	/**
	 * Returns null once the Facebook session is cleared, which the tests use to detect sign-out.
	 */
	private static String fbToken() {
		return AppDriver.app().getSharedPreferences("facebook-session", 0).getString("access_token", null);
	}

	/** The e-mail of the server's user that holds this session key, or null. */
	private String owner(String skey) throws Exception {
		// Reads the server's private sessions map by reflection. A key the server does not hold
		// gives null.
		Object user = ((Map<?, ?>) field(server, "sessions")).get(skey);
		return user == null ? null : (String) field(user, "email");
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not inherited.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Activity home() throws Exception {
		// popularDeckTab selects the Home tab, and shown() returns the activity inside the
		// Tabhost.
		return AppDriver.shown(AppDriver.start(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "popularDeckTab")));
	}

	private static Activity more() throws Exception {
		return AppDriver.shown(AppDriver.start(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "moreTab")));
	}

	/** Picks Home's menu item "Login"; answers the Login intent it starts. */
	private static Intent homeMenu() throws Exception {
		// The options menu is built and selected by hand. Item 0 reads Login only while no session
		// is stored.
		Activity home = home();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Login", menu.getItem(0).getTitle().toString());
		home.onOptionsItemSelected(menu.getItem(0));
		Intent login = AppDriver.nextStarted(15000);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("Home", login.getStringExtra("class"));
		return login;
	}

	private static Activity settings(Activity more) throws Exception {
		ListView list = (ListView) more.findViewById(R.id.More_List);
		// Clicks the first More row and then starts the recorded intent explicitly, since
		// Robolectric only records the start.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return AppDriver.start(AppDriver.nextStarted(15000));
	}

	private static View row(Activity settings) {
		ListView list = (ListView) settings.findViewById(R.id.settingslistview);
		// Rows appear only after the adapter is filled, so this waits for a child view before
		// returning it.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 15000));
		return list.getChildAt(0);
	}

	private static String rowText(Activity settings) {
		return ((TextView) row(settings).findViewById(R.id.More_TextView01)).getText().toString();
	}

	private static void tapRow(Activity settings) {
		((ListView) settings.findViewById(R.id.settingslistview)).performItemClick(row(settings), 0, 0);
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void enter(Login login, String email, String password) {
		text(login, R.id.login_email, email);
		text(login, R.id.login_password, password);
		login.findViewById(R.id.login_loginButton).performClick();
	}

	/** Logs in by e-mail and waits for the answer; the screen it started, or null. */
	private static Intent logIn(Login login, String email, String password) {
		enter(login, email, password);
		// Waits until Login's pd dialog exists and has closed, meaning the request has answered
		// whatever its outcome.
		assertTrue(AppDriver.waitFor(() -> login.pd != null && !login.pd.isShowing(), 10000));
		// Reads without waiting: anything the answer started is already recorded once the dialog
		// has closed.
		return shadowOf(AppDriver.app()).getNextStartedActivity();
	}

	/** Stops the stand-in and answers every request with a web server's error page until page stops. */
	private void errorPage() throws Exception {
		// The server is stopped first so the page server can bind in its place.
		server.stop();
		// Listens on the loopback address and the port from the port system property, 80 by
		// default.
		page = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 80)), 0);
		page.createContext("/", ex -> {
			// Every path gets status 503 with an HTML body.
			byte[] body = "<html><body><h1>503 Service Unavailable</h1></body></html>".getBytes();
			ex.sendResponseHeaders(503, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
	}

	/** Taps the Facebook button and waits for the password popup. */
	private static Dialog askPassword(View fb) {
		fb.performClick();
		// The password dialog is recognized by its edit field, and may appear only after a worker
		// thread answers.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dictionarypassworddialog_ETsearch) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	private static void submit(Dialog ask, String password) {
		((EditText) ask.findViewById(R.id.dictionarypassworddialog_ETsearch)).setText(password);
		ask.findViewById(R.id.dictionarypassworddialog_SubmitButton).performClick();
	}

	/** Starts the app at its launcher screen and waits until Splash's worker threads are done. */
	private static void splash() throws Exception {
		// Starts the package's launcher activity, resolved the same way a real launch resolves it.
		AppDriver.start(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
		// Splash's work runs on threads of its inner classes, whose names start with Splash$. None
		// left alive means the refresh has finished.
		assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(Splash.class.getName() + "$")), 20000));
	}
}
