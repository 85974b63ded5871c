/*
 * Shows a two-row list of other apps and opens the tapped app's store page through an ACTION_VIEW
 * intent whose URI comes from a string resource. Each row is built by index from three parallel
 * vectors: name, category and icon. A Flurry session runs from onStart to onStop, and each resume
 * logs a page view to the Utility tracker and to Flurry. The search key jumps to the tab host's
 * browse tab.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.Vector;

public class MoreByDictionary extends Activity implements View.OnClickListener {
    
	/**
	 * Row titles. Index i here, in listofsubcategory and in listOfImages all describe the same
	 * row, so the three vectors must be filled in the same order and kept the same length.
	 */
	Vector<String> listItemNames = new Vector<String>();
	
	Vector<String> listofsubcategory = new Vector<String>();

	Vector<Integer> listOfImages = new Vector<Integer>();

	
	
   @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.morebydictionary);

            // Rows appear in insertion order, and the tap handler's switch cases 0 and 1 depend on
            // that order, so a new row also needs its own case.
            listItemNames.add("Dictionary.com");
            listItemNames.add("Miss Spell's Class");
          
            
            listOfImages.add(R.drawable.dictionary);//1
            listOfImages.add(R.drawable.misspell);//2
            
            listofsubcategory.add("Reference");
            listofsubcategory.add("Game");
            
            ListView listMore = (ListView) findViewById(R.id.MoreByDictionary_List);
			listMore.setBackgroundColor(Color.TRANSPARENT);
			listMore.setCacheColorHint(Color.TRANSPARENT);
			listMore.setAdapter(new CustomAdapter(MoreByDictionary.this));
			listMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// One intent is built per tap, but only positions 0 and 1 give it data and
					// start it; any other position leaves it unused.
					Intent intent=new Intent(Intent.ACTION_VIEW);
   					switch (position) {
   					
		   				case 0:
		   					intent.setData(Uri.parse(getString(R.string.DictionaryApp_Market_URL)));
		   					startActivity(intent);
		   					break;
		   				case 1:
		   					intent.setData(Uri.parse(getString(R.string.MissSpell_Market_URL)));
		   					startActivity(intent);
		   					break;
	   				}
	                
   			    } //end of OnItemselected() of AdapterView
   			});

	    } //end off created() method of OnCreate

		public void onClick(View v) {
		     if(!Utility.isOnline(MoreByDictionary.this)){
		        return;
		    }
		    
		    
		}
		   /**
		    * getCount follows listItemNames, while getItem and getItemId both return the position
		    * itself, so a row's id equals its index.
		    */
		   private class CustomAdapter extends BaseAdapter {

				private LayoutInflater mInflater;

				public CustomAdapter(Context context) {
					mInflater = LayoutInflater.from(context);
				}

				public int getCount() {
					return listItemNames.size();
				}

				public Object getItem(int position) {
					return position;
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;

					// A recycled row carries its ViewHolder in the view tag, so the findViewById
					// lookups run only when a row is first inflated; after that only the three
					// fields are refilled for the new position.
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.custommorebydictionary, null);
						holder = new ViewHolder();
						holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
						holder.category = (TextView) convertView.findViewById(R.id.More_TextView02);
						
						
						holder.image = (ImageView) convertView.findViewById(R.id.More_images);
						convertView.setTag(holder);
					} else
						holder = (ViewHolder) convertView.getTag();

					holder.text.setText(listItemNames.get(position));
					// getCount counts listItemNames, so this get throws if listofsubcategory has
					// fewer entries than the list of names.
					holder.category.setText(listofsubcategory.get(position));
					
					holder.image.setImageDrawable(getResources().getDrawable(listOfImages.get(position)));
					
					return convertView;
				}

				class ViewHolder {
					TextView text,category;
					ImageView image;
				}

		   }	//end of CustomAdapter class
		   
			/**
			 * The page view is dispatched at once and then sent to Flurry, inside a block
			 * synchronized on Utility.class as on the other screens. Any exception is swallowed,
			 * so tracking never stops the screen from resuming.
			 */
			@Override
			protected void onResume() {
				super.onResume();
				//Google Tracking
				try
				{
					// The screen tracking
					synchronized (Utility.class) 
		    		{
		    			// Get tracker.
		    			Utility.getTracker().trackPageView("MoreByDictionaryView");
		    			Utility.getTracker().dispatch();
						FlurryAgent.onPageView();
						FlurryAgent.onEvent("MoreByDictionaryView");
		    		}
				}catch (Exception e)
				 {
					 //to catch exception of Analytics
				 }
			}
	
		    //Flurry Analytics
		    @Override
		    protected void onStart()
		    {	
		       // The Flurry session is keyed by the FlurryKey string and is ended in onStop;
		       // failures are printed and ignored.
		       super.onStart();
		       try{
		           FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		       }catch (Exception e)
		       {
		    	   //to catch exception of Analytics
		           e.printStackTrace();
		       }
		    }
				    
		     
		    @Override
		    protected void onStop()
		    {
		       super.onStop();
		       try{
			          FlurryAgent.onEndSession(this);
			       }catch (Exception e)
			       {
			           e.printStackTrace();
			       }
		    }
		    
		    // To handle the key events  
		    @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
				
				// Opens the tab host with the browse tab selected and the "exit" extra set, and
				// closes this screen; the key is then still passed to the default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					Intent tabhostIntent = new Intent(this, Tabhost.class);
					tabhostIntent.putExtra("selectTab", "browseTab");
					tabhostIntent.putExtra("exit", "1");
					startActivity(tabhostIntent);
					finish();
				}
				return super.onKeyDown(keyCode, event);
		 	}
}  // End Class
