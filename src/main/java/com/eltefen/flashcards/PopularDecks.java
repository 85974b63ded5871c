/*
 * Loads the popular deck list on a background thread and stores it in ApplicationData for later
 * screens, with no UI work. Started with an activity and a feed URL, run makes sure the local
 * database exists, downloads and parses the list, and reads up to 50 local deck rows when offline
 * or when the request throws. A successful download leaves the online flag unchanged, and a null
 * or empty body leaves the map empty. The fetched flag is set from whether the map ended up
 * non-empty.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.PopularDeck;
import com.jaldarix.parsers.PopularDeckParser;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;

import java.io.IOException;
import java.net.URI;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class PopularDecks extends Thread
{
	String popularDeckUrl;
	Activity splashActivity;
	ApplicationData flashGlobalData;
	TreeMap<Integer, PopularDeck> vecPopularData=new TreeMap<Integer, PopularDeck> ();
	
	public PopularDecks(Activity splashActivity, String popularDeckUrl)
	{
		this.splashActivity = splashActivity;
		this.popularDeckUrl = popularDeckUrl;
		// The activity's Application must be an ApplicationData, or this cast throws when the
		// thread is built.
		flashGlobalData = (ApplicationData) splashActivity.getApplication();
	}
	
	@Override
	public void run()
	{
		/******To fetch the  Data Base *****/
		fetchDataBase();
		if(Utility.isOnline(splashActivity))
		{	
			try
			{
				HttpClient client = Utility.setConnectionTimeOut(10000);
				try
				{
					URI uri = new URI(popularDeckUrl);
					HttpGet request = new HttpGet(uri);
					HttpResponse res = client.execute(request);
					String populardeck_response = EntityUtils.toString(res.getEntity());
					// A null or empty body skips parsing without reading the local table, so the
					// fetched flag below becomes false.
					if(populardeck_response!=null &&  !populardeck_response.equals(""))
					{
						//Parse the Response and get the popular Deck list
						vecPopularData = new PopularDeckParser().getPopularDeckParser(populardeck_response);
					}
				}
				catch(Exception e)
				{
					//Fetch the data from local DataBase if the request fails
					getDataFromDB();
				}
				
			}
			catch(Exception e)
			{
				//Fetch the data from local DataBase if the request fails
				getDataFromDB();
			}
		}
		else
		{
			//Fetch the data from local DataBase if no Internet Connections
			getDataFromDB();
		}
		
		if(!vecPopularData.isEmpty())
		{
			flashGlobalData.setPopularDeckData(vecPopularData);
			flashGlobalData.setPDDataFetched(true);
		}
		else
		{
			// False here lets the browse screen start its own load later.
			flashGlobalData.setPDDataFetched(false);
		}
	}
	
	private void fetchDataBase()
	{
		
		DBHelper dbHelper = new DBHelper(splashActivity);
		boolean dbExists = dbHelper.checkDataBase();
		if (!dbExists)
		{
			try 
			{
				dbHelper.copyDataBase();
			}
			catch (IOException e)
			{
				return;
			} 
			finally
			{
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Same table read as the browse screen: distinct rows, a limit of 50, keys from 0, and a
	 * per-deck card count. Closes are guarded by null checks, and every path returns true.
	 */
	private boolean getDataFromDB()
	{
		int i=0;
		DBHelper dbHelper = new DBHelper(splashActivity);
		Cursor cursor = null;
		try
		{
			cursor = dbHelper.openDataBase().query(true, "deck", new String[]{"id","title","owner_id","owner_name","views"}, null, null, null, null, null, "50");
			if(cursor != null)
			{
				i=0;
				while(cursor.moveToNext())
				{
					PopularDeck deck = new PopularDeck();
					deck.setDeck_id(cursor.getString(0));
					deck.setDeck_title(cursor.getString(1));
					deck.setOwner_id(cursor.getString(2));
					deck.setOwner_name(cursor.getString(3));
					deck.setViewed(Integer.parseInt(cursor.getString(4)));
					
					DBHelper countHelper = new DBHelper(splashActivity);
					Cursor countCursor = null;
					try
					{
						countCursor = countHelper.openDataBase().rawQuery("select count(card_id) from deck_card where deck_id=?", new String[]{deck.getDeck_id()});
						if(countCursor != null)
						{
							countCursor.moveToNext();
							deck.setCards_count(Integer.parseInt(countCursor.getString(0)));
						}
					}
					catch(Exception e){}
					finally
					{
						if(countCursor != null) countCursor.close();
						if(countHelper != null) countHelper.close();
					}
					
					// Consecutive keys from 0 are what the browse screen's index loop in showData
					// reads.
					vecPopularData.put(new Integer(i), deck);
					i++;
				}
				if(cursor != null) cursor.close();
			}
			flashGlobalData.setOnlinePopularDeck(false);
		}
		catch(NumberFormatException e)
		{
			if(cursor != null) cursor.close();
			if(dbHelper != null) dbHelper.close();
			return true;
		}
		 catch(SQLException e)
		{
			if(cursor != null) cursor.close();
			if(dbHelper != null) dbHelper.close();
			return true;
		}
		finally
		{
			if(cursor != null) cursor.close();
			if(dbHelper != null) dbHelper.close();
		}
		return true;
		
	}
	
}
