/*
 * Robolectric tests for a user's own decks: listing and syncing them, creating one from searched
 * words and chosen definitions, saving offline as a draft and uploading it later, editing,
 * copying, deleting and renaming. Each test runs against a fresh FlashcardsServer, signs a user in
 * by writing keys into shared preferences, and moves between screens by following the next started
 * intent. Results are checked in three places: screen text and toasts, the local tables mydeck,
 * mycards and mydeck_mycard through db, and the server's ownerdecks JSON through serverDeck.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.DragNDrop.DragNDropListView;
import com.jaldarix.DragNDrop.DropListener;
import com.jaldarix.utility.DBHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FlashcardsServer;

/** My decks list, create with words and definitions, offline draft, edit, copy, delete, rename. */
@RunWith(RobolectricTestRunner.class)
public class MyDeckTest {
	FlashcardsServer server;

	@Before public void setUp() throws Exception {
		server = FlashcardsServer.start("stubs/data");
		AppDriver.online(true);
		AppDriver.firstLaunch();
	}
	@After public void tearDown() { server.stop(); }

	private static void login(String who) {
		// Writes sskey and skey as a sign-in would; serverDeck queries with the same sk- key, so
		// both sides see the same user's decks.
		AppDriver.app().getSharedPreferences("loginSSKey", 0).edit().putString("sskey", "ss-" + who).putString("skey", "sk-" + who).commit();
	}

	private static String screen(Activity a) { return AppDriver.texts(a.getWindow().getDecorView()); }

	private static <T extends Activity> T follow(Class<T> c) throws Exception {
		Intent i = AppDriver.nextStarted(15000);
		assertNotNull(i);
		// The next started intent must target class c; only then is it started and returned.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return AppDriver.start(i);
	}

