/*
 * Runs the sign-in screen. It fills the email field from saved preferences, restores any Facebook
 * session and sets up the Facebook button, then checks the typed email and password. It sends them
 * to the server through LoginCall on a worker thread. The reply is parsed by tag text. On success
 * it stores the session keys and the email, then opens the next screen chosen by the launching
 * intent's "class" extra. A Handler made on the UI thread lets the worker close the progress
 * dialog. The Back and Search keys also route by that extra, and the lifecycle methods report page
 * views and sessions to analytics.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.network.LoginCall;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class Login extends Activity {
	EditText email, password;
	/**
	 * Set up on each valid login tap and used by the worker thread to close pd on the UI thread.
	 */
	Handler handle;
	ProgressDialog pd;
	LinearLayout makedeck_LL_Topheader;
	private Facebook mFacebook;
	LoginButton mLoginButton;
	String selected = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		makedeck_LL_Topheader = (LinearLayout) findViewById(R.id.makedeck_LL_Topheader);
		Button login_Register = (Button) findViewById(R.id.login_Register);
		Button login = (Button) findViewById(R.id.login_loginButton);
		email = (EditText) findViewById(R.id.login_email);
		password = (EditText) findViewById(R.id.login_password);
		mLoginButton = (LoginButton) findViewById(R.id.login_with_facebook);

		// Any failure reading preferences is ignored, and the field then keeps its layout default.
		// An empty saved email leaves the field as it is.
		try {
			String emailID = getSharedPreferences("emailSP", MODE_PRIVATE).getString("email", "");

			if (!emailID.equals(""))
				email.setText(emailID);
		} catch (Exception e) {
		}

		mFacebook = new Facebook(getString(R.string.FB_App_ID));
		new AsyncFacebookRunner(mFacebook);
		// Restores any saved session into the client before the button is initialised with it.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());
		// Without extras getExtras() returns null, so the call throws and the catch initialises
		// the button with an empty class name instead.
		try {
			Utility.facebookFlag = "LOGIN";
			mLoginButton.init(getIntent().getExtras().getString("class"), this, mFacebook);
		} catch (Exception e) {
			mLoginButton.init("", this, mFacebook);
		}

		makedeck_LL_Topheader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the header hides the keyboard for both fields.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
			}
		});
		login_Register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the caller's "class" on so sign-up can return to the same place; with no
				// extras it passes null.
				startActivity(new Intent(Login.this, Signup.class).putExtra("class", getIntent().getStringExtra("class")));
				finish();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
				// Checks the network before touching any state, so an offline tap changes nothing.
				if (!Utility.isOnline(Login.this)) {
					Toast.makeText(Login.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
					return;
				}

				// Clears the app-wide fetched flag before validation, so it is cleared even when
				// the fields are later rejected.
				ApplicationData globalData = (ApplicationData) getApplication();
				globalData.setMydeck_fetched(false);

				// Both fields must be non-empty after trimming; otherwise the alert in the else
				// branch is shown.
				if (!email.getText().toString().trim().equals("") && !password.getText().toString().trim().equals("")) {

					Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
					Matcher m = p.matcher(email.getText().toString().trim());
					boolean matchFound = m.matches();

					if (!matchFound) {
						Toast.makeText(Login.this, "Please enter a valid email address.", Toast.LENGTH_LONG).show();
						email.requestFocus();
					} else {

						// Created here on the UI thread, so handleMessage runs there, and created
						// before the thread starts, so the worker never sees it unset.
						handle = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pd.dismiss();
							}
						};
						pd = ProgressDialog.show(Login.this, null, "Please Wait...", true);
						pd.show();

						// The server call runs off the UI thread, and toasts and alerts are posted
						// back with runOnUiThread.
						new Thread() {
							@Override
							public void run() {
								try {
									final String response = LoginCall.loginRequest(email.getText().toString().trim(), password.getText().toString()
											.trim(), Login.this);

									if (response != null && !response.equals("") && response.contains("<error>") && response.contains("</error>")) {
										// The substring runs from the opening tag, so substring(7)
										// drops the seven characters of "<error>" and leaves the
										// tag's text. A reply without both error tags is shown
										// as a server error below.
										String error = response.substring(response.indexOf("<error>"), response.indexOf("</error>"));
										error = error.substring(7);
										// For "<error>0</error>", the substring is "<error>0",
										// which leaves "0". The same trick drops 7 characters for
										// "<sskey>" and 6 for "<skey>".
										if (error.equals("0")) {
											String sskey = response.substring(response.indexOf("<sskey>"), response.indexOf("</sskey>"));
											sskey = sskey.substring(7);

											String skey = response.substring(response.indexOf("<skey>"), response.indexOf("</skey>"));
											skey = skey.substring(6);

											// Saves both keys under "loginSSKey" with commit,
											// which writes before the routing below runs.
											SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
											SharedPreferences.Editor loginSSKeyEditor = loginSSKey.edit();
											loginSSKeyEditor.putString("sskey", sskey);
											loginSSKeyEditor.putString("skey", skey);
											loginSSKeyEditor.commit();

											SharedPreferences emailSP = getSharedPreferences("emailSP", MODE_PRIVATE);
											SharedPreferences.Editor emailSPEditor = emailSP.edit();
											// Stores the email as typed, untrimmed, and it is used
											// to prefill the field next time.
											emailSPEditor.putString("email", email.getText().toString());
											emailSPEditor.commit();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(Login.this, "Login Successful.", Toast.LENGTH_LONG).show();
												}
											});
											// Each known caller finishes this screen and opens its
											// target. "Deck_Study_OR_Test" only finishes,
											// returning to the caller. An unknown value navigates
											// nowhere, and missing extras throw, so the catch
											// closes the dialog and finishes.
											try {
												if (getIntent().getExtras().getString("class").equals("Mydeckdel")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class).putExtra("selectTab", "myDeckTab")
															.putExtra("selected_data", "created"));

												} else if (getIntent().getExtras().getString("class").equals("MyDeck")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class).putExtra("selectTab", "myDeckTab")
															.putExtra("selected_data", "created"));
												}

												else if (getIntent().getExtras().getString("class").equals("Mydeckcopy")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class).putExtra("selectTab", "myDeckTab"));
												}

												else if (getIntent().getExtras().getString("class").equals("Mydeckedit")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class).putExtra("selectTab", "myDeckTab")
															.putExtra("selected_data", "created"));

												} else if (getIntent().getExtras().getString("class").equals("Browse")) {
													finish();
													startActivity(new Intent(Login.this, MakeDeck.class));
												} else if (getIntent().getExtras().getString("class").equals("HomeAdd")) {
													finish();
													startActivity(new Intent(Login.this, MakeDeck.class));
												} else if (getIntent().getExtras().getString("class").equals("Deck_Study_OR_Test")) {
													finish();
												} else if (getIntent().getExtras().getString("class").equals("Home")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class)
															.putExtra("selectTab", "popularDeckTab"));
												}

												else if (getIntent().getExtras().getString("class").equals("more")) {
													finish();
													startActivity(new Intent(Login.this, Tabhost.class).putExtra("selectTab", "moreTab"));
												}
											} catch (Exception e) {
												handle.sendEmptyMessage(0);
												finish();
											}
											handle.sendEmptyMessage(0);
										} else {

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Takes the first item tag's text, dropping the six
													// characters of "<item>". Only "authError" and
													// "accountInactive" raise an alert; any other value
													// just closes the dialog.
													String authErr = response.substring(response.indexOf("<item>"), response.indexOf("</item>"));
													authErr = authErr.substring(6);
													if (authErr.equals("authError")) {
														Utility.alertbox(null, "Username and password do not match.", Login.this);
													}
													if (authErr.equals("accountInactive")) {
														Utility.alertbox(null, "Inactive user account.", Login.this);
													}
												}
											});
											handle.sendEmptyMessage(0);
										}
									} else {
										// A null or empty reply, or one without both error tags,
										// shows a server error, and the dialog is closed from the
										// UI thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Login.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
												handle.sendEmptyMessage(0);
											}
										});
									}
								} catch (ClientProtocolException e) {
									// Network failures only close the dialog and log the trace;
									// the user sees no message.
									handle.sendEmptyMessage(0);
									e.printStackTrace();
								} catch (IOException e) {
									handle.sendEmptyMessage(0);
									e.printStackTrace();
								}

							};
						}.start();
					}
				} else {
					Utility.alertbox("Login", "Please fill up all the fields and try again.", Login.this);
				}
			}
		});
	}

	/**
	 * Registered in onCreate; both callbacks are empty, so Facebook auth events change nothing
	 * here.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		@Override
		public void onAuthSucceed() {
		}

		@Override
		public void onAuthFail(String error) {
		}
	}

	/**
	 * Registered in onCreate; both callbacks are empty, so logout events change nothing here.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A MyDeck or Home caller goes to the popular tab; any other caller, or a missing extra
		// whose lookup throws, just finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (getIntent().getExtras().getString("class").equals("MyDeck") || getIntent().getExtras().getString("class").equals("Home")) {
					startActivity(new Intent(this, Tabhost.class).putExtra("selectTab", "popularDeckTab"));
					finish();
				} else {
					finish();
				}
			} catch (Exception e) {
				finish();
			}
		}
		// Search opens the browse tab with the "exit" extra set and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands results back to the Facebook client so a login started by the button can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	// for flurry analytics
	@Override
	protected void onStart() {
		super.onStart();
		try {

			// Started here and ended in onStop, so each visible period is one analytics session.
			// Failures are logged and never stop the screen.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// page view tracking
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Locks Utility.class so this tracking cannot interleave with other code holding the
			// same lock. Any exception is ignored so that tracking problems never block resuming.
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("LoginView");
				Utility.getTracker().dispatch();

				FlurryAgent.onPageView();
				FlurryAgent.onEvent("LoginView");
			}
		} catch (Exception e) {
		}
	}
}
