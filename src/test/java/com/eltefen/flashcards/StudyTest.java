/*
 * Robolectric tests for a deck's screen and what opens from it: study pages, audio, study options,
 * the quiz with its timer, results, review and the all-words list, run against a local
 * FlashcardsServer on stubs/data. Static helpers build the deck intent as Home or MyDeck would,
 * open the next screen by clicking a deck-screen button, drive the main looper's clock with idle,
 * and read texts, menus and list rows. The quiz helpers take the right answer from
 * ApplicationData's card list, so ready, pick and play rely on the question shown matching a
 * loaded word. storeCards writes a five-card deck into the local database for the offline fallback
 * tests.
 */
package com.eltefen.flashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.utility.DBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.FlashcardsServer;

/** Deck screen, study, listen, study options, quiz, result and review, all words. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	FlashcardsServer server;

	/**
	 * Each test starts a fresh stub server and marks the device online; tests that need the
	 * fallback stop the server or go offline themselves.
	 */
	@Before public void setUp() throws Exception { server = FlashcardsServer.start("stubs/data"); AppDriver.online(true); }
	@After public void tearDown() { server.stop(); }

	/** The deck screen intent as Home builds it (action 1, another user's deck) or MyDeck (action 0). */
	static Intent deck(String id, String title, int cards, int status, int action) {
		// Every extra but status and action travels as a string; owner, owner id and counts are
		// fixed, so the deck screen shows "1500 Views" and the owner Anna Reed.
		return new Intent(AppDriver.app(), Deck_Study_OR_Test.class).putExtra("status", status).putExtra("action", action)
				.putExtra("deck_id", id).putExtra("title", title).putExtra("card_count", "" + cards).putExtra("owner", "Anna Reed")
				.putExtra("ownerid", "1").putExtra("views", "1500").putExtra("share", "0").putExtra("like", "0").putExtra("added", "0");
	}

	/** From the deck screen, a button's next screen. */
	static <T extends Activity> T open(Intent deckIntent, int button) throws Exception {
		// Starts the deck screen, clicks the button and starts whatever it launches within 15 s; T
		// is inferred from the caller, so a wrong expected type fails with a ClassCastException at
		// the call site.
		Activity d = AppDriver.start(deckIntent);
		d.findViewById(button).performClick();
		return AppDriver.start(AppDriver.nextStarted(15000));
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks that come due, so countdowns and
	 * delayed steps pass without real waiting.
	 */
	static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	static String screen(Activity a) { return AppDriver.texts(a.getWindow().getDecorView()); }

	static void touch(View v, float x0, float x1) {
		// A down, move and up at y 50 over 100 ms of event time, from x0 to x1: 100 to 103 moves 3
		// px and acts as a tap, 200 to 100 swipes left by 100 px.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 50, 0));
	}

	static View page(Study s) { ViewFlipper f = s.findViewById(R.id.study_flipData); return f.getCurrentView(); }
	/**
	 * Views that are not VISIBLE read as an empty string, so card() shows hidden fields as gaps,
	 * as in "1 of 6|abate||...".
	 */
	static String pageText(Study s, int id) { View v = page(s).findViewById(id); return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : ""; }

	static Study loaded(Study s) {
		// A Study is only used once its flipper holds at least one page, waiting up to 15 s.
		assertTrue(AppDriver.waitFor(() -> ((ViewFlipper) s.findViewById(R.id.study_flipData)).getChildCount() > 0, 15000));
		return s;
	}

	/** Stores a deck of the user (word, pos, definition triples): mydeck_mycard links the deck id to its mycards. */
	static void storeCards(String deckId) {
		DBHelper db = new DBHelper(AppDriver.app());
		// Walks SAT three entries at a time, so a deck gets five cards with ids deckId-0, -3, -6,
		// -9 and -12; for deck "7" these are 7-0 to 7-12.
		for (int i = 0; i < SAT.length; i += 3) {
			String id = deckId + "-" + i;
			// Column order is id, word, definition, part of speech and audio URL, which swaps the
			// triple's second and third entries.
			db.openDataBase().execSQL("insert into mycards values (?,?,?,?,?)",
					new Object[] { id, SAT[i], SAT[i + 2], SAT[i + 1], "http://decks.studyhost.example/mobile/audio/" + SAT[i] + ".wav" });
			db.openDataBase().execSQL("insert into mydeck_mycard values (?,?)", new Object[] { deckId, id });
		}
		db.close();
	}

	/**
	 * Fifteen entries form five word, part of speech and definition triples, so a stored deck has
	 * five cards, as the offline tests expect.
	 */
	static final String[] SAT = { "abate", "verb", "to become less strong", "benevolent", "adjective", "kind and generous", "candid", "adjective",
			"honest and direct", "diligent", "adjective", "showing care and effort in work", "eloquent", "adjective", "fluent and persuasive in speaking" };

	@Test
	public void deckScreenFromHome() throws Exception {
		// From the launcher through Splash to Tabhost, so the deck intent is the one Home really
		// builds.
		AppDriver.start(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
		Activity tabs = AppDriver.start(AppDriver.nextStarted(20000));
		assertTrue(AppDriver.waitFor(() -> screen(tabs).contains("SAT Vocabulary"), 15000));
		ListView list = AppDriver.shown(tabs).findViewById(R.id.popularList_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent di = AppDriver.nextStarted(15000);
		assertEquals(1, di.getIntExtra("status", -1));
		Activity d = AppDriver.start(di);
		assertEquals("SAT Vocabulary", text(d, R.id.tv_deckTitile));
		CharSequence owner = ((TextView) d.findViewById(R.id.tv_Ownername)).getText();
		// One or more spaces may separate "Owner:" from the name.
		assertTrue(owner.toString().matches("Owner: +Anna Reed"));
		// Exactly one underline span marks the name, which is clicked below to open that owner's
		// decks.
		assertEquals(1, ((Spanned) owner).getSpans(0, owner.length(), UnderlineSpan.class).length);
		assertEquals("1500 Views", text(d, R.id.tv_noOfViews));
		assertEquals("6 Words", text(d, R.id.tv_noOfWords));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imgDeckAdd).getVisibility());
		assertEquals("[Share, Add, Like, All Words]", menu(d));
		d.findViewById(R.id.tv_Ownername).performClick();
		Intent od = AppDriver.nextStarted(15000);
		assertEquals(Owener_Deck.class.getName(), od.getComponent().getClassName());
		assertEquals("1", od.getStringExtra("owener_id"));
		// the user's own deck with 4 cards: no Add image, Edit and Delete, and no study or quiz
		Activity mine = AppDriver.start(deck("7", "Mine", 4, 0, 0));
		assertEquals(View.GONE, mine.findViewById(R.id.imgDeckAdd).getVisibility());
		assertEquals("[Share, Edit, Delete, Like, All Words]", menu(mine));
		for (int b : new int[] { R.id.btnStudy, R.id.btnTest }) {
			// Reset so the latest toast comes from this click and not from the previous button.
			ShadowToast.reset();
			mine.findViewById(b).performClick();
			assertEquals("This deck has fewer than 5 words.", ShadowToast.getTextOfLatestToast());
			assertNull(AppDriver.nextStarted(100));
		}
	}

	@Test
	public void studyPagesFlipSwipeSeekAndSummary() throws Exception {
		Study s = loaded(open(deck("104", "SAT Vocabulary", 6, 1, 1), R.id.btnStudy));
		assertEquals("SAT Vocabulary", text(s, R.id.study_deckTitleTV));
		// card() joins number, term, definition and tap hint with "|"; the first page shows the
		// term and hides the definition.
		assertEquals("1 of 6|abate||Tap card to see definition", card(s));
		View flip = s.findViewById(R.id.study_flipData);
		// A 3 px move counts as a tap and turns the card; idle(500) runs what falls due in the
		// next 500 ms before the page is read.
		touch(flip, 100, 103);
		idle(500);
		assertEquals("1 of 6||verb to become less strong|Tap card to see term", card(s));
		// A leftward swipe goes to the next card, a rightward one back.
		touch(flip, 200, 100);
		assertEquals("2 of 6|benevolent||Tap card to see definition", card(s));
		touch(flip, 100, 200);
		assertEquals("1 of 6", pageText(s, R.id.studyflippercontainertvCardNo));
		// For 6 cards the bar is dragged to 4 and then to 6, leaving the last card shown.
		seekShowsItsCard(s, 6);
		// Swiping past the last card opens the summary and finishes Study.
		touch(flip, 200, 100);
		Intent sum = AppDriver.nextStarted(15000);
		assertTrue(s.isFinishing());
		Activity summary = AppDriver.start(sum);
		assertTrue(screen(summary).startsWith("Study Summary\nQuiz Yourself\nStudy Again\n"));
		summary.findViewById(R.id.result_quiz).performClick();
		Intent quiz = AppDriver.nextStarted(15000);
		assertEquals(TestQuestion.class.getName(), quiz.getComponent().getClassName());
		assertEquals("SAT Vocabulary", quiz.getStringExtra("deck_title"));
		// offline, a server deck falls back to the stored cards (getData), whose seek bar is the same
		storeCards("104");
		AppDriver.online(false);
		Study off = loaded(open(deck("104", "SAT Vocabulary", 6, 1, 1), R.id.btnStudy));
		seekShowsItsCard(off, 5);
		// Menu item id 1 on the study screen starts the quiz.
		shadowOf(off).clickMenuItem(1);
		assertEquals(TestQuestion.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
	}

	static String card(Study s) {
		return pageText(s, R.id.studyflippercontainertvCardNo) + "|" + pageText(s, R.id.studyflippercontainertvCardTitle) + "|"
				+ pageText(s, R.id.studyflippercontainertvCardDef) + "|" + text(s, R.id.TVTap);
	}

	/** Drags the seek bar to the middle and to the end: the page shown is the one the bar's number names. */
	static void seekShowsItsCard(Study s, int n) {
		SeekBar bar = s.findViewById(R.id.study_seek);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Targets the middle and the end: n 6 gives 4 then 6, n 5 gives 3 then 5.
		for (int want : new int[] { n / 2 + 1, n }) {
			// The drag starts just inside the left padding and ends want/n of the track past it,
			// so the progress lands on want.
			float w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
			touch(bar, bar.getPaddingLeft() + 1, bar.getPaddingLeft() + w * want / n);
			assertEquals(want, bar.getProgress());
			assertEquals(want + " of " + n, pageText(s, R.id.studyflippercontainertvCardNo));
		}
	}

	@Test
	public void listenPlaysTheCardAudio() throws Exception {
		String url = "http://decks.studyhost.example/mobile/audio/abate.wav";
		// Registers the URL with a 1000 ms duration and no preparation delay, so ShadowMediaPlayer
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer created, so the first one can be checked for playing and for
		// its data source.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		Study s = loaded(open(deck("104", "SAT Vocabulary", 6, 1, 1), R.id.btnStudy));
		page(s).findViewById(R.id.Listen).performClick();
		assertTrue(AppDriver.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying(), 15000));
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
		Study w = loaded(open(deck("110", "Weather Words", 5, 1, 1), R.id.btnStudy));
		// The Weather Words cards have no audio, so Listen is invisible and menu item id 3 answers
		// with a toast.
		assertEquals(View.INVISIBLE, page(w).findViewById(R.id.Listen).getVisibility());
		shadowOf(w).clickMenuItem(3);
		assertTrue(AppDriver.waitFor(() -> "Audio is not available for this word".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// with the server gone no cards load, and there is nothing to play
		server.stop();
		Study none = open(deck("104", "SAT Vocabulary", 6, 1, 1), R.id.btnStudy);
		// With the server stopped, waits until the latest dialog has closed, then presses Listen
		// with no cards loaded.
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		shadowOf(none).clickMenuItem(3);
		// Only lets a second pass; the test asks no more than that nothing fails meanwhile.
		AppDriver.waitFor(() -> false, 1000);
	}

	@Test
	public void studyOptionsChangeHowCardsShow() throws Exception {
		// Status 2 opens the bundled deck 101; Study is built through an ActivityController so it
		// can be paused and resumed later.
		Activity d = AppDriver.start(deck("101", "Cell Biology Basics", 6, 2, 1));
		d.findViewById(R.id.btnStudy).performClick();
		ActivityController<Study> c = Robolectric.buildActivity(Study.class, AppDriver.nextStarted(15000)).setup();
		Study s = loaded(c.get());
		assertEquals("1 of 6|nucleus||Tap card to see definition", card(s));
		// Each row holds an option's checkbox id, the cardDisplay value it stores and the first
		// card as it should then look.
		String[][] opts = { { "" + R.id.studyoptions_CB_DefonFront, "defonfront", "1 of 6||noun the central part of a cell that holds its genetic material|Tap card to see term" },
				{ "" + R.id.studyoptions_CB_onesided, "onesided", "1 of 6|nucleus|noun the central part of a cell that holds its genetic material|" } };
		for (String[] o : opts) {
			// Menu item id 4 on Study opens the options screen, which finishes after one checkbox
			// click.
			shadowOf(s).clickMenuItem(4);
			Activity so = AppDriver.start(AppDriver.nextStarted(15000));
			so.findViewById(Integer.parseInt(o[0])).performClick();
			assertTrue(so.isFinishing());
			assertEquals(o[1], s.getSharedPreferences("studyoptions_CB_onesided", 0).getString("cardDisplay", ""));
			// Pausing and resuming makes Study take up the newly stored display mode.
			c.pause().resume();
			assertTrue(AppDriver.waitFor(() -> card(s).equals(o[2]), 15000));
		}
	}

	@Test
	public void quizMarksAsksTimesOutPausesAndScores() throws Exception {
		TestQuestion q = open(deck("101", "Cell Biology Basics", 6, 2, 1), R.id.btnTest);
		ready(q);
		String[] opts = options(q);
		// Four distinct options, exactly one of them the definition of the word asked.
		assertEquals(4, new HashSet<>(Arrays.asList(opts)).size());
		assertEquals(1, Arrays.asList(opts).stream().filter(right(q)::equals).count());
		String word = question(q);
		View row = pick(q, true);
		// The first child of the picked row's image container carries the correct mark.
		ImageView mark = (ImageView) ((ViewGroup) row.findViewById(R.id.testquestion_popularDeckImageContainer)).getChildAt(0);
		assertEquals(R.drawable.correctroundwhite, shadowOf(mark.getDrawable()).getCreatedFromResId());
		idle(2000);
		assertNotEquals(word, question(q));
		ready(q);
		// good is read before the wrong pick; the 2 s pause then shows the dialog listing the
		// wrong and the right answer.
		String good = right(q), bad = ((TextView) pick(q, false).findViewById(R.id.testquestion_TextView01)).getText().toString();
		idle(2000);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("Your answer\n" + bad + "\nCorrect answer\n" + good + "\nConfirm\n", AppDriver.texts(dlg.getWindow().getDecorView()));
		button(dlg.getWindow().getDecorView(), "Confirm").performClick();
		// a question left to run out is missed, also after Pause/Resume and after Cancel/No
		for (int how = 0; how < 3; how++) {
			ready(q);
			word = question(q);
			if (how > 0) {
				// how 0 lets the question run out untouched, how 1 pauses and resumes, how 2 taps
				// cancel and answers No.
				q.findViewById(how == 1 ? R.id.testQuestion_Pause : R.id.testQuestion_cancel).performClick();
				AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(how == 1 ? "Quiz Paused" : "Are you sure you would like to quit this deck?",
						how == 1 ? shadowOf(a).getTitle().toString() : shadowOf(a).getMessage().toString());
				// While the dialog is up 20 s pass and the question stays the same, so its
				// countdown is held.
				idle(20000);
				assertEquals(word, question(q));
				a.getButton(how == 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			// 17.5 s lets the countdown run out, so the question counts as missed and the next
			// appears.
			idle(17500);
			assertNotEquals(word, question(q));
		}
		ready(q);
		pick(q, true);
		idle(2000);
		Activity r = AppDriver.start(AppDriver.nextStarted(15000));
		// Six questions, right, wrong, three run out and right, give 2 of 6.
		assertEquals("You Answered 2 out of 6 correctly for Cell Biology Basics", text(r, R.id.result_TV));
		r.findViewById(R.id.result_quizAgain).performClick();
		TestQuestion again = AppDriver.start(AppDriver.nextStarted(15000));
		ready(again);
		// Pause and Resume once the bar is empty: that card runs out, the next gets its full countdown
		idle(15200);
		assertEquals(0, ((ProgressBar) again.findViewById(R.id.pBar)).getProgress());
		again.findViewById(R.id.testQuestion_Pause).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		ready(again);
		// The second card in ApplicationData's list is the question after the one that ran out.
		String next = ((ApplicationData) again.getApplication()).getCardInfo().get(1).getWord();
		assertEquals(next, question(again));
		idle(10000);
		assertEquals(next, question(again));
		again.findViewById(R.id.testQuestion_cancel).performClick();
		// Cancel then Yes quits the quiz and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(again.isFinishing());
	}

	static ListView list(TestQuestion q) { return q.findViewById(R.id.testQuestion_List); }
	static String question(TestQuestion q) { return text(q, R.id.testQuestion_TV_question); }

	static String right(TestQuestion q) {
		// Finds the definition of the word asked among ApplicationData's cards; null when no card
		// matches, which ready() keeps waiting through.
		for (CardInformation c : ((ApplicationData) q.getApplication()).getCardInfo())
			if (c.getWord().equals(question(q))) return c.getDefinition();
		return null;
	}

	static String[] options(TestQuestion q) {
		ListView l = list(q);
		String[] o = new String[l.getChildCount()];
		for (int i = 0; i < o.length; i++) o[i] = ((TextView) l.getChildAt(i).findViewById(R.id.testquestion_TextView01)).getText().toString();
		return o;
	}

	/** Waits until the question's four options are on screen. */
	static void ready(TestQuestion q) {
		// Waits for four options that include the current question's right answer, so the helpers
		// never read a question still being set up.
		assertTrue(AppDriver.waitFor(() -> list(q) != null && list(q).getChildCount() == 4 && Arrays.asList(options(q)).contains(right(q)), 15000));
	}

	static View pick(TestQuestion q, boolean right) {
		String[] o = options(q);
		int i = 0;
		while (o[i].equals(right(q)) != right) i++;
		View row = list(q).getChildAt(i);
		list(q).performItemClick(row, i, i);
		return row;
	}

	static View button(View v, String label) {
		// Depth-first search by label; the first matching Button is returned, or null.
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		return null;
	}

	/** Plays a quiz: r right, w wrong (then Confirm), t left to run out; returns the Result intent. */
	static Intent play(TestQuestion q, String plan) {
		for (char c : plan.toCharArray()) {
			ready(q);
			// 17 s of idling outlasts a question's countdown, so 't' leaves it missed; 'w' also
			// needs its dialog confirmed before the next question.
			if (c == 't') idle(17000);
			else {
				pick(q, c == 'r');
				idle(2000);
				if (c == 'w') button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
			}
		}
		return AppDriver.nextStarted(15000);
	}

	@Test
	public void reviewListsMissedAndAllAndOpensDefinition() throws Exception {
		storeCards("7");
		// Plan rwtrr, right, wrong, run out, right, right, gives 3 of 5.
		Intent res = play(open(deck("7", "My SAT", 5, 0, 0), R.id.btnTest), "rwtrr");
		Activity r = AppDriver.start(res);
		assertEquals("You Answered 3 out of 5 correctly for My SAT", text(r, R.id.result_TV));
		r.findViewById(R.id.result_results).performClick();
		Intent ri = AppDriver.nextStarted(15000);
		// One code per question in order: 1 for right, 2 for wrong, 0 for run out, matching rwtrr.
		assertEquals(Arrays.asList(1, 2, 0, 1, 1), ri.getIntegerArrayListExtra("AnswerList"));
		Activity rv = AppDriver.start(ri);
		ListView l = rv.findViewById(R.id.result_reviewlist);
		// The missed list holds the wrong and the run-out word, both shown with the wrong image.
		assertEquals("benevolent:wrong candid:wrong", rows(l));
		rv.findViewById(R.id.resultreview_all).performClick();
		// The wait's result is not checked; the row assert below fails if five rows never appear.
		AppDriver.waitFor(() -> l.getChildCount() == 5, 15000);
		assertEquals("abate:correct benevolent:wrong candid:wrong diligent:correct eloquent:correct", rows(l));
		l.performItemClick(l.getChildAt(0), 0, 0);
		Activity def = AppDriver.start(AppDriver.nextStarted(15000));
		assertEquals("abate|verb to become less strong", text(def, R.id.definitionRL_TV) + "|" + text(def, R.id.definition_definition));
		// Opened from review, the definition offers Listen but neither change nor delete.
		assertEquals(View.VISIBLE, def.findViewById(R.id.imgListen).getVisibility());
		assertEquals(View.GONE, def.findViewById(R.id.definition_changeDefinition).getVisibility());
		assertEquals(View.GONE, def.findViewById(R.id.definition_Delete).getVisibility());
	}

	static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			// The review image is identified by the resource id it was created from.
			int img = shadowOf(((ImageView) v.findViewById(R.id.bmpReview)).getDrawable()).getCreatedFromResId();
			sb.append(i > 0 ? " " : "").append(((TextView) v.findViewById(R.id.tv_wordname)).getText()).append(img == R.drawable.correct ? ":correct" : ":wrong");
		}
		return sb.toString();
	}

	@Test
	public void allWordsListsTheDeckAndOpensDefinition() throws Exception {
		Activity d = AppDriver.start(deck("104", "SAT Vocabulary", 6, 1, 1));
		// Menu item id 4 on the deck screen opens All Words.
		shadowOf(d).clickMenuItem(4);
		Activity all = AppDriver.start(AppDriver.nextStarted(15000));
		ListView l = all.findViewById(R.id.allwordlistview);
		assertTrue(AppDriver.waitFor(() -> l.getChildCount() == 6, 15000));
		// The heading, then the six words of deck 104 in this order, frugal being the one not in
		// SAT.
		assertTrue(screen(all).startsWith("All Words\nabate\nbenevolent\ncandid\ndiligent\neloquent\nfrugal\n"));
		l.performItemClick(l.getChildAt(1), 1, 1);
		Activity def = AppDriver.start(AppDriver.nextStarted(15000));
		assertEquals("benevolent|adjective kind and generous", text(def, R.id.definitionRL_TV) + "|" + text(def, R.id.definition_definition));
	}

	@Test
	public void offlineServerDeckQuizFallsBackOnce() throws Exception {
		storeCards("104");
		// With the server stopped and the device offline, the quiz falls back to the five stored
		// cards.
		server.stop();
		AppDriver.online(false);
		Intent res = play(open(deck("104", "SAT Vocabulary", 6, 1, 1), R.id.btnTest), "rrrrw");
		assertNotNull(res);
		// The no-connection toast shows exactly once for the whole quiz.
		assertEquals("No internet connection. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// Only the last answer, index 4, was wrong: rrrrw gives 4 of 5.
		assertEquals(Arrays.asList(4), res.getIntegerArrayListExtra("InCorrectWord"));
		assertEquals("You Answered 4 out of 5 correctly for SAT Vocabulary", text(AppDriver.start(res), R.id.result_TV));
	}

	static String menu(Activity a) {
		// Builds a fresh menu and returns its titles in order as a list string such as "[Share,
		// Add, Like, All Words]".
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) l.add(m.getItem(i).getTitle().toString());
		return l.toString();
	}
}
