/*
 * Parses a JSON reply of cards keyed by number into a TreeMap of DefinitionInfo, ignoring
 * "timestamp". It makes two passes over the keys: the first picks one audio value, and the second
 * fills each entry's fields and gives every entry that same audio.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.DefinitionInfo;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

public class DefinitionParser {
	public TreeMap<Integer, DefinitionInfo> getDefinitionInfoParser(
			String response) {
		String key = "";
		JSONObject obj;
		String audio = "";
		TreeMap<Integer, DefinitionInfo> tree = new TreeMap<Integer, DefinitionInfo>();
		Vector cardsInfo = new Vector();
		try {
			JSONObject jsonObj = new JSONObject(response);
			Iterator keys = jsonObj.keys();

			// Find the first entry with a non-blank audio value
			while (keys.hasNext()) {

				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				try {
					obj = (JSONObject) jsonObj.get(key);
					if (obj.has("audio")) {
						// audio is overwritten by each blank value seen, so when no non-blank one
						// exists it ends as the last blank value read, or "" if no entry has
						// audio.
						audio = obj.getString("audio");
						if (!audio.trim().equals("")) {
							break;
						}
					}
				} catch (Exception e) {
					continue;
				}

			}

			// A fresh iterator is needed because the first pass used up or broke off the old one.
			keys = jsonObj.keys();

			while (keys.hasNext()) {
				DefinitionInfo defInfo = new DefinitionInfo();
				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				try {
					obj = (JSONObject) jsonObj.get(key);
					if (obj.has("cid")) {
						defInfo.setCid(obj.getString("cid"));
					}
					if (obj.has("word")) {
						defInfo.setWord(obj.getString("word"));
					}
					if (obj.has("pos")) {
						defInfo.setPos(obj.getString("pos"));
					}
					if (obj.has("definition")) {
						defInfo.setDefinition(obj.getString("definition"));
					}
					defInfo.setAudio(audio);
					tree.put(new Integer(key), defInfo);
				} catch (Exception e) {
					continue;
				}

			}
		} catch (Exception e) {
		}
		return tree;
	}
}
