/*
 * Parses a popular-decks reply keyed by number into a new TreeMap of PopularDeck, skipping
 * "timestamp". Each entry is parsed inside its own try, so a bad entry is dropped and the rest
 * still load. Only a reply that is not JSON reaches the outer catch, and it gives an empty map.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.PopularDeck;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class PopularDeckParser {
	public TreeMap<Integer, PopularDeck> getPopularDeckParser(
			String response) {
		String key = "";
		JSONObject obj;
		TreeMap<Integer, PopularDeck> deckInfoStore = new TreeMap<Integer, PopularDeck>();

		try {
			JSONObject jsonObj = new JSONObject(response);
			Iterator keys = jsonObj.keys();

			while (keys.hasNext()) {
				PopularDeck deckInfo = new PopularDeck();
				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				try {
					obj = (JSONObject) jsonObj.get(key);
					if (obj.has("num_cards")) {
						deckInfo.setCards_count((obj.getInt("num_cards")));
					}
					// The later check wins when both appear: cardscount over num_cards, and
					// img_url over image_url.
					if (obj.has("cardscount")) {
						deckInfo.setCards_count((obj.getInt("cardscount")));
					}
					if (obj.has("strcards")) {
						deckInfo.setCard_names((obj.getString("strcards")));
					}
					if (obj.has("id")) {
						deckInfo.setDeck_id((obj.getString("id")));
					}
					if (obj.has("title")) {
						deckInfo.setDeck_title((obj.getString("title")));
					}
					// viewed, shared, added and liked are read with getInt, so a value that is not
					// a number drops the whole entry.
					if (obj.has("viewed")) {
						deckInfo.setViewed((obj.getInt("viewed")));
					}
					if (obj.has("shared")) {
						deckInfo.setShared((obj.getInt("shared")));
					}
					if (obj.has("added")) {
						deckInfo.setAdded((obj.getInt("added")));
					}
					if (obj.has("liked")) {
						deckInfo.setLiked((obj.getInt("liked")));
					}
					if (obj.has("owner_name")) {
						deckInfo.setOwner_name((obj.getString("owner_name")));
					}
					if (obj.has("image_url")) {
						deckInfo.setBmpused_image((obj.getString("image_url")));
					}
					if (obj.has("img_url")) {
						deckInfo.setBmpused_image((obj.getString("img_url")));
					}
					if (obj.has("owner_id")) {
						deckInfo.setOwner_id((obj.getString("owner_id")));
					}
					// A non-numeric key throws here and, like a non-object value, drops just this
					// entry.
					deckInfoStore.put(new Integer(key), deckInfo);

				} catch (Exception e) {
					continue;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deckInfoStore;
	}

}
