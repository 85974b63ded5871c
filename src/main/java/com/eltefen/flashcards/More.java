package com.eltefen.flashcards;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

/**
 * Menu screen listing app-wide actions; row positions map to actions by index, so the names, icons
 * and switch cases must stay in the same order.
 */
public class More extends Activity implements View.OnClickListener {
	
	//This section describes member varibales or variables of global scopes or variables
	Vector<String> listItemNames = new Vector<String>();
	Vector<Integer> listOfImages;
	Dialog dialog;
	String selectedFeedback="";
	Button close,problem,suggestion,compliment,other;


	 /** Called when the activity is first created. */
   @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.more);
   
            // Row order here defines the switch positions below: index 0 is Settings through index
            // 5 is About. Inserting a row shifts every later case.
            listItemNames.add("Settings");//1
            listItemNames.add("Feedback");//2
            listItemNames.add("Rate This App");//3
            listItemNames.add("Share This App");//4
            listItemNames.add("More By Dictionary.com");//5
            listItemNames.add("About Dictionary.com");//6
            
            // Must hold exactly as many entries as listItemNames, since getView reads both by the
            // same position and getCount uses only the names.
            listOfImages = new Vector<Integer>();
            listOfImages.add(R.drawable.settings);//1
            listOfImages.add(R.drawable.feedback);//2
            listOfImages.add(R.drawable.rateapp);//3
            listOfImages.add(R.drawable.shareapp);//4
    		listOfImages.add(R.drawable.moreabout);//5
    		listOfImages.add(R.drawable.about);//6
    		
    		ListView listMore = (ListView) findViewById(R.id.More_List);
			listMore.setBackgroundColor(Color.TRANSPARENT);
			// A zero cache colour hint stops the list from drawing a solid background while
			// scrolling over the transparent background.
			listMore.setCacheColorHint(Color.TRANSPARENT);
			listMore.setAdapter(new CustomAdapter(More.this));
			listMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
   	            
   					// position is the zero-based row position, matching the order items were added to
   					// listItemNames.
   					switch (position) {
   					
		   				case 0:
		   					startActivity(new Intent(More.this, Settings.class));
		   					break;
		   					
		   				case 1:
		   					//dialog called & Feedback is sent via mail.
		   					onFeedback();
		   					break;
		   					
		   				case 2:
		   					//Rate This App
		   					try{
		   						HashMap<String, String> param = new HashMap<String, String>();
		   						param.put("RateThisApp ","RateThisApp");
		   						
		   						//Google Analytics
		        		    	synchronized (Utility.class) 
		        				{
		        					Utility.getTracker().trackEvent("More",
		        					    "RateThisApp",
		        					    "RateThisApp",
		        					    77); // Event value
		        					Utility.getTracker().dispatch();
		        					
		        					//Flurry Analytics
		        					FlurryAgent.onEvent("More", param);
		        				}
		        		    			   					
		   					}
		   					catch (Exception e)
		   					 {
		   						 //to catch exception of Analytics
		   					 }
		   					
		   					// Opens the store page from a string resource; with no app able to
		   					// handle the URI, startActivity throws ActivityNotFoundException,
		   					// which is caught, so the tap does nothing.
		   					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		   					marketIntent.setData(Uri.parse(getString(R.string.App_Market_URL)));
		   					try {
		   						startActivity(marketIntent);
		   					} catch (ActivityNotFoundException e) {
		   					}

		   					break;
		   					
		   				case 3:
		   					startActivity(new Intent(More.this, Share.class));
		   					//Sharing Applications screen with Share As and Share options
		   					break;
		   				case 4:
		   					startActivity(new Intent(More.this, MoreByDictionary.class));
		   					//displays list of applications by dictionary.com
		   					break;
		   				case 5:
		   					startActivity(new Intent(More.this, About.class));
		   					//displays dictionary ,terms and conditions and privacy policy page
		   					break;

	   					}// end of switch
   	            }  //  end of OnItemselected() of AdapterView
   			});

	    } //end off created() method of OnCreate
   
   /**
    * Adapter backed by the activity's two vectors; getItem returns the position itself, not the
    * name.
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

			// Reuses recycled rows and their ViewHolder so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_more_list, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
				holder.image = (ImageView) convertView.findViewById(R.id.More_images);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.text.setText(listItemNames.get(position));
			holder.image.setImageDrawable(getResources().getDrawable(listOfImages.get(position)));
			
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
		}

   }
	/**
	 * Builds a new dialog on each call and rebinds the button fields, so onClick always compares
	 * against the buttons of the latest dialog.
	 */
	private void onFeedback() {

		//Dialog for Feedback
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.feedback);
		dialog.show();
		
		//assigning button object , layout id and listener to the reference 
		close = (Button) dialog.findViewById(R.id.CloseButton);	 
		problem = (Button) dialog.findViewById(R.id.problem);
		suggestion = (Button) dialog.findViewById(R.id.suggestion);
		compliment = (Button) dialog.findViewById(R.id.compliment);
		other = (Button) dialog.findViewById(R.id.other);
		close.setOnClickListener(this);
		problem.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		compliment.setOnClickListener(this);
		other.setOnClickListener(this);
	}
	
	//Button click evente of Feedbackdialog
	public void onClick(View v) {
		
		// Close only dismisses; every other click falls through to analytics and the mail step,
		// even a view matching none of the four buttons.
		if(v==close){
			//closes the dialog
			 dialog.dismiss();
		}else{
			if(v==problem){
				//Gets the name of button
				selectedFeedback = "Problem";
				dialog.dismiss();
			}else if(v==suggestion){
				//Gets the name of button
				selectedFeedback = "Suggestion";
				dialog.dismiss();
			}
			else if(v==compliment){
				//Gets the name of button
				selectedFeedback = "Compliment";
				dialog.dismiss();
			}
			else if(v==other){
				//Gets the name of button
				selectedFeedback = "Other";
				dialog.dismiss();
			}
			
	   		// selectedFeedback keeps its previous value (initially empty) if no button matched,
	   		// and that value is what gets tracked and mailed.
	   		try{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Feedback", selectedFeedback);
				synchronized (Utility.class) 
				{
					Utility.getTracker().trackEvent("More",
					    "Feedback",
					    selectedFeedback,
					    77); // Event value
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("More", param);
				}
			}
			catch (Exception e)
			{
				//to catch exception of Analytics
			}
	   		
	   		try {
	   			//sending mail as a feedback
	   			String packageName = getPackageName();
		         // The version name goes into the mail subject; a NameNotFoundException skips
		         // sending the mail entirely.
		         PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
		   		Utility.sendMail(true, "feedback@support.example", selectedFeedback+" for Flashcards Android version "+pInfo.versionName,
		   				"\n\n"+"Device: "+Build.MODEL+"\n"+"Android OS: "+Build.VERSION.RELEASE, this);
	   		} catch (PackageManager.NameNotFoundException e) {
	   			//to catch Name not found Exception
	         }
		}
    }

   	//Flurry Analytics 
    @Override
    protected void onStart()
    {
       super.onStart();
       // Flurry session start and stop are paired in onStart and onStop; failures are ignored so
       // the screen still runs.
       try{
           FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
       }catch (Exception e)
       {
    	   //to catch exception of Analytics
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
    	   //to catch exception of Analytics	   
       }
    }
     
    
    @Override
	protected void onResume() {
		super.onResume();
		//Google Tracking
		try
		{
			// Here we send pageview to google
			synchronized (Utility.class) 
    		{
				// Get tracker.
				Utility.getTracker().trackPageView("MoreView");
    	 		Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("MoreView");
    		}
		}
		catch (Exception e)
		 {
			 //to catch exception of Analytics
		 }
		
		//AdMarvel implementation
	    Utility.callAdMarvel(this, getString(R.string.adMarvelTab_siteId), "More", false);
	}
	
	// To handle the key events  
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops the tracker, but the event still passes to the superclass, which handles the
		// actual back navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.e(getClass().getName(), "onKeyDown:  TAB HOST BACK BUTTON !!!");
			try {
				Utility.getTracker().stop();
			} catch (Exception e) {
				// handle Google analytics exception
			}
		}
		
		// Search jumps to the browse tab of Tabhost and finishes this screen; "exit" is passed as
		// the string "1".
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			Intent tabhostIntent = new Intent(this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
 	}
  
}
