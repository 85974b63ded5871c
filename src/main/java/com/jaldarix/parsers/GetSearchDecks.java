/*
 * Parses a search reply keyed by number into a TreeMap of SearchEntity, skipping "timestamp" and
 * reading every present field as a string. The map and the working fields obj, deckInfo and key
 * belong to the instance, so each call clears and refills the same map that earlier calls
 * returned.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.SearchEntity;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetSearchDecks {

	private JSONObject obj;
	private SearchEntity deckInfo;
	private String key;

	private TreeMap<Integer, SearchEntity> deckInfoStore = new TreeMap<Integer, SearchEntity>();

	public TreeMap<Integer, SearchEntity> getSearchDeckParser(
			String response) {
		// Clearing rather than replacing the map means a map handed out by a previous call is
		// emptied too.
		if (!deckInfoStore.isEmpty()) {
			deckInfoStore.clear();
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			Iterator keys = jsonObj.keys();
			// A response containing the text "[0]" and no first entry is treated as having no
			// results and returns the empty map.
			if (response.indexOf("[0]") != -1 && !jsonObj.has("0")) {
				return deckInfoStore;
			}
			// An entry that is not an object, or a non-numeric key, throws to the outer catch,
			// which stops at that point and returns the entries already stored.
			while (keys.hasNext()) {
				deckInfo = new SearchEntity();
				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				obj = (JSONObject) jsonObj.get(key);
				if (obj.has("id")) {
					deckInfo.setId(obj.getString("id"));
				}
				if (obj.has("owner_id")) {
					deckInfo.setOwner_id(obj.getString("owner_id"));
				}
				if (obj.has("original_id")) {
					deckInfo.setOriginal_id(obj.getString("original_id"));
				}
				if (obj.has("parent_id")) {
					deckInfo.setParent_id(obj.getString("parent_id"));
				}
				if (obj.has("language")) {
					deckInfo.setLanguage(obj.getString("language"));
				}
				if (obj.has("title")) {
					deckInfo.setTitle(obj.getString("title"));
				}
				if (obj.has("adds")) {
					deckInfo.setAdds(obj.getString("adds"));
				}
				if (obj.has("views")) {
					deckInfo.setViews(obj.getString("views"));
				}
				if (obj.has("shares")) {
					deckInfo.setShares(obj.getString("shares"));
				}
				if (obj.has("likes")) {
					deckInfo.setLikes(obj.getString("likes"));
				}
				if (obj.has("archive")) {
					deckInfo.setArchive(obj.getString("archive"));
				}
				if (obj.has("meta")) {
					deckInfo.setMeta(obj.getString("meta"));
				}
				if (obj.has("created_at")) {
					deckInfo.setCreated_at(obj.getString("created_at"));
				}
				if (obj.has("updated_at")) {
					deckInfo.setUpdated_at(obj.getString("updated_at"));
				}
				if (obj.has("image_url")) {
					deckInfo.setImage_url(obj.getString("image_url"));
				}
				if (obj.has("num_cards")) {
					// num_cards is stored through getString, which also turns a JSON number into
					// its text.
					deckInfo.setCard_count(obj.getString("num_cards"));
				}
				if (obj.has("owner_name")) {
					deckInfo.setOwner_name(obj.getString("owner_name"));
				}
				deckInfoStore.put(new Integer(key), deckInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deckInfoStore;
	}

}
