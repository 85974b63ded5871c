/*
 * Turns a JSON object of decks, keyed by numeric strings, into a TreeMap of PopularDeck entries
 * ordered by that number. Each member object is read field by field, copying only the keys it has.
 * An entry that fails anywhere is skipped, and if the response is not a JSON object the map comes
 * back empty.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.PopularDeck;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class myDeckParser {

	public TreeMap<Integer, PopularDeck> getPopularDeckParser(String response) {

		TreeMap<Integer, PopularDeck> deckInfoStore = new TreeMap<Integer, PopularDeck>();
		try {

			JSONObject jsonObj = new JSONObject(response);
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				PopularDeck deckInfo = new PopularDeck();
				String key = keys.next();
				try {
					// A value that is not a JSON object throws ClassCastException here, which the
					// inner catch swallows, so that key is left out.
					JSONObject obj = (JSONObject) jsonObj.get(key);
					if (obj.has("num_cards")) {
						deckInfo.setCards_count(obj.getInt("num_cards"));
					}

					// Checked after num_cards, so when both keys are present cardscount wins.
					if (obj.has("cardscount")) {
						deckInfo.setCards_count(obj.getInt("cardscount"));
					}
					if (obj.has("strcards")) {
						deckInfo.setCard_names(obj.getString("strcards"));
					}
					if (obj.has("id")) {
						deckInfo.setDeck_id(obj.getString("id"));
					}
					if (obj.has("title")) {
						deckInfo.setDeck_title(obj.getString("title"));
					}
					if (obj.has("viewed")) {

						deckInfo.setViewed(obj.getInt("viewed"));
					}
					if (obj.has("shared")) {

						deckInfo.setShared(obj.getInt("shared"));
					}
					if (obj.has("added")) {

						deckInfo.setAdded(obj.getInt("added"));
					}
					if (obj.has("liked")) {

						deckInfo.setLiked(obj.getInt("liked"));
					}
					if (obj.has("owner_name")) {
						deckInfo.setOwner_name(obj.getString("owner_name"));
					}
					if (obj.has("image_url")) {
						deckInfo.setBmpused_image(obj.getString("image_url"));
					}
					// Same override order: img_url replaces image_url when both appear.
					if (obj.has("img_url")) {
						deckInfo.setBmpused_image(obj.getString("img_url"));
					}
					if (obj.has("owner_id")) {

						deckInfo.setOwner_id(obj.getString("owner_id"));
					}

					// A key such as "12" is stored under 12; a non-numeric key throws
					// NumberFormatException and the deck is dropped.
					deckInfoStore.put(new Integer(key), deckInfo);
				} catch (Exception e) {
				}
			}

			return deckInfoStore;
		} catch (Exception e) {
			// Whatever was collected is returned, which is empty when the response itself did not
			// parse.
			e.printStackTrace();

			return deckInfoStore;

		}

	}

}
