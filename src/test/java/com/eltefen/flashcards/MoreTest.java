/*
 * Robolectric tests that drive the More tab of the started app and the screens it leads to: the
 * row list, feedback mail, the store link, sharing by Facebook, Twitter, e-mail and SMS, the apps
 * list, About, and a deck's Facebook share and Like menu. Each test runs against a
 * FlashcardsServer started from stub data in up and stopped in down. Most tests tap a list row
 * with tap, then check the next intent that AppDriver reports as started. Configuration and posted
 * Facebook streams are static, so up resets both so that no test sees another test's state.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.FacebookSDK.Facebook;
import com.jaldarix.utility.Flashcards_Configuration_Thread;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FlashcardsServer;

/** The More tab, run from the started app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The toast the app shows after a post succeeds; tests wait for it with AppDriver.waitFor,
	 * because posting finishes off the test's own call.
	 */
	static final String POSTED = "Your message has been posted.";
	FlashcardsServer server;

	@Before
	public void up() throws Exception {
		// A fresh server for each test; down stops it, and JUnit runs down even when the test
		// fails.
		server = FlashcardsServer.start("stubs/data");
		AppDriver.online(true);
		AppDriver.firstLaunch();
		// Null means no configuration is loaded, so the app uses its bundled strings until a test
		// runs Flashcards_Configuration_Thread itself.
		Flashcards_Configuration_Thread.configuration = null;
		// The tests read the first value of publishedStreams, so clearing it ensures that value
		// and the isEmpty check see only this test's posts.
		Facebook.publishedStreams.clear();
	}

	@After
	public void down() {
		server.stop();
	}

	@Test
	public void moreListsItsRowsWithIcons() throws Exception {
		Activity more = more();
		ListView list = (ListView) more.findViewById(R.id.More_List);
		// Parallel arrays: row i must show names[i] and icons[i], and these are the positions the
		// other tests tap (1 feedback, 2 rate, 3 share, 4 apps, 5 about).
		String[] names = { "Settings", "Feedback", "Rate This App", "Share This App", "More By Dictionary.com", "About" };
		int[] icons = { R.drawable.settings, R.drawable.feedback, R.drawable.rateapp, R.drawable.shareapp, R.drawable.moreabout, R.drawable.about };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Uses startsWith rather than equals, so the row may carry more text after the name.
			assertTrue(((TextView) row.findViewById(R.id.More_TextView01)).getText().toString().startsWith(names[i]));
			// Drawables are compared by ConstantState because each getDrawable call returns a new
			// object, while loads of the same resource share one state.
			assertSame(more.getResources().getDrawable(icons[i]).getConstantState(),
					((ImageView) row.findViewById(R.id.More_images)).getDrawable().getConstantState());
		}
		// Row 0 must start Settings; 15000 ms is the longest wait for a started intent.
		tap(more, R.id.More_List, 0);
		assertEquals(Settings.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
	}

	@Test
	public void feedbackChoiceMailsSupportAndCloseOnlyDismisses() throws Exception {
		Activity more = more();
		tap(more, R.id.More_List, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.CloseButton).performClick();
		assertFalse(d.isShowing());
		// A 200 ms wait is enough to show that nothing started, where a positive check waits 15000
		// ms.
		assertNull(AppDriver.nextStarted(200));

		tap(more, R.id.More_List, 1);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.suggestion).performClick();
		assertFalse(d.isShowing());
		// The suggestion button starts a chooser; chosen unwraps the SEND intent inside it.
		Intent mail = chosen(AppDriver.nextStarted(15000));
		assertArrayEquals(new String[] { "feedback@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Suggestion for Flashcards Android version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body must name the device model.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device: " + Build.MODEL));
	}

	@Test
	public void rateOpensTheMarketPage() throws Exception {
		// By default Robolectric records any started intent, so the store link shows up as an
		// ACTION_VIEW of App_Market_URL.
		tap(more(), R.id.More_List, 2);
		assertView(AppDriver.nextStarted(15000), R.string.App_Market_URL);
		// no app handles the store link: the tap opens nothing
		Activity more = more();
		// checkActivities(true) makes a start fail for any intent that no activity resolves; the
		// tap must then not crash, and nothing is recorded as started.
		shadowOf(AppDriver.app()).checkActivities(true);
		tap(more, R.id.More_List, 2);
		assertNull(AppDriver.nextStarted(200));
	}

	@Test
	public void shareOnFacebookPostsTheConfiguredCaption() throws Exception {
		Activity share = share();
		// Offline, the Facebook row must show the NoInternet toast and post nothing.
		AppDriver.online(false);
		tap(share, R.id.sharethisapplistview, 0);
		assertEquals(share.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
		assertTrue(Facebook.publishedStreams.isEmpty());

		AppDriver.online(true);
		// Calling run directly fills Flashcards_Configuration_Thread.configuration on this thread
		// before the tap reads it.
		new Flashcards_Configuration_Thread(share).run();
		tap(share, R.id.sharethisapplistview, 0);
		assertTrue(AppDriver.waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()), 15000));
		Bundle post = Facebook.publishedStreams.values().iterator().next();
		assertEquals(Flashcards_Configuration_Thread.configuration.get("facebook"), post.getString("caption"));
		// The caption must also differ from the bundled Facebook_Post_Content, so a fallback to
		// the resource fails the test.
		assertNotEquals(share.getString(R.string.Facebook_Post_Content), post.getString("caption"));
	}

	@Test
	public void shareOnTwitterSignsInThroughTheBrowserAndPosts() throws Exception {
		Intent next = openFromMore(3);
		// The screen is built with a controller so that the test can recreate it and deliver new
		// intents to it.
		ActivityController<Share> c = Robolectric.buildActivity(Share.class, next).setup();
		new Flashcards_Configuration_Thread(c.get()).run();
		// the screen is recreated while the user signs in: its callback posts nothing
		tap(c.get(), R.id.sharethisapplistview, 1);
		// callback follows the sign-in URL as a browser would and returns the redirect URI.
		String callback = callback(AppDriver.nextStarted(15000));
		// After recreate, c.get() is a new instance, and newIntent reaches that instance rather
		// than the one that began the sign-in.
		c.recreate();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		assertTrue(statuses().isEmpty());

		tap(c.get(), R.id.sharethisapplistview, 1);
		callback = callback(AppDriver.nextStarted(15000));
		// Keeps the dialog that is showing when the callback arrives.
		Dialog shown = ShadowDialog.getLatestDialog();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		// the token exchange runs off the UI thread: the post starts when the looper runs
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(AppDriver.waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Exactly one status reaches the server, and it is the configured twitter text; the
		// abandoned first sign-in added none.
		assertEquals(List.of(Flashcards_Configuration_Thread.configuration.get("twitter")), statuses());
	}

	@Test
	public void shareByEmailAndSmsUseTheConfigurationElseTheBundledTexts() throws Exception {
		Activity share = share();
		new Flashcards_Configuration_Thread(share).run();
		// Row 2 sends e-mail and row 3 sends SMS; with the configuration loaded, their texts come
		// from its email_subject, email_body and sms entries.
		tap(share, R.id.sharethisapplistview, 2);
		Intent mail = chosen(AppDriver.nextStarted(15000));
		assertEquals(Flashcards_Configuration_Thread.configuration.get("email_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Flashcards_Configuration_Thread.configuration.get("email_body"), mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		tap(share, R.id.sharethisapplistview, 3);
		Intent sms = AppDriver.nextStarted(15000);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// SMS goes out as a VIEW intent with the MMS-SMS directory type and its text in sms_body,
		// not as a SEND.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(Flashcards_Configuration_Thread.configuration.get("sms"), sms.getStringExtra("sms_body"));

		// With the configuration cleared, the same rows fall back to the EmailSubject, EmailBody
		// and SMS string resources.
		Flashcards_Configuration_Thread.configuration = null;
		tap(share, R.id.sharethisapplistview, 2);
		mail = chosen(AppDriver.nextStarted(15000));
		assertEquals(share.getString(R.string.EmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(share.getString(R.string.EmailBody), mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(share, R.id.sharethisapplistview, 3);
		assertEquals(share.getString(R.string.SMS), AppDriver.nextStarted(15000).getStringExtra("sms_body"));
	}

	@Test
	public void moreByDictionaryOpensBothAppsInTheMarket() throws Exception {
		Activity apps = AppDriver.start(openFromMore(4));
		String shown = AppDriver.texts(apps.getWindow().getDecorView());
		// Each app's name and category must appear as consecutive lines of the screen text.
		assertTrue(shown, shown.contains("Dictionary.com\nReference") && shown.contains("Miss Spell's Class\nGame"));
		// Rows 0 and 1 each open their own store URL, taken from the string resources.
		tap(apps, R.id.MoreByDictionary_List, 0);
		assertView(AppDriver.nextStarted(15000), R.string.DictionaryApp_Market_URL);
		tap(apps, R.id.MoreByDictionary_List, 1);
		assertView(AppDriver.nextStarted(15000), R.string.MissSpell_Market_URL);
	}

	@Test
	public void aboutShowsTheTextAndPrivacyPolicy() throws Exception {
		// Row 5 of More opens About.
		Activity about = AppDriver.start(openFromMore(5));
		String shown = AppDriver.texts(about.getWindow().getDecorView());
		assertTrue(shown, shown.contains(about.getString(R.string.About)) && shown.contains(about.getString(R.string.privacy_policy)));
	}

	@Test
	public void deckMenuSharesTheDeckOnFacebookAndLikesIt() throws Exception {
		// Opens the popular decks tab; its list fills in asynchronously, so the test waits for the
		// adapter and the deck title.
		Intent i = new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "popularDeckTab");
		Activity home = AppDriver.shown(AppDriver.start(i));
		ListView list = (ListView) home.findViewById(R.id.popularList_list);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && AppDriver.texts(list).contains("SAT Vocabulary"), 15000));
		int pos = 0;
		while (!AppDriver.texts(list.getAdapter().getView(pos, null, list)).contains("SAT Vocabulary")) pos++;
		list.performItemClick(null, pos, pos);
		Intent deckIntent = AppDriver.nextStarted(15000);
		assertEquals("104", deckIntent.getStringExtra("deck_id"));
		assertEquals(1, deckIntent.getIntExtra("status", 0));
		Activity deck = AppDriver.start(deckIntent);

		// RoboMenu lets the test build the options menu and pick items by title without any menu
		// UI.
		RoboMenu menu = new RoboMenu(deck);
		deck.onCreateOptionsMenu(menu);
		deck.onOptionsItemSelected(menu.findMenuItem("Share"));
		assertTrue(AppDriver.waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()), 15000));
		// The attachment is URL-encoded JSON; decoding it lets the test find the deck's name and
		// profile path.
		String attachment = URLDecoder.decode(Facebook.publishedStreams.values().iterator().next().getString("attachment"), "UTF-8");
		assertTrue(attachment, attachment.contains("\"name\":\"SAT Vocabulary Flashcards") && attachment.contains("/deckprofile/view/104\""));

		deck.onOptionsItemSelected(menu.findMenuItem("Like"));
		Intent like = AppDriver.nextStarted(15000);
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		// Like opens, as a VIEW intent, the like page for the deck's profile address.
		assertEquals("http://www.facebook.com/plugins/like.php?href=http://flashcards.eltefen.com/deckprofile/view/104/", like.getDataString());
	}

	/** Follows the Twitter sign-in page that the browser opens; the app's callback URI. */
	private static String callback(Intent browser) throws Exception {
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://api.twitter.example/oauth/authorize?oauth_token="));
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Turning off redirects keeps the 302 response, so its Location header can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String callback = page.getHeaderField("Location");
		// The callback must use the app's scheme and host, and must carry an oauth_verifier for
		// the token exchange.
		assertTrue(callback.startsWith("fcscheme://fchost?") && callback.contains("oauth_verifier="));
		return callback;
	}

	/** The More tab as Tabhost shows it. */
	private static Activity more() throws Exception {
		// Each call starts a new Tabhost, so a test that calls it twice gets two separate More
		// screens.
		return AppDriver.shown(AppDriver.start(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "moreTab")));
	}

	/** Taps More's row and answers the intent it started. */
	private static Intent openFromMore(int row) throws Exception {
		tap(more(), R.id.More_List, row);
		return AppDriver.nextStarted(15000);
	}

	private static Activity share() throws Exception {
		return AppDriver.start(openFromMore(3));
	}

	private static void tap(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		// getView builds a fresh row view for the position, and performItemClick passes it to the
		// list's listener with the position as both position and id, so the row need not be laid
		// out.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** The mail that an e-mail chooser offers. */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// EXTRA_INTENT holds the wrapped intent, which must be a SEND.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	private static void assertView(Intent started, int urlId) {
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Compares the whole data string with the resource URL.
		assertEquals(AppDriver.app().getString(urlId), started.getDataString());
	}

	@SuppressWarnings("unchecked")
	private List<String> statuses() throws Exception {
		// statuses is a private field of the server; reflection reads the list of statuses it has
		// received.
		java.lang.reflect.Field f = FlashcardsServer.class.getDeclaredField("statuses");
		f.setAccessible(true);
		return (List<String>) f.get(server);
	}
}
