/*
 * Shows a one-row list that toggles between logging in and logging out. getView picks the row's
 * label and icon from whether the "skey" value in the "loginSSKey" preferences is empty. The click
 * handler reads that label back from the clicked row: "Login" opens the Login screen, and any
 * other label clears the stored keys. The lifecycle methods report a page view and pair an
 * analytics session start in onStart with its end in onStop, and the search key jumps to the
 * Tabhost browse tab.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

public class Settings extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
		
		ListView listSettings = (ListView) findViewById(R.id.settingslistview);
		listSettings.setBackgroundColor(Color.TRANSPARENT);
		listSettings.setCacheColorHint(Color.TRANSPARENT);
		listSettings.setAdapter(new CustomAdapter(this));
		
		listSettings.setOnItemClickListener
		(
				new OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
							
							// The choice below depends on the exact text that getView wrote into
							// this row, so renaming the "Login" label in getView also means
							// changing this comparison.
							TextView t = (TextView)view.findViewById(R.id.More_TextView01);
						
							if(t.getText().toString().equals("Login"))
							{
								// Finishing right after starting Login takes this screen off the
								// back stack, so the user does not come back to a row that still
								// shows the old state.
								startActivity(new Intent(Settings.this,Login.class).putExtra("class", "more"));
								finish();
							}
							else
							{
								// logout
								SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
								SharedPreferences.Editor loginSSKeyEditor = loginSSKey.edit();
								
								// Both keys are overwritten with an empty string rather than
								// removed. getView reads "skey" with a default of "", so an empty
								// value and a missing value both make the row show "Login" again.
								loginSSKeyEditor.putString("sskey", "");
								loginSSKeyEditor.putString("skey", "");
								
								loginSSKeyEditor.commit();
								
								Toast.makeText(Settings.this, "Logout Successful!", Toast.LENGTH_SHORT).show();
								// The row is not redrawn after logout; the screen closes instead,
								// and the new label only appears the next time the list is built.
								finish();
							}
					}
				}
		);	

	}
	
	private class CustomAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		
		public CustomAdapter(Context context) 
		{
			
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() 
		{
			// There is always exactly one row, the login/logout toggle, so position is always 0
			// and is not used in getView.
			return 1;
		}
		
		public Object getItem(int position) 
		{
			return position;
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A new row is inflated only when the list has no view to recycle. The holder stored
			// in the tag saves repeated findViewById calls on reuse.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.custom_more_list, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
				holder.image = (ImageView) convertView.findViewById(R.id.More_images);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Preferences are read on every getView call, so each bind shows the stored state as
			// it is at that moment rather than a value cached in the adapter.
			SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
			if(loginSSKey.getString("skey", "").equals(""))
			{
				holder.text.setText("Login");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.loginicon));
			}
			else
			{
				holder.text.setText("Logout");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.logouticon));
			}
			return convertView;
		}

		class ViewHolder 
		{
			TextView text;
			ImageView image;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// The lock on Utility.class is the same one used by the tracking blocks in Share, so
			// tracker calls from these screens do not overlap.
			synchronized (Utility.class)
			{				
				 Utility.getTracker().trackPageView("SettingsView");
	        	 Utility.getTracker().dispatch();
	        	 FlurryAgent.onPageView();
	        	 
	        	 FlurryAgent.onEvent("SettingsView");
	        }
		}
		catch(Exception e){}		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
		    // The session opened here is closed in onStop, so the two callbacks must stay paired.
		    FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			FlurryAgent.onEndSession(this);
		}
		catch(	Exception e)
		{
			e.printStackTrace();
		}
	}
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	 {
   		  // The search key sends the user to Tabhost with the browse tab selected and the "exit"
   		  // extra set. This screen finishes and the key counts as handled; every other key falls
   		  // through to the default handling.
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
