/*
 * Turns a JSON reply of subjects into a TreeMap keyed by each top-level numeric key, skipping
 * "timestamp". Each value is a Vector holding a Subjects_info and a Vector of categories. Each
 * category is itself a Vector of a Subjects_Category and a Vector of Subjects_Topics. Both
 * "Categories" and each "Topics" may arrive as an array or as a single object, and the method
 * handles the two forms in parallel branches. The result is kept in the completeSubjectData field
 * and returned.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.Subjects_Category;
import com.jaldarix.entities.Subjects_Topics;
import com.jaldarix.entities.Subjects_info;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllSubjectsParser {
	/**
	 * Holds the last result, and it is replaced only after the reply parses as JSON. A reply that
	 * fails to parse therefore returns the previous call's map, or an empty one on the first call.
	 */
	TreeMap<Integer, Object> completeSubjectData = new TreeMap<Integer, Object>();

	public TreeMap<Integer, Object> getAllSubjectsParser(
			String AllSubjectsResponse) {
		String key = "";
		JSONObject obj;
		try {
			JSONObject jsonObj = new JSONObject(AllSubjectsResponse);
			Iterator keys = jsonObj.keys();
			completeSubjectData = new TreeMap<Integer, Object>();
			while (keys.hasNext()) {
				Vector subject_data = new Vector();
				Subjects_info subjects_info = new Subjects_info();
				key = (String) keys.next();

				if (key.equals("timestamp")) {
					continue;
				}
				// Each non-timestamp value must be a JSON object with a "Categories" member;
				// otherwise the cast or get throws, and the outer catch stops the whole parse,
				// keeping entries already put.
				obj = (JSONObject) jsonObj.get(key);
				if (obj.has("id")) {
					subjects_info.setSubject_id(obj.getInt("id"));
				}
				if (obj.has("title")) {
					subjects_info.setSubject_title(obj.getString("title"));
				}
				if (obj.has("image")) {
					subjects_info.setBmpSubjectImage(obj.getString("image"));
				}
				Object Categories = obj.get("Categories");
				Vector categoryCompleteInfo = new Vector();
				// In the array form each category needs id, title, image and image_url, and every
				// array topic needs id and title; a missing one throws to the outer catch rather
				// than skipping the item.
				if (Categories instanceof JSONArray) {
					JSONArray CategoriesArray = (JSONArray) Categories;
					for (int i = 0; i < CategoriesArray.length(); i++) {
						Subjects_Category subjects_Category = new Subjects_Category();
						Vector categoryInfo = new Vector();
						Vector topicInfo = new Vector();
						JSONObject category_obj = CategoriesArray
								.getJSONObject(i);

						subjects_Category.setCategory_id(category_obj
								.getInt("id"));
						subjects_Category.setCategory_title(category_obj
								.getString("title"));
						subjects_Category.setCategory_image(category_obj
								.getString("image"));
						subjects_Category.setCategory_image_bmp(category_obj
								.getString("image_url"));
						Object topics = category_obj.get("Topics");
						if (topics instanceof JSONArray) {
							JSONArray topics_array = (JSONArray) topics;
							for (int j = 0; j < topics_array.length(); j++) {
								Subjects_Topics subject_topics = new Subjects_Topics();
								JSONObject topic_object = topics_array
										.getJSONObject(j);
								subject_topics
										.setTopic_id(topic_object.getInt("id"));
								subject_topics.setTopic_title(topic_object
										.getString("title"));
								topicInfo.add(subject_topics);
							}
						} else {
							// A non-array Topics value is treated as an object whose values are
							// topic entries, e.g. {"a":{"id":3,"title":"x"}}. Entries that are not
							// objects or lack id or title are skipped one at a time by the inner
							// catch.
							JSONObject topic_object = (JSONObject) topics;
							Iterator topic_keys = topic_object.keys();
							String topic_key = "";
							while (topic_keys.hasNext()) {
								topic_key = (String) topic_keys.next();
								try {
									JSONObject topic_entry = (JSONObject) topic_object
											.get(topic_key);
									Subjects_Topics subject_topics = new Subjects_Topics();
									subject_topics.setTopic_id(topic_entry
											.getInt("id"));
									subject_topics.setTopic_title(topic_entry
											.getString("title"));
									topicInfo.add(subject_topics);
								} catch (Exception e) {
									continue;
								}
							}
						}
						// Readers of the result depend on this order: index 0 is the category,
						// index 1 its topic list.
						categoryInfo.add(subjects_Category);
						categoryInfo.add(topicInfo);
						categoryCompleteInfo.add(categoryInfo);

					}

				} else {
					Subjects_Category subjects_Category = new Subjects_Category();
					Vector topicInfo = new Vector();
					// The single-object category form reads no image_url; its topics are read
					// as in the array form.
					JSONObject category_obj = (JSONObject) Categories;
					subjects_Category.setCategory_id(category_obj.getInt("id"));
					subjects_Category.setCategory_title(category_obj
							.getString("title"));
					subjects_Category.setCategory_image(category_obj
							.getString("image"));
					Vector categoryInfo = new Vector();
					categoryInfo.add(subjects_Category);
					Object topics = category_obj.get("Topics");
					if (topics instanceof JSONArray) {
						JSONArray topics_array = (JSONArray) topics;
						for (int j = 0; j < topics_array.length(); j++) {
							Subjects_Topics subject_topics = new Subjects_Topics();
							JSONObject topic_object = topics_array
									.getJSONObject(j);
							subject_topics.setTopic_id(topic_object
									.getInt("id"));
							subject_topics.setTopic_title(topic_object
									.getString("title"));
							topicInfo.add(subject_topics);
						}
					} else {
						JSONObject topic_object = (JSONObject) topics;
						Iterator topic_keys = topic_object.keys();
						while (topic_keys.hasNext()) {
							try {
								JSONObject topic_entry = (JSONObject) topic_object
										.get((String) topic_keys.next());
								Subjects_Topics subject_topics = new Subjects_Topics();
								subject_topics.setTopic_id(topic_entry.getInt("id"));
								subject_topics.setTopic_title(topic_entry
										.getString("title"));
								topicInfo.add(subject_topics);
							} catch (Exception e) {
								continue;
							}
						}
					}
					categoryInfo.add(topicInfo);
					categoryCompleteInfo.add(categoryInfo);

				}
				subject_data.add(subjects_info);
				subject_data.add(categoryCompleteInfo);
				// new Integer(key) throws NumberFormatException for a non-numeric key, which ends
				// the parse in the outer catch. The TreeMap orders subjects by numeric key, e.g. 2
				// before 10, regardless of JSON order.
				completeSubjectData.put(new Integer(key), subject_data);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return completeSubjectData;
	}
}
