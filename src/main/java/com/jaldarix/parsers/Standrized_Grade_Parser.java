/*
 * Parses a reply keyed by number into a TreeMap of Standrized_Grade_Data, skipping "timestamp".
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.Standrized_Grade_Data;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class Standrized_Grade_Parser {

	TreeMap<Integer, Standrized_Grade_Data> vecStandrized_Grade_Data;

	public TreeMap<Integer, Standrized_Grade_Data> getStandrized_Grade_Data(
			String deck_response) {
		String key = "";
		JSONObject obj;
		// The field gets a fresh map before parsing, so a reply that fails returns an empty or
		// partial map, never an earlier call's.
		vecStandrized_Grade_Data = new TreeMap<Integer, Standrized_Grade_Data>();
		try {
			JSONObject jsonObj = new JSONObject(deck_response);
			Iterator keys = jsonObj.keys();

			while (keys.hasNext()) {
				Standrized_Grade_Data standrized_Grade_Data = new Standrized_Grade_Data();
				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				obj = (JSONObject) jsonObj.get(key);

				// All four members are required: a missing one throws and stops the remaining
				// entries, keeping those already put.
				standrized_Grade_Data.setId(obj.getInt("id"));
				standrized_Grade_Data.setTitle(obj.getString("title"));
				standrized_Grade_Data.setImage(obj.getString("image"));
				standrized_Grade_Data.setImage_url(obj.getString("image_url"));

				vecStandrized_Grade_Data
						.put(new Integer(key), standrized_Grade_Data);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vecStandrized_Grade_Data;
	}
}