	private static Activity tab(String tag) throws Exception {
		return AppDriver.shown(AppDriver.start(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", tag)));
	}

	/** The texts of all rows of the list, as scrolling shows them. */
	private static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		// Builds every row through the adapter rather than reading laid-out children, so rows off
		// screen count too; without an adapter the result is empty.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(AppDriver.texts(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}

	/** The My decks tab of a Tabhost started with that intent, once its list is up with these titles. */
	private static MyDeck myDecks(Intent tabs, String... titles) throws Exception {
		MyDeck m = (MyDeck) AppDriver.shown(AppDriver.start(tabs));
		ListView l = m.findViewById(R.id.mydeck_list);
		// Waits until the pdCreated progress dialog is gone and every title appears as a substring
		// of the joined rows; with no titles, only the dialog matters.
		assertTrue(AppDriver.waitFor(() -> !m.pdCreated.isShowing() && Arrays.stream(titles).allMatch(rows(l)::contains), 15000));
		return m;
	}

	private static MyDeck myDecks(String... titles) throws Exception {
		return myDecks(new Intent(AppDriver.app(), Tabhost.class).putExtra("selectTab", "myDeckTab"), titles);
	}

	private static void toast(String text) {
		assertTrue(text, AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	/** Long-presses a list row; the shown context menu's items. */
	private static AlertDialog contextMenu(ListView l, int row) {
		// Long-press needs a laid-out view, so this waits until the row exists as a child; row
		// counts visible children.
		assertTrue(AppDriver.waitFor(() -> l.getChildCount() > row, 15000));
		l.getChildAt(row).performLongClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String items(AlertDialog d) {
		List<String> l = new ArrayList<>();
		// Gives the entries in List toString form, such as "[Study, Quiz, Edit, Delete]".
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) l.add(d.getListView().getAdapter().getItem(i).toString());
		return l.toString();
	}

	private static void yes(String question) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The latest dialog must ask exactly this question before its positive button is pressed.
		assertEquals(question, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static final String SURE = "Are you sure you would like to delete this deck?";

	/** The words AddWords lists, in order. */
	private static List<String> words(AddWords aw) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < aw.getListAdapter().getCount(); i++) l.add((String) aw.getListAdapter().getItem(i));
		return l;
	}

	/** Add_Definition from the intent: lists the definitions, picks one, and on leaving opens AddWords. */
	private static AddWords pick(Intent i, int row, int count) throws Exception {
		ActivityController<Add_Definition> c = Robolectric.buildActivity(Add_Definition.class, i).setup();
		ListView l = c.get().findViewById(R.id.AllDefinition_list);
		// count is the exact number of definition rows expected, so the wait fails if more or
		// fewer load.
		assertTrue(AppDriver.waitFor(() -> l.getChildCount() == count, 15000));
		l.performItemClick(l.getChildAt(row), row, row);
		assertTrue(c.get().isFinishing());
		// Picking finishes the activity, but AddWords starts only once pause runs, so pause must
		// come before follow.
		c.pause();
		return follow(AddWords.class);
	}

	/** AddWords: searches each word and picks its first definition. */
	private static AddWords add(AddWords aw, String... ws) throws Exception {
		for (String w : ws) {
			((EditText) aw.findViewById(R.id.addWords_ETsearch)).setText(w);
			aw.findViewById(R.id.addWords_header_search_button).performClick();
			Intent i = AppDriver.nextStarted(15000);
			// The search must pass the typed word to Add_Definition, and each word must give
			// exactly one definition.
			assertEquals(w, i.getStringExtra("word"));
			aw = pick(i, 0, 1);
		}
		return aw;
	}

	/** MakeDeck in create mode with a title, then AddWords. */
	private static AddWords make(MakeDeck md, String title) throws Exception {
		((EditText) md.findViewById(R.id.makedeck_maketitle)).setText(title);
		((EditText) md.findViewById(R.id.makedeck_maketag)).setText("test,new");
		md.findViewById(R.id.makedeck_addwords).performClick();
		return follow(AddWords.class);
	}

	private static String get(String path) throws Exception {
		// Reads the server's mobile API directly over HTTP, without going through the app.
		try (InputStream in = new URL("http://decks.studyhost.example/mobile/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The server's deck of that user with that title: "id:cid word,cid word,..."; null if none. */
	private static String serverDeck(String who, String title) throws Exception {
		JSONObject all = new JSONObject(get("ownerdecks/?deep_flag=1&skey=sk-" + who));
		// The ownerdecks reply is an object keyed "0", "1" and so on; the loop stops at the first
		// missing index.
		for (int n = 0; all.has("" + n); n++) {
			JSONObject d = all.getJSONObject("" + n);
			if (!d.getString("title").equals(title)) continue;
			JSONArray c = d.getJSONArray("Cards");
			StringBuilder b = new StringBuilder(d.getString("id") + ":");
			// For example, deck 104 with cards 1018 benevolent and 1019 candid gives "104:1018
			// benevolent,1019 candid".
			for (int i = 0; i < c.length(); i++) b.append(i > 0 ? "," : "").append(c.getJSONObject(i).getString("id")).append(' ').append(c.getJSONObject(i).getString("word"));
			return b.toString();
		}
		return null;
	}

	private static String db(String sql, String... args) {
		DBHelper h = new DBHelper(AppDriver.app());
		try (Cursor c = h.openDataBase().rawQuery(sql, args)) {
			StringBuilder b = new StringBuilder();
			while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? " " : b.length() > 0 ? "," : "").append(c.getString(i));
			return b.toString();
		} finally {
			// The cursor closes first through try-with-resources; the helper closes even if the
			// query throws.
			h.close();
		}
	}

	/**
	 * The six words of deck 104, in card order.
	 */
	private static final String SAT = "abate,benevolent,candid,diligent,eloquent,frugal";

	@Test
	public void myDecksListsSyncsAndOpens() throws Exception {
		MyDeck out = (MyDeck) tab("myDeckTab");
		Intent login = AppDriver.nextStarted(15000);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Without a sign-in, the tab starts Login with class MyDeck, and MyDeck finishes itself.
		assertEquals("MyDeck", login.getStringExtra("class"));
		assertTrue(out.isFinishing());

		login("anna-1");
		// an offline draft with no cards, and a stored deck of hers with no cards that the sync replaces
		db("insert into mydeck(deck_id,deck_title,deck_ownerid,isdraft) values('1','Empty Draft','NA','1'),('99','Old Deck','1','0')");
		MyDeck m = myDecks("Cell Biology Basics", "SAT Vocabulary", "Synonyms for Happy", "Landforms");
		ListView l = m.findViewById(R.id.mydeck_list);
		// The count stays at 4, so the empty draft adds no row.
		assertEquals(4, l.getAdapter().getCount());
		// the background sync stores the decks with their cards
		assertTrue(AppDriver.waitFor(() -> db("select word from mycards where card_id in (select mycard_id from mydeck_mycard where mydeck_id='104')")
				.equals(SAT) && db("select deck_id from mydeck where isdraft='0' order by deck_id").equals("101,104,107,111"), 15000));
		// Row 1 is deck 104, and its screen shows its 6 words.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Deck_Study_OR_Test d = follow(Deck_Study_OR_Test.class);
		assertEquals("104", d.deck_id);
		assertTrue(screen(d).contains("6 Words"));
		AlertDialog menu = contextMenu(l, 3);
		assertEquals("[Study, Quiz, Edit, Delete]", items(menu));
		// Item 1 of row 3's menu, Quiz, opens the study-or-test screen for deck 111.
		shadowOf(menu).clickOnItem(1);
		assertEquals("111", follow(Deck_Study_OR_Test.class).deck_id);
	}

	@Test
	public void createDeckFindsWordsReordersAndSaves() throws Exception {
		login("anna-1");
		myDecks("Landforms").findViewById(R.id.mydeck_IV_add).performClick();
		MakeDeck md = follow(MakeDeck.class);
		md.findViewById(R.id.makedeck_addwords).performClick();
		assertEquals("Please enter a valid Deck Title.", ShadowToast.getTextOfLatestToast());
		AddWords aw = make(md, "Space Words");
		// a word neither the database nor the server's dictionary knows
		AutoCompleteTextView search = aw.findViewById(R.id.addWords_ETsearch);
		search.setText("zzyzx");
		aw.findViewById(R.id.addWords_header_search_button).performClick();
		assertTrue(screen(aw).contains("No results found for zzyzx"));
		// Add_Definition is built directly with the same extras as a create-mode search, to check
		// its own empty result.
		ActivityController<Add_Definition> c = Robolectric.buildActivity(Add_Definition.class, new Intent(aw, Add_Definition.class).putExtra("word", "zzyzx")
				.putExtra("title", "Space Words").putExtra("tags", "test,new").putExtra("deck_id", "").putExtra("edit", 0)).setup();
		assertTrue(AppDriver.waitFor(() -> screen(c.get()).contains("No result found"), 15000));
		// leaving it for a while (Home, a call) opens no AddWords
		c.pause();
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		// three letters suggest words from the database; a suggestion lists its definitions
		search.setText("");
		search.setText("gra");
		assertEquals("gravity", aw.adap.getItem(0));
		search.showDropDown();
		// The drop-down is private to AutoCompleteTextView; reflection reaches its ListPopupWindow
		// so the first suggestion can be clicked.
		java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView drop = ((android.widget.ListPopupWindow) popup.get(search)).getListView();
		assertTrue(AppDriver.waitFor(() -> drop.getChildCount() > 0, 15000));
		drop.performItemClick(drop.getChildAt(0), 0, 0);
		// The gravity suggestion has two definitions, and the first is taken.
		aw = pick(AppDriver.nextStarted(15000), 0, 2);
		aw = add(aw, "nucleus", "membrane", "joyful");
		aw.findViewById(R.id.addword_Save).performClick();
		// Four words are refused; the minimum is five.
		assertEquals("A deck needs at least 5 words.", ShadowToast.getTextOfLatestToast());
		// Three more words make seven: gravity, nucleus, membrane, joyful, abate, candid and
		// frugal.
		aw = add(aw, "abate", "candid", "frugal");
		// a long press deletes a word
		ListView l = aw.getListView();
		// Row 6 is frugal, and its only menu entry deletes it.
		AlertDialog menu = contextMenu(l, 6);
		assertEquals("[Delete]", items(menu));
		shadowOf(menu).clickOnItem(0);
		assertEquals("[gravity, nucleus, membrane, joyful, abate, candid]", words(aw).toString());
		// a tap opens the word: delete it there, or change its definition
		l.performItemClick(l.getChildAt(5), 5, 5);
		Definition def = follow(Definition.class);
		assertTrue(screen(def).contains("candid"));
		// Deleting candid on the Definition screen returns to a new AddWords holding five words.
		def.findViewById(R.id.definition_Delete).performClick();
		aw = follow(AddWords.class);
		l = aw.getListView();
		l.performItemClick(l.getChildAt(0), 0, 0);
		follow(Definition.class).findViewById(R.id.definition_changeDefinition).performClick();
		// Changing gravity's definition reopens Add_Definition with two rows, and the second is
		// taken.
		aw = pick(AppDriver.nextStarted(15000), 1, 2);
		// dragging abate to the top
		java.lang.reflect.Field f = DragNDropListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		((DropListener) f.get(aw.getListView())).onDrop(4, 0);
		assertEquals("[abate, gravity, nucleus, membrane, joyful]", words(aw).toString());
		aw.findViewById(R.id.addword_Save).performClick();
		toast("Your deck has been saved.");
		Intent tabs = AppDriver.nextStarted(15000);
		assertEquals("myDeckTab", tabs.getStringExtra("selectTab"));
		String saved = serverDeck("anna-1", "Space Words");
		// The server keeps the list order, abate first.
		assertTrue(saved, saved.endsWith(":1017 abate,1070 gravity,1001 nucleus,1002 membrane,1034 joyful"));
		// The save's tabs intent reopens My decks, which lists the new deck along with the old
		// ones.
		myDecks(tabs, "Space Words", "Landforms");
	}

	@Test
	public void offlineSaveIsADraftUploadedOnTheNextVisit() throws Exception {
		login("anna-1");
		// offline before the database is there, My decks still ends its wait
		AppDriver.online(false);
		MyDeck first = AppDriver.start(new Intent(AppDriver.app(), MyDeck.class));
		assertTrue(AppDriver.waitFor(() -> !first.pdCreated.isShowing(), 15000));
		AppDriver.online(true);
		Activity home = tab("popularDeckTab");
		home.findViewById(R.id.popularList_IV_add).performClick();
		// This deck starts from the popular tab's add button, with five words, the minimum.
		AddWords aw = add(make(follow(MakeDeck.class), "Trip Words"), "canyon", "glacier", "plateau", "tornado", "drought");
		AppDriver.online(false);
		aw.findViewById(R.id.addword_Save).performClick();
		assertTrue(AppDriver.waitFor(aw::isFinishing, 15000));
		// The offline save stores deck_id 1 with card_count 5 and isdraft 1, and the five words in
		// order.
		assertEquals("1 Trip Words 5 1", db("select deck_id,deck_title,card_count,isdraft from mydeck where isdraft='1'"));
		assertEquals("canyon,glacier,plateau,tornado,drought", db("select word from mycards where card_id in (select mycard_id from mydeck_mycard where mydeck_id='1')"));
		// offline, My decks lists the stored decks
		myDecks("Trip Words");
		// The server has no copy yet.
		assertNull(serverDeck("anna-1", "Trip Words"));
		AppDriver.online(true);
		// Back online, opening My decks uploads the draft with the same five words.
		myDecks("Trip Words", "Landforms");
		String up = serverDeck("anna-1", "Trip Words");
		assertTrue(up, up.endsWith(":1056 canyon,1057 glacier,1053 plateau,1052 tornado,1049 drought"));
		String id = up.substring(0, up.indexOf(':'));
		// The local row then takes the server's id and isdraft 0; for example, a server id of 120
		// makes the row "120 0".
		assertTrue(AppDriver.waitFor(() -> db("select deck_id,isdraft from mydeck where deck_title='Trip Words'").equals(id + " 0"), 15000));
	}

	@Test
	public void editDeckUpdatesItOnTheServer() throws Exception {
		login("anna-1");
		ListView l = myDecks("SAT Vocabulary").findViewById(R.id.mydeck_list);
		// Item 2 of row 1's menu is Edit; MakeDeck's tags fill in asynchronously, so the test
		// waits for them.
		shadowOf(contextMenu(l, 1)).clickOnItem(2);
		MakeDeck md = follow(MakeDeck.class);
		EditText title = md.findViewById(R.id.makedeck_maketitle), tags = md.findViewById(R.id.makedeck_maketag);
		assertTrue(AppDriver.waitFor(() -> tags.getText().toString().equals("sat,vocabulary"), 15000));
		assertEquals("SAT Vocabulary", title.getText().toString());
		assertTrue(screen(md).contains("Edit My Deck"));
		title.setText("SAT Words");
		md.findViewById(R.id.makedeck_addwords).performClick();
		AddWords aw = follow(AddWords.class);
		assertEquals("[" + SAT.replace(",", ", ") + "]", words(aw).toString());
		// Deletes abate, the first word, leaving five.
		shadowOf(contextMenu(aw.getListView(), 0)).clickOnItem(0);
		// a save the server doesn't answer keeps the words for the next try
		server.stop();
		aw.findViewById(R.id.addword_Save).performClick();
		toast(aw.getString(R.string.ServerError));
		// The field must point to the new server so that tearDown stops it.
		server = FlashcardsServer.start("stubs/data");
		aw.findViewById(R.id.addword_Save).performClick();
		toast("Your deck has been saved.");
		// The edit keeps id 104 under the new title, and the old title is gone from the server.
		assertEquals("104:1018 benevolent,1019 candid,1020 diligent,1021 eloquent,1022 frugal", serverDeck("anna-1", "SAT Words"));
		assertNull(serverDeck("anna-1", "SAT Vocabulary"));
		// offline, an edit is stored as a draft with its card count
		l = myDecks(AppDriver.nextStarted(15000), "SAT Words").findViewById(R.id.mydeck_list);
		shadowOf(contextMenu(l, 1)).clickOnItem(2);
		follow(MakeDeck.class).findViewById(R.id.makedeck_addwords).performClick();
		aw = follow(AddWords.class);
		AppDriver.online(false);
		aw.findViewById(R.id.addword_Save).performClick();
		assertTrue(AppDriver.waitFor(aw::isFinishing, 15000));
		// Offline, the edited deck 104 becomes a local draft with 5 cards.
		assertEquals("104 SAT Words 5 1", db("select deck_id,deck_title,card_count,isdraft from mydeck where deck_id='104'"));
	}

	@Test
	public void copyAnotherUsersDeck() throws Exception {
		login("anna-1");
		Activity home = tab("popularDeckTab");
		ListView l = home.findViewById(R.id.popularList_list);
		assertTrue(AppDriver.waitFor(() -> screen(home).contains("GRE Word List") && l.getChildCount() > 1, 15000));
		// Row 1 of the popular list is deck 105, which belongs to another user.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Deck_Study_OR_Test d = follow(Deck_Study_OR_Test.class);
		assertEquals("105", d.deck_id);
		// The add button opens MakeDeck in copy mode, with its heading, the prefilled tags and a
		// Copy button.
		d.findViewById(R.id.imgDeckAdd).performClick();
		MakeDeck md = follow(MakeDeck.class);
		EditText tags = md.findViewById(R.id.makedeck_maketag);
		assertTrue(AppDriver.waitFor(() -> tags.getText().toString().equals("gre,vocabulary"), 15000));
		assertTrue(screen(md).contains("Copy to My Decks"));
		assertEquals("Copy", ((TextView) md.findViewById(R.id.makedeck_addwords)).getText().toString());
		((EditText) md.findViewById(R.id.makedeck_maketitle)).setText("My GRE");
		// Copy saves straight away under the new title, without going through AddWords.
		md.findViewById(R.id.makedeck_addwords).performClick();
		toast("You have copied this deck.");
		Intent tabs = AppDriver.nextStarted(15000);
		assertEquals("myDeckTab", tabs.getStringExtra("selectTab"));
		myDecks(tabs, "My GRE", "Landforms");
		// The copy belongs to the signed-in user and keeps the original five cards.
		assertTrue(serverDeck("anna-1", "My GRE").endsWith(":1023 laconic,1024 obdurate,1025 pervasive,1026 quixotic,1027 sanguine"));
	}

	@Test
	public void deleteFromTheListAndFromTheDeckScreen() throws Exception {
		// A second user whose only deck is deleted from the list menu (item 3), leaving the
		// empty-list message and no deck on the server.
		login("dan-4");
		MyDeck m = myDecks("Weather Words");
		shadowOf(contextMenu(m.findViewById(R.id.mydeck_list), 0)).clickOnItem(3);
		yes(SURE);
		toast("Your deck has been deleted.");
		assertTrue(AppDriver.waitFor(() -> screen(m).contains("You currently don\u2019t have any created decks."), 15000));
		assertNull(serverDeck("dan-4", "Weather Words"));

		login("anna-1");
		ListView l = myDecks("Landforms").findViewById(R.id.mydeck_list);
		l.performItemClick(l.getChildAt(3), 3, 3);
		Deck_Study_OR_Test d = follow(Deck_Study_OR_Test.class);
		// The menu item with id 5 asks the same delete question from the deck screen.
		shadowOf(d).clickMenuItem(5);
		yes(SURE);
		toast("Your deck has been deleted.");
		Intent tabs = AppDriver.nextStarted(15000);
		assertEquals("myDeckTab", tabs.getStringExtra("selectTab"));
		assertFalse(rows(myDecks(tabs, "SAT Vocabulary").findViewById(R.id.mydeck_list)).contains("Landforms"));
		// a stored deck with no cards is deleted too
		db("insert into mydeck(deck_id,isdraft) values('98','1')");
		new com.jaldarix.utility.Utility().deleteRecord(d, "98");
		// An empty result means the row is gone.
		assertEquals("", db("select deck_id from mydeck where deck_id='98'"));
	}

	@Test
	public void deleteWithNoReplyShowsNoInternet() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler collects exceptions from any thread, so a crash in the background
		// delete shows up in crashes instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			login("anna-1");
			MyDeck m = myDecks("Landforms");
			shadowOf(contextMenu(m.findViewById(R.id.mydeck_list), 3)).clickOnItem(3);
			// The server stops after the menu pick and before the confirmation, so the delete
			// request gets no reply.
			server.stop();
			yes(SURE);
			toast(m.getString(R.string.NoInternet));
			boolean closed = AppDriver.waitFor(() -> !m.pdDelete.isShowing(), 15000);
			// The progress dialog must close, no thread may have thrown, and the deck stays
			// listed.
			assertEquals("[]", crashes.toString());
			assertTrue(closed);
			assertTrue(rows(m.findViewById(R.id.mydeck_list)).contains("Landforms"));
		} finally {
			// Restores the old handler so that later tests don't report into this list.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void renameDeckOpensAddWordsWithItsCards() throws Exception {
		// Index 0 is the deck id and index 1 the title, as AddWords' deck_id and its cards show.
		ArrayList<String> deck = new ArrayList<>(Arrays.asList("104", "SAT Vocabulary", "6", "1500", "0", "0", "1", "Anna Reed", "0", "1"));
		RenameDeck r = AppDriver.start(new Intent(AppDriver.app(), RenameDeck.class).putStringArrayListExtra("deck", deck));
		r.findViewById(R.id.renamedeck_ok).performClick();
		// An empty name is refused with a toast.
		assertEquals("Please fill the deck name.", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.renamedeck_maketitle)).setText("SAT Renamed");
		r.findViewById(R.id.renamedeck_ok).performClick();
		AddWords aw = follow(AddWords.class);
		assertEquals("SAT Renamed", aw.title);
		assertEquals("104", aw.deck_id);
		assertEquals("[" + SAT.replace(",", ", ") + "]", words(aw).toString());
		// With a name, RenameDeck opens AddWords with the new title and deck 104's six cards, then
		// finishes.
		assertTrue(r.isFinishing());
		// with no answer from the server it says so
		server.stop();
		RenameDeck again = AppDriver.start(new Intent(AppDriver.app(), RenameDeck.class).putStringArrayListExtra("deck", deck));
		((EditText) again.findViewById(R.id.renamedeck_maketitle)).setText("SAT Again");
		again.findViewById(R.id.renamedeck_ok).performClick();
		// AddWords still opens, and the ServerError toast follows.
		follow(AddWords.class);
		toast(again.getString(R.string.ServerError));
	}
}
