/*
 * Runs the sign-up screen: it collects the user's name, email, password, sex and birth year, and
 * registers them with the server on a worker thread. On success it saves the returned keys and
 * opens the popular-deck tab. The birth-year spinner writes to `selectedYear`, and the radio
 * buttons set `sex` just before sending. While the request runs, a progress dialog stays up. Each
 * result path goes back to the main thread through `runOnUiThread`, and each one calls `handle` to
 * dismiss that dialog. Back and cancel both return to `Login` and pass on the incoming "class"
 * extra.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.jaldarix.network.SignupCall;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signup activity
 * 
 */
public class Signup extends Activity implements View.OnClickListener{

	Button cancel, register;
	RadioButton male, female;
	EditText firstName, lastName, email, password;
	/**
	 * Defaults used when the spinner reports no selection or neither radio button is checked.
	 */
	String selectedYear = "1900", sex = "M";
	Handler handle; 
	ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		male = (RadioButton)findViewById(R.id.option1);
		female = (RadioButton)findViewById(R.id.option2);
		register = (Button)findViewById(R.id.signup_registerButton);
		cancel = (Button)findViewById(R.id.signup_cancel);
		
		firstName = (EditText)findViewById(R.id.signup_firstname);
		lastName = (EditText)findViewById(R.id.signup_lastname);
		email =(EditText)findViewById(R.id.signup_Email);
		password =(EditText)findViewById(R.id.signup_password);
		register.setOnClickListener(this);
		cancel.setOnClickListener(this);

		final String[] array_spinner;
		Calendar date = new GregorianCalendar();
		// Gives one entry per year from the current year down to 1900 inclusive, so a current year
		// Y gives Y-1899 entries, newest first.
		int numerofitems = (date.get(Calendar.YEAR) + 1) - 1900;
		array_spinner = new String[numerofitems];
		for (int i = 0; i < array_spinner.length; i++) {
			array_spinner[i] = String.valueOf(date.get(Calendar.YEAR) - i);
		}
		

			Spinner spinner = (Spinner) findViewById(R.id.signup_locationSpinner);
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
			spinner.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onNothingSelected(AdapterView parent) {
					selectedYear="1900";
				}

