/*
 * Background thread that fetches the user's decks with their cards using the session key, parses
 * the response, and hands a non-empty result to Utility.syncUpDataBase together with the activity.
 */
package com.jaldarix.utility;

import android.app.Activity;

import com.jaldarix.network.GetMyDecks;
import com.jaldarix.parsers.GetCardsByDeckIdParser;

import java.util.TreeMap;
import java.util.Vector;

public class BackGroundMydecks extends Thread {
	String sessionKey;
	Activity activity;

	public BackGroundMydecks(String sessionKey, Activity activity) {

		this.sessionKey = sessionKey;
		this.activity = activity;
	}

	private TreeMap<Integer, Vector> createdListItems = new TreeMap<Integer, Vector>();

	@Override
	public void run() {
		String response = new GetMyDecks().getMyDecksWithCards(sessionKey,
				activity);

		synchronized (response) {
			if (!response.equals("") && response != null) {
				GetCardsByDeckIdParser parser = new GetCardsByDeckIdParser();
				createdListItems = parser.deckWithCardsParser(response);
			}
			// The map starts empty, so an empty response or a parse with no decks skips the
			// database sync.
			if (!createdListItems.isEmpty()) {
				Utility utility = new Utility();
				utility.syncUpDataBase(createdListItems, activity);
			}
		}
	}

}
