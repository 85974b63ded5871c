/*
 * Drives the Browse tab and the screens it leads to under Robolectric against a local
 * FlashcardsServer, checking list rows, the intents each tap starts and their extras. Most tests
 * start the Tabhost on browseTab, wait for a list to hold enough rows, tap a row, and start the
 * next recorded intent themselves. Holding the server's monitor keeps its replies waiting, which
 * lets a test destroy a screen mid-request and check that its dialog closed. Login-gated buttons
 * are tried with no stored session and again after keys are written into loginSSKey.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.ImageLoader.SearchListViewAdapter;
import com.jaldarix.parsers.AllSubjectsParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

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

/** The Browse tab (search, popular, subjects, grades, tests, owner decks, new deck, search key). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Started before each test and stopped after it. Tests synchronize on it to hold its replies.
	 */
	FlashcardsServer server;

	@Before
	public void up() throws Exception {
		server = FlashcardsServer.start("stubs/data");
		AppDriver.online(true);
		AppDriver.firstLaunch();
	}

	@After
	public void down() {
		server.stop();
	}

	/**
	 * A search fills the list with a search adapter, a SEARCH key press repeats it with one
	 * dialog, and a row opens the deck by id.
	 */
	@Test
	public void searchListsDecksAndARowOpensTheDeck() throws Exception {
		Activity b = browse();
		search(b, "Words");
		// list() waits for two rows, because the search answers on a worker thread.
		ListView l = list(b, R.id.browse_List, 2);
		assertTrue(l.getAdapter() instanceof SearchListViewAdapter);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Tricky Spelling Words\nWeather Words\n", rows(l));
		// one press of the SEARCH key in the box runs one search and leaves no dialog up
		int shown = new HashSet<>(ShadowDialog.getShownDialogs()).size();
		EditText q = (EditText) b.findViewById(R.id.browse_ETsearch);
		q.setText("Weather");
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		// Waits both for the single result and for the latest dialog to close.
		assertTrue(AppDriver.waitFor(() -> l.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals(shown + 1, new HashSet<>(ShadowDialog.getShownDialogs()).size());
		assertEquals("Weather Words\n", rows(l));
		tap(l, 0);
		Activity deck = next(Deck_Study_OR_Test.class);
		// deck_id travels as a string extra taken from the tapped row.
		assertEquals("110", deck.getIntent().getStringExtra("deck_id"));
		String seen = AppDriver.texts(deck.getWindow().getDecorView());
		assertTrue(seen, seen.contains("Weather Words") && seen.contains("Dan Fox"));
		// leaving the screen while a search runs (the server held) takes its dialog down with it
		ActivityController<Browse> left = Robolectric.buildActivity(Browse.class).setup();
		// Holding the server's lock keeps the search unanswered while the activity is paused,
		// stopped and destroyed.
		synchronized (server) {
			search(left.get(), "Words");
			left.pause().stop().destroy();
		}
		assertFalse(left.get().pd.isShowing());
	}

	/**
	 * A blank query keeps the menu rows and creates no dialog. A query with no match shows the
	 * error text and removes the adapter.
	 */
	@Test
	public void blankSearchSendsNothingAndNoMatchSaysSo() throws Exception {
		Activity b = browse();
		TextView error = (TextView) b.findViewById(R.id.browse_error);
		android.app.Dialog before = ShadowDialog.getLatestDialog(); // the Home tab's own loading dialog
		search(b, "   ");
		// assertSame shows the blank search created no dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, error.getVisibility());
		// These four rows are what the other tests tap by index: 0 Popular, 1 Subjects, 2 Grade
		// Levels, 3 Standardized Tests.
		assertEquals("Popular\nSubjects\nGrade Levels\nStandardized Tests\n", rows(list(b, R.id.browse_List, 4)));
		EditText q = (EditText) b.findViewById(R.id.browse_ETsearch);
		q.setText("no such deck"); // sent by the Enter key this time
		// Only the key-down event is sent, and it alone starts the search.
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(AppDriver.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
		assertEquals("No results found for no such deck", error.getText().toString());
		assertNull(((ListView) b.findViewById(R.id.browse_List)).getAdapter());
	}

	@Test
	public void popularFromBrowseFallsBackOfflineAndOpensDecks() throws Exception {
		// The network is turned off before the tab starts, so Browse and Popular see no
		// connection.
		AppDriver.online(false);
		Activity b = browse();
		tap(list(b, R.id.browse_List, 4), 0);
		ListView l = list(next(PopularDeckBrowse.class), R.id.popularList_list, 4);
		assertEquals(4, l.getAdapter().getCount());
		assertTrue(rows(l), rows(l).startsWith("SAT Vocabulary") && rows(l).contains("Weather Words"));
		tap(l, 0);
		Intent d = nextIntent(Deck_Study_OR_Test.class);
		// Offline rows carry status 2; the default of 0 would expose a missing extra.
		assertEquals(2, d.getIntExtra("status", 0));
		assertEquals("104", d.getStringExtra("deck_id"));

		// Online, Popular lists ten decks and the deck intent carries status 1.
		AppDriver.online(true);
		tap(list(b, R.id.browse_List, 4), 0);
		l = list(next(PopularDeckBrowse.class), R.id.popularList_list, 10);
		assertEquals(10, l.getAdapter().getCount());
		// Row 5 of the online list is deck 113.
		tap(l, 5);
		Activity deck = next(Deck_Study_OR_Test.class);
		assertEquals(1, deck.getIntent().getIntExtra("status", 0));
		assertEquals("113", deck.getIntent().getStringExtra("deck_id"));
		assertTrue(AppDriver.texts(deck.getWindow().getDecorView()).contains("Physics Basics"));
	}

	@Test
	public void subjectsDrillDownToDecks() throws Exception {
		tap(list(browse(), R.id.browse_List, 4), 1);
		Activity all = next(AllSubjectDecks.class);
		ListView subjects = list(all, R.id.AllSubjectDecks_list, 4);
		assertEquals("Science\nLanguage Arts\nMathematics\nGeography\n", rows(subjects));
		// Tapping the Geography subject row, which leads straight to a deck list.
		tap(subjects, 3); // Geography has no categories
		// With no categories, the deck list header repeats the subject name.
		assertDecks(next(Subject_Category_Topics_Deck.class), "Geography > Geography", "Weather Words", "Landforms");

		tap(subjects, 1);
		Activity cat = next(Subject_Category.class);
		assertEquals(" Subjects > Language Arts", text(cat, R.id.tv_topic));
		ListView cats = list(cat, R.id.Subject_Category_list, 2);
		assertEquals("Vocabulary\nSpelling\n", rows(cats));
		tap(subjects, 0); // a second category screen (Science) over the first
		ListView science = list(next(Subject_Category.class), R.id.Subject_Category_list, 3);
		tap(cats, 1); // Spelling has no topics
		// The header mixes leading spaces, " > " and ">" exactly as the screens build it, and the
		// assertion pins that form.
		assertDecks(next(Subject_Category_Topics_Deck.class), " Subjects > Language Arts>Spelling > Spelling", "Tricky Spelling Words");

		tap(cats, 0);
		Activity topics = next(Subject_Category_Topics.class);
		ListView tl = list(topics, R.id.Subject_Category_list, 2);
		assertEquals("Word Roots\nSynonyms\n", rows(tl));
		tap(science, 0); // a second topic screen (Biology) over the first
		next(Subject_Category_Topics.class);
		// The first topic screen's rows still work after a second one was started over it.
		tap(tl, 0);
		Activity decks = next(Subject_Category_Topics_Deck.class);
		// Builds a second copy of the deck screen to check that destroying it mid-load closes its
		// dialog; the first copy goes on loading.
		leaveWhileLoading(Subject_Category_Topics_Deck.class, decks.getIntent());
		assertDecks(decks, " Subjects > Language Arts > Vocabulary > Word Roots", "Greek and Latin Roots");
		tap(list(decks, R.id.TopicByDecks_list, 1), 0);
		Activity deck = next(Deck_Study_OR_Test.class);
		assertEquals("106", deck.getIntent().getStringExtra("deck_id"));
		assertTrue(AppDriver.texts(deck.getWindow().getDecorView()).contains("Greek and Latin Roots"));
		// a subject's one category given as an object, its topics keyed by index
		Vector s = (Vector) new AllSubjectsParser().getAllSubjectsParser("{\"0\":{\"id\":9,\"title\":\"Music\",\"Categories\":"
				+ "{\"id\":1,\"title\":\"Notes\",\"image\":\"\",\"Topics\":{\"0\":{\"id\":2,\"title\":\"Scales\"}}}}}").get(0);
		// The parser accepts one category object in place of a list, and topics keyed by index.
		// s.get(1) is the category vector, and its first entry's get(1) holds the single topic.
		assertEquals(1, ((Vector) ((Vector) ((Vector) s.get(1)).get(0)).get(1)).size());
	}

	@Test
	public void gradeLevelsListGradesAndAGradeItsDecks() throws Exception {
		tap(list(browse(), R.id.browse_List, 4), 2);
		Activity grades = next(Show_GradeData.class);
		assertEquals(" Grade Levels", text(grades, R.id.tv_topic));
		// Checks that leaving the grade screen during its load closes the dialog, before the list
		// itself is read.
		leaveWhileLoading(Show_GradeData.class, grades.getIntent());
		ListView l = list(grades, R.id.AllSubjectDecks_list, 4);
		assertEquals("Grade 12\nGrade 9\nGrade 6\nGrade 3\n", rows(l));
		// Index 2 is Grade 6, which lists three decks.
		tap(l, 2);
		assertDecks(next(Subject_Category_Topics_Deck.class), " Grade Levels > Grade 6", "Greek and Latin Roots", "Tricky Spelling Words", "Weather Words");
	}

	@Test
	public void standardizedTestsListTestsAndATestItsDecks() throws Exception {
		tap(list(browse(), R.id.browse_List, 4), 3);
		Activity tests = next(Show_Grade_Standradized_Data.class);
		assertEquals(" Standardized Tests", text(tests, R.id.tv_topic));
		ListView l = list(tests, R.id.AllSubjectDecks_list, 4);
		assertEquals("SAT\nACT\nGRE\nTOEFL\n", rows(l));
		tap(l, 1);
		assertDecks(next(Subject_Category_Topics_Deck.class), " Standardized Tests > ACT", "Physics Basics");
	}

	/**
	 * Tapping the owner name closes the deck and opens that owner's decks. An owner id of "null"
	 * is resolved from the deck's XML, here deck 105.
	 */
	@Test
	public void ownerNameListsTheOwnersDecksAlsoFromTheDeckXml() throws Exception {
		Activity b = browse();
		search(b, "SAT");
		tap(list(b, R.id.browse_List, 1), 0);
		Activity deck = next(Deck_Study_OR_Test.class);
		deck.findViewById(R.id.tv_Ownername).performClick();
		Intent ownerIntent = nextIntent(Owener_Deck.class);
		// The deck screen finishes itself when it opens the owner screen.
		assertTrue(deck.isFinishing());
		leaveWhileLoading(Owener_Deck.class, ownerIntent);
		Activity owner = AppDriver.start(ownerIntent);
		ListView l = list(owner, R.id.TopicByDecks_list, 4);
		// trim because the header text is padded.
		assertEquals("Decks by Anna Reed", text(owner, R.id.tv_deckid).trim());
		assertEquals(4, l.getAdapter().getCount());
		for (String t : new String[] { "Cell Biology Basics", "SAT Vocabulary", "Synonyms for Happy", "Landforms" })
			assertTrue(rows(l), rows(l).contains(t));
		tap(l, 3);
		Activity other = next(Deck_Study_OR_Test.class);
		assertEquals("111", other.getIntent().getStringExtra("deck_id"));
		// Opening a deck from the owner list finishes the owner screen.
		assertTrue(owner.isFinishing());

		// an unknown owner ("null") is read from the deck's XML first
		owner = AppDriver.start(new Intent(ownerIntent).putExtra("owener_id", "null").putExtra("deck_id", "105"));
		// The owner behind deck 105 differs, so this list shows other decks.
		l = list(owner, R.id.TopicByDecks_list, 4);
		for (String t : new String[] { "Genetics Terms", "GRE Word List", "Tricky Spelling Words", "TOEFL Essentials" })
			assertTrue(rows(l), rows(l).contains(t));
	}

	/**
	 * With no session, the New Deck menu item and the add button on every Browse subscreen send
	 * the user to Login, each with its own class extra. Once keys are stored, each of them opens
	 * MakeDeck.
	 */
	@Test
	public void addAndNewDeckNeedALogin() throws Exception {
		Activity b = browse();
		ListView bl = list(b, R.id.browse_List, 4);
		List<Activity> screens = new ArrayList<>();
		// Opens the four menu screens in row order; next(null) skips the class check.
		for (int i = 0; i < 4; i++) {
			tap(bl, i);
			screens.add(next(null));
		}
		// Adds a category screen and a topic screen, making six screens in all.
		tap(list(screens.get(1), R.id.AllSubjectDecks_list, 1), 0);
		screens.add(next(Subject_Category.class));
		tap(list(screens.get(4), R.id.Subject_Category_list, 1), 0);
		screens.add(next(Subject_Category_Topics.class));
		// The expected class extra for each screen, in the same order as screens.
		String[] from = { "HomeAdd", "HomeAdd", "Home", "Home", "HomeAdd", "HomeAdd" };
		RoboMenu menu = new RoboMenu(b);
		b.onCreateOptionsMenu(menu);
		assertEquals("New Deck", menu.getItem(0).getTitle().toString());

		b.onOptionsItemSelected(menu.getItem(0));
		expectLogin("Browse");
		for (int i = 0; i < screens.size(); i++) {
			screens.get(i).findViewById(R.id.popularList_IV_add).performClick();
			expectLogin(from[i]);
		}
		// Writing both keys directly counts as logged in for these buttons, with no request made.
		AppDriver.app().getSharedPreferences("loginSSKey", 0).edit().putString("sskey", "ss-anna-1").putString("skey", "sk-anna-1").commit();
		b.onOptionsItemSelected(menu.getItem(0));
		nextIntent(MakeDeck.class);
		for (Activity s : screens) {
			s.findViewById(R.id.popularList_IV_add).performClick();
			nextIntent(MakeDeck.class);
		}
	}

	/**
	 * The search key on each subscreen, and on the deck screen, opens the Tabhost on browseTab and
	 * finishes that screen.
	 */
	@Test
	public void searchKeyOpensTheBrowseTab() throws Exception {
		List<Activity> screens = new ArrayList<>();
		tap(list(browse(), R.id.browse_List, 4), 1);
		screens.add(next(AllSubjectDecks.class));
		tap(list(screens.get(0), R.id.AllSubjectDecks_list, 3), 2);
		screens.add(next(Subject_Category.class));
		tap(list(screens.get(1), R.id.Subject_Category_list, 1), 0);
		screens.add(next(Subject_Category_Topics.class));
		tap(list(screens.get(2), R.id.Subject_Category_list, 1), 0);
		screens.add(next(Subject_Category_Topics_Deck.class));
		tap(list(screens.get(3), R.id.TopicByDecks_list, 1), 0);
		Activity deck = next(Deck_Study_OR_Test.class);
		deck.findViewById(R.id.tv_Ownername).performClick();
		screens.add(next(Owener_Deck.class));
		screens.add(deck);
		Intent tab = null;
		for (Activity s : screens) {
			// onKeyDown is called directly, so only the activity's own key handling is exercised.
			s.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
			tab = nextIntent(Tabhost.class);
			assertEquals("browseTab", tab.getStringExtra("selectTab"));
			assertTrue(s.getClass().getSimpleName(), s.isFinishing());
		}
		// Starting the last recorded intent shows Browse inside the Tabhost.
		assertTrue(AppDriver.shown(AppDriver.start(tab)) instanceof Browse);
	}

	// ---- helpers ----

	private Activity browse() throws Exception {
		// The Tabhost may start activities while it sets up. The loop drains them so later
		// nextStarted calls do not return those.
		Tabhost t = AppDriver.start(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "browseTab"));
		while (shadowOf(AppDriver.app()).getNextStartedActivity() != null);
		Activity b = AppDriver.shown(t);
		assertTrue(b instanceof Browse);
		return b;
	}

	private void search(Activity b, String q) {
		((EditText) b.findViewById(R.id.browse_ETsearch)).setText(q);
		b.findViewById(R.id.browse_header_search_button).performClick();
	}

	private Intent nextIntent(Class<?> cls) {
		// Waits up to 10 seconds for a start, and fails if nothing was started.
		Intent i = AppDriver.nextStarted(10000);
		assertNotNull("nothing started", i);
		if (cls != null) assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private Activity next(Class<?> cls) throws Exception {
		return AppDriver.start(nextIntent(cls));
	}

	/** The list once its adapter holds at least n rows. */
	private ListView list(Activity a, int id, int n) {
		// Waits up to 15 seconds for an adapter holding at least n rows. More rows also pass, so
		// exact counts are checked separately.
		ListView l = (ListView) a.findViewById(id);
		assertTrue("list of " + a.getClass().getSimpleName(),
				AppDriver.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() >= n, 15000));
		return l;
	}

	/** The first text of each row, one a line. */
	private String rows(ListView l) {
		// Each row view is built afresh from the adapter, so rows off screen are read too, and the
		// first visible text stands for the row.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			sb.append(AppDriver.texts(l.getAdapter().getView(i, null, l)).split("\n")[0]).append('\n');
		return sb.toString();
	}

	private void tap(ListView l, int pos) {
		// Passes the adapter's item id so the click listener receives the same id a real tap
		// would.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void assertDecks(Activity a, String header, String... titles) {
		// Waits for as many rows as titles, then demands an exact count, so no extra deck is
		// listed.
		ListView l = list(a, R.id.TopicByDecks_list, titles.length);
		assertEquals(header, text(a, R.id.tv_deckid));
		assertEquals(titles.length, l.getAdapter().getCount());
		for (String t : titles) assertTrue(rows(l), rows(l).contains(t));
	}

	/** A screen left while it still loads (the server held) takes its dialog down with it. */
	private <T extends Activity> void leaveWhileLoading(Class<T> cls, Intent i) {
		android.app.Dialog d;
		// Holding the lock keeps the new screen's request unanswered while it is set up and
		// destroyed. The latest dialog right after setup is taken to be its loading dialog.
		synchronized (server) {
			ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
			d = ShadowDialog.getLatestDialog();
			c.pause().stop().destroy();
		}
		assertFalse(cls.getSimpleName(), d.isShowing());
	}

	private void expectLogin(String from) {
		// Both the class extra and the LoginFirst toast are checked, then toasts are reset so the
		// next call cannot pass on this toast.
		Intent i = nextIntent(Login.class);
		assertEquals(from, i.getStringExtra("class"));
		assertEquals(AppDriver.app().getString(R.string.LoginFirst), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}
}
