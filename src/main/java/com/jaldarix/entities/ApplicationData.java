/*
 * Keeps data shared across the app on an Application subclass: popular and own decks keyed by
 * integer, recent decks, card information, graded and subject data, a word-information map, noted
 * cards, and boolean flags that record whether each data set has been loaded or where it came
 * from. Setters store the given reference and getters return that same object, so a change a
 * caller makes to a returned collection is seen by every other reader. Each flag is separate from
 * its data field, and storing data does not set its flag, so loaders must set both.
 */
package com.jaldarix.entities;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

public class ApplicationData extends Application
{
	/**
	 * TreeMap keeps decks in ascending key order; stays null until setPopularDeckData is called.
	 */
	private TreeMap<Integer, PopularDeck> PopularDeckData;
	private Vector<Standrized_Grade_Data> standrized_Grade_Data;
	private TreeMap<Integer, Object> AllSubjectData;
	private Vector<CardInformation> cardInfo;
	private TreeMap<Integer, PopularDeck> mydeck;
	private Vector<PopularDeck> recentDeck;
	/**
	 * Raw LinkedHashMap that iterates in insertion order; stays null until set.
	 */
	private LinkedHashMap wordInformation;
	private boolean isPDDataFetched = false;
	private boolean isstandrized_Grade_Data_Fetched = false;
	private boolean isAllSubjectDataFetched = false;
	private boolean isMydeck_fetched = false;
	/**
	 * No initializer here; the constructor sets it to true.
	 */
	private boolean isOnlinePopularDeck;
	private boolean isPDFetchedFromDataBase = false;
	private boolean isStudyComingFromOptions = false;
	/**
	 * Package-private raw Vector, reachable from this package without the accessors.
	 */
	Vector notedCards;

	/**
	 * Only notedCards and mydeck get empty collections here; every other collection field starts
	 * null, so readers must check for null or the matching fetched flag.
	 */
	public ApplicationData()
	{
		notedCards = new Vector();
		mydeck = new TreeMap();
		isOnlinePopularDeck = true;
	}

	public LinkedHashMap getWordInformation()
	{
		return wordInformation;
	}

	public void setWordInformation(LinkedHashMap wordInformation)
	{
		this.wordInformation = wordInformation;
	}

	public Vector<PopularDeck> getRecentDeck()
	{
		return recentDeck;
	}

	public void setRecentDeck(Vector<PopularDeck> recentDeck)
	{
		this.recentDeck = recentDeck;
	}

	public void setstandrized_Grade_Data_Fetched(boolean isstandrized_Grade_Data_Fetched)
	{
		this.isstandrized_Grade_Data_Fetched = isstandrized_Grade_Data_Fetched;
	}

	public boolean isstandrized_Grade_Data_Fetched()
	{
		return isstandrized_Grade_Data_Fetched;
	}

	public void setPopularDeckData(TreeMap<Integer, PopularDeck> popularDeckData)
	{
		PopularDeckData = popularDeckData;
	}

	public TreeMap<Integer, PopularDeck> getPopularDeckData()
	{
		return PopularDeckData;
	}

	public void setPDDataFetched(boolean isPDDataFetched)
	{
		this.isPDDataFetched = isPDDataFetched;
	}

	public boolean isPDDataFetched()
	{
		return isPDDataFetched;
	}

	public void setCardInfo(Vector<CardInformation> cardInfo)
	{
		this.cardInfo = cardInfo;
	}

	public Vector<CardInformation> getCardInfo()
	{
		return cardInfo;
	}

	public void setAllSubjectData(TreeMap<Integer, Object> allSubjectData)
	{
		AllSubjectData = allSubjectData;
	}

	public TreeMap<Integer, Object> getAllSubjectData()
	{
		return AllSubjectData;
	}

	public void setAllSubjectDataFetched(boolean isAllSubjectDataFetched)
	{
		this.isAllSubjectDataFetched = isAllSubjectDataFetched;
	}

	public boolean isAllSubjectDataFetched()
	{
		return isAllSubjectDataFetched;
	}

	public void setStandrized_Grade_Data(Vector<Standrized_Grade_Data> standrized_Grade_Data)
	{
		this.standrized_Grade_Data = standrized_Grade_Data;
	}

	public Vector<Standrized_Grade_Data> getStandrized_Grade_Data()
	{
		return standrized_Grade_Data;
	}

	public void setNotedCards(Vector notedCards)
	{
		this.notedCards = notedCards;
	}

	public Vector getNotedCards()
	{
		return notedCards;
	}

	public void setOnlinePopularDeck(boolean isOnlinePopularDeck)
	{
		this.isOnlinePopularDeck = isOnlinePopularDeck;
	}

	public boolean isOnlinePopularDeck()
	{
		return isOnlinePopularDeck;
	}

	public void setMydeck_fetched(boolean isMydeck_fetched)
	{
		this.isMydeck_fetched = isMydeck_fetched;
	}

	public boolean isMydeck_fetched()
	{
		return isMydeck_fetched;
	}

	/**
	 * Replaces the empty map made in the constructor; passing null makes getMydeck return null.
	 */
	public void setMydeck(TreeMap<Integer, PopularDeck> mydeck)
	{
		this.mydeck = mydeck;
	}

	public TreeMap<Integer, PopularDeck> getMydeck()
	{
		return mydeck;
	}

	public void setPDFetchedFromDataBase(boolean isPDFetchedFromDataBase)
	{
		this.isPDFetchedFromDataBase = isPDFetchedFromDataBase;
	}

	public boolean isPDFetchedFromDataBase()
	{
		return isPDFetchedFromDataBase;
	}

	public void setStudyComingFromOptions(boolean isStudyComingFromOptions)
	{
		this.isStudyComingFromOptions = isStudyComingFromOptions;
	}

	public boolean isStudyComingFromOptions()
	{
		return isStudyComingFromOptions;
	}
}
