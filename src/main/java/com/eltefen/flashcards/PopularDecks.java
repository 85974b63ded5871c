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

/**
 * Background loader that fills ApplicationData with popular decks, from the URL when online or
 * from the local database otherwise. It does not touch any views.
 */
public class PopularDecks extends Thread
{
	String getPopularDeckUrl;
	Activity splashActivity;
	ApplicationData flashGlobalData;
	TreeMap<Integer, PopularDeck> vecPopularData=new TreeMap<Integer, PopularDeck> ();
	
	public PopularDecks(Activity splashActivity, String getPopularDeckUrl)
	{
		this.splashActivity = splashActivity;
		this.getPopularDeckUrl = getPopularDeckUrl;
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
					URI uri = new URI(getPopularDeckUrl);
					HttpGet request = new HttpGet(uri);
					HttpResponse res = client.execute(request);
					String populardeck_response = EntityUtils.toString(res.getEntity());
					// If the body is empty, no database fallback is made. The map stays empty and
					// setPDDataFetched(false) follows.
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
		
		// The shared data is replaced only when at least one deck was loaded.
		if(!vecPopularData.isEmpty())
		{
			flashGlobalData.setPopularDeckData(vecPopularData);
			flashGlobalData.setPDDataFetched(true);
		}
		else
		{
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
	
	private boolean getDataFromDB()
	{
		int i=0;
		DBHelper dbHelper = new DBHelper(splashActivity);
		Cursor curser = null;
		try
		{
			curser = dbHelper.openDataBase().query(true, "deck", new String[]{"id","title","owner_id","owner_name","views"}, null, null, null, null, null, "50");
			if(curser != null)
			{
				i=0;
				while(curser.moveToNext())
				{
					PopularDeck p = new PopularDeck();
					p.setDeck_id(curser.getString(0));
					p.setDeck_title(curser.getString(1));
					p.setOwner_id(curser.getString(2));
					p.setOwner_name(curser.getString(3));
					// A non-numeric views value stops loading at this row. The decks read before
					// it are kept.
					p.setViewed(Integer.parseInt(curser.getString(4)));
					
					DBHelper dbHelper1 = new DBHelper(splashActivity);
					Cursor c = null;
					try
					{
						String sql = "select count(card_id) from deck_card where deck_id=?";
						c = dbHelper1.openDataBase().rawQuery(sql, new String[]{p.getDeck_id()});
						if(c != null)
						{
							c.moveToNext();
							p.setCards_count(Integer.parseInt(c.getString(0)));
						}
					}
					catch(Exception e){}
					finally
					{
						if(c != null) c.close();
						if(dbHelper1 != null) dbHelper1.close();
					}
					
					// Keys are sequential from 0, which the list adapter relies on for position
					// lookups.
					vecPopularData.put(new Integer(i), p);
					i++;
				}
				if(curser != null) curser.close();
			}
			flashGlobalData.setOnlinePopularDeck(false);
		}
		catch(NumberFormatException e)
		{
			if(curser != null) curser.close();
			if(dbHelper != null) dbHelper.close();
			// The finally block still runs after this return, so the cursor and the helper are
			// closed a second time.
			return true;
		}
		 catch(SQLException e)
		{
			if(curser != null) curser.close();
			if(dbHelper != null) dbHelper.close();
			return true;
		}
		finally
		{
			if(curser != null) curser.close();
			if(dbHelper != null) dbHelper.close();
		}
		return true;
		
	}
	
}
