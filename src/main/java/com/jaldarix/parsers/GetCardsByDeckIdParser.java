/*
 * Holds two parsers for deck replies. getCardInfoParser reads the "Cards" member of a reply into
 * CardInformation objects. deckWithCardsParser reads a reply keyed by number, skipping
 * "timestamp", into a TreeMap whose values pair a PopularDeck with its cards. In both, "Cards" may
 * be an array of card objects or a single card object, and each card copies only those of id,
 * word, pos, audio and definition that are present. Any exception ends parsing with what was
 * collected so far.
 */
package com.jaldarix.parsers;

import com.jaldarix.entities.CardInformation;
import com.jaldarix.entities.PopularDeck;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCardsByDeckIdParser {
	/**
	 * Shared by every getCardInfoParser call on this instance and never cleared, so each call
	 * appends to and returns the same Vector as earlier calls.
	 */
	Vector<CardInformation> cards = new Vector<CardInformation>();

	public Vector<CardInformation> getCardInfoParser(
			String response) {
		String key = "";
		try {
			JSONObject jsonObj = new JSONObject(response);
			Iterator keys = jsonObj.keys();

			// If no key is "Cards", key ends as the last key read (or "" for an empty object), so
			// the check below fails and cards is returned unchanged.
			while (keys.hasNext()) {

				key = (String) keys.next();
				if (key.equals("Cards")) {
					break;
				}

			}
			if (key.equals("Cards")) {
				Object cards_data = jsonObj.get("Cards");

				// Every element must be an object: a non-object element throws and ends the loop,
				// keeping the cards added before it.
				if (cards_data instanceof JSONArray) {
					JSONArray cardsData = (JSONArray) cards_data;
					for (int idx = 0; idx < cardsData.length(); idx++) {
						CardInformation cardInfo = new CardInformation();
						JSONObject card = cardsData.getJSONObject(idx);
						if (card.has("id")) {
							cardInfo.setId(card.getString("id"));
						}
						if (card.has("word")) {
							cardInfo.setWord(card.getString("word"));
						}
						if (card.has("pos")) {
							cardInfo.setPos(card.getString("pos"));
						}
						if (card.has("audio")) {
							cardInfo.setAudio(card.getString("audio"));
						}
						if (card.has("definition")) {
							cardInfo.setDefinition(card
									.getString("definition"));
						}
						cards.add(cardInfo);
					}
				} else {
					CardInformation cardInfo = new CardInformation();
					if (((JSONObject) cards_data).has("id")) {
						cardInfo.setId(((JSONObject) cards_data)
								.getString("id"));
					}
					if (((JSONObject) cards_data).has("word")) {
						cardInfo.setWord(((JSONObject) cards_data)
								.getString("word"));
					}
					if (((JSONObject) cards_data).has("pos")) {
						cardInfo.setPos(((JSONObject) cards_data)
								.getString("pos"));
					}
					if (((JSONObject) cards_data).has("audio")) {
						cardInfo.setAudio(((JSONObject) cards_data)
								.getString("audio"));
					}
					if (((JSONObject) cards_data).has("definition")) {
						cardInfo.setDefinition(((JSONObject) cards_data)
								.getString("definition"));
					}
					cards.add(cardInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}

	public TreeMap<Integer, Vector> deckWithCardsParser(String response) {
		String key = "";
		JSONObject obj;
		// Unlike the cards field used by getCardInfoParser, this is a new map on each call.
		TreeMap<Integer, Vector> vecMydeckdata = new TreeMap<Integer, Vector>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			Iterator keys = jsonObj.keys();

			while (keys.hasNext()) {
				Vector<CardInformation> cardData = new Vector<CardInformation>();
				Vector vecMydeck = new Vector();
				PopularDeck deckInfo = new PopularDeck();
				key = (String) keys.next();
				if (key.equals("timestamp")) {
					continue;
				}
				obj = (JSONObject) jsonObj.get(key);
				if (obj.has("num_cards")) {
					deckInfo.setCards_count((obj.getInt("num_cards")));
				}
				// When both counts are present, cardscount is read second and wins; likewise
				// img_url overrides image_url below.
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
				if (obj.has("updated_at")) {
					deckInfo.setUpdated_at((obj.getString("updated_at")));
				}
				if (obj.has("created_at")) {
					deckInfo.setCreated_at((obj.getString("created_at")));
				}
				// isNull is true both for a missing "Cards" member and for JSON null, so such a
				// deck gets an empty card list instead of an exception.
				if (!obj.isNull("Cards")) {
					Object cardobj = obj.get("Cards");
					if (cardobj instanceof JSONArray) {
						JSONArray cardsData = (JSONArray) cardobj;
						for (int idx = 0; idx < cardsData.length(); idx++) {
							CardInformation cardInfo = new CardInformation();
							JSONObject card = cardsData.getJSONObject(idx);

							if (card.has("id")) {
								cardInfo.setId(card.getString("id"));
							}
							if (card.has("word")) {
								cardInfo.setWord(card.getString("word"));
							}
							if (card.has("pos")) {
								cardInfo.setPos(card.getString("pos"));
							}
							if (card.has("audio")) {
								cardInfo.setAudio(card.getString("audio"));
							}
							if (card.has("definition")) {
								cardInfo.setDefinition(card
										.getString("definition"));
							}
							cardData.add(cardInfo);
						}
					} else {
						CardInformation cardInfo = new CardInformation();
						if (((JSONObject) cardobj).has("id")) {
							cardInfo.setId(((JSONObject) cardobj)
									.getString("id"));
						}
						if (((JSONObject) cardobj).has("word")) {
							cardInfo.setWord(((JSONObject) cardobj)
									.getString("word"));
						}
						if (((JSONObject) cardobj).has("pos")) {
							cardInfo.setPos(((JSONObject) cardobj)
									.getString("pos"));
						}
						if (((JSONObject) cardobj).has("audio")) {
							cardInfo.setAudio(((JSONObject) cardobj)
									.getString("audio"));
						}
						if (((JSONObject) cardobj).has("definition")) {
							cardInfo.setDefinition(((JSONObject) cardobj)
									.getString("definition"));
						}
						cardData.add(cardInfo);
					}
				}
				// Index 0 of each value is the deck, index 1 its cards. A non-object value or a
				// non-numeric key throws and stops the remaining decks.
				vecMydeck.add(deckInfo);
				vecMydeck.add(cardData);
				vecMydeckdata.put(new Integer(key), vecMydeck);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vecMydeckdata;
	}
}