				public void onItemSelected(AdapterView parent, View view, int position, long id) {
					// position is the index in array_spinner, which is why the list is read here
					// rather than the adapter.
					selectedYear = array_spinner[position];
				}
			});
	}

	/**
	 * Back and search finish this screen and open another, but the event still falls through to
	 * `super.onKeyDown`. The back branch requires the launching intent to have carried extras.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(Signup.this,Login.class).putExtra("class", getIntent().getExtras().getString("class")));
		} if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		        Intent tabhostIntent = new Intent(this, Tabhost.class);
		        tabhostIntent.putExtra("selectTab","browseTab");
		        tabhostIntent.putExtra("exit", "1");
		    	startActivity(tabhostIntent);
				this.finish();  
		}
		return super.onKeyDown(keyCode, event);	
	}

	public void onClick(View v) {
		if(v==cancel)
		{
			finish();
			startActivity(new Intent(Signup.this,Login.class).putExtra("class", getIntent().getExtras().getString("class")));
		}
		if(v==register)
		{
			// The connectivity check comes first, so no dialog or thread is started when offline.
			if (Utility.isOnline(this)==false) {
				Toast.makeText(this, getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
			}
			else if(!firstName.getText().toString().trim().equals("") && !lastName.getText().toString().trim().equals("") && !email.getText().toString().trim().equals("") && !password.getText().toString().trim().equals("")) 
			{
				Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
				Matcher emailMatcher = emailPattern.matcher(email.getText().toString().trim());
				boolean matchFound = emailMatcher.matches();
				if(matchFound==false)
					Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_LONG).show();
				else if(password.getText().toString().trim().length()<6)
					Toast.makeText(this, "The password length should be between 6 and 20 characters.", Toast.LENGTH_LONG).show();
				else
				{
					if(male.isChecked())
						sex="M";
					if(female.isChecked())
						sex="F";
					
					pd = ProgressDialog.show(Signup.this, null, "Please Wait...", true);
					pd.show();
					new Thread()
					{
						public void run()
						{
							// Runs off the main thread because it is a network call. The email is
							// sent trimmed, while the names and password are sent exactly as
							// typed.
							String response =SignupCall.signupRequest(firstName.getText().toString(), lastName.getText().toString(), email.getText().toString().trim(), password.getText().toString(), selectedYear, sex, Signup.this );
							// Only a non-empty reply holding both error tags is parsed. Anything
							// else, including null, goes to the generic server-error toast.
							if(response!=null && response.equals("")==false && response.contains("<error>") && response.contains("</error>"))
							{
								
								// substring(7) drops the "<error>" tag itself, leaving the text
								// between the tags; a reply without both tags is shown as a server
								// error below.
								String err_val = (response.substring(response.indexOf("<error>"), response.indexOf("</error>"))).substring(7);
						    	// An error value of "0" means success.
						    	if(err_val.equals("0"))
						    	{
						    		// `substring(7)` drops the 7-character "<sskey>" tag, and the
						    		// `skey` line drops the 6-character "<skey>" tag. Both keys go
						    		// into "loginSSKey", where `Splash` reads `sskey` at startup
						    		// to ask for a new session.
						    		String ssKey = (response.substring(response.indexOf("<sskey>"), response.indexOf("</sskey>"))).substring(7);
									
						    		String sKey = (response.substring(response.indexOf("<skey>"), response.indexOf("</skey>"))).substring(6);
						    		
						    		SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
					        	      SharedPreferences.Editor loginSSKeyEditor = loginSSKey.edit();
					        	      loginSSKeyEditor.putString("sskey", ssKey);
					        	      loginSSKeyEditor.putString("skey", sKey);
					        	      
					        	      loginSSKeyEditor.commit();	
						    	
					        	      // Toasts, `finish` and `startActivity` touch the UI, so they
					        	      // are posted to the main thread.
					        	      runOnUiThread(new Runnable() {
					        	          public void run()
					        	          {
					        	        	  handle.sendEmptyMessage(0);
					        	              Toast.makeText(Signup.this, "Sign Up successful", Toast.LENGTH_LONG).show();
					        	        	  finish();
					        	        	  startActivity(new Intent(Signup.this,Tabhost.class).putExtra("selectTab", "popularDeckTab"));
					        	          }
					        	      });
						    	}
						    	else
						    	{
						    		// "<item>" is 6 characters. Only the "emailInUse" code,
						    		// compared case-insensitively, shows a message; any other code
						    		// just dismisses the dialog.
						    		final String errorMsg = (response.substring(response.indexOf("<item>"), response.indexOf("</item>"))).substring(6);
						    		runOnUiThread(new Runnable() {
					        	          public void run()
					        	          {
					        	        	  handle.sendEmptyMessage(0);
					        	              if(errorMsg.equalsIgnoreCase("emailInUse"))
							    				Toast.makeText(Signup.this, "The email you entered already exists. Please check and try again.", Toast.LENGTH_LONG).show();
							    	
					        	          }
					        	      });
						    	}
							}
							else
							{
								runOnUiThread(new Runnable() {
									public void run()
									{
										handle.sendEmptyMessage(0);
										Toast.makeText(Signup.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show(); 
									}
								});
							}
						}
					}.start();
					
					  // Although assigned after the thread starts, `handle` is set before any
					  // posted runnable can run. `onClick` itself runs on the main thread, so
					  // runnables posted with `runOnUiThread` wait until it returns.
					  handle = new Handler() {
						  public void handleMessage(Message msg) {
							  pd.dismiss();
						  }
					  };
				}
			}
			else
			{
				Toast.makeText(this, "Please fill up all the fields and try again.", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	
		// Uses the `Utility.class` lock that `Splash` holds when it installs the tracker. Any
		// exception is ignored so that tracking can't disrupt the screen.
		try {
				synchronized (Utility.class) {

					Utility.getTracker().trackPageView("SignupView");
					Utility.getTracker().dispatch();
					FlurryAgent.onPageView();
					FlurryAgent.onEvent("SignupView");
				}
			} catch (Exception e) {

			}
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			try
			{
				// Paired with `onEndSession` in `onStop`. A failure is only printed.
				FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			try
			{
				FlurryAgent.onEndSession(this);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
}
