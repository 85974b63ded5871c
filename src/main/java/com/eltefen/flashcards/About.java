package com.eltefen.flashcards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: a short description of the app (R.string.About, set by the layout) and the
 * privacy policy.
 */
public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView tvPrivacyPolicy = (TextView) findViewById(R.id.tvPrivacyPolicy);
		tvPrivacyPolicy.setText(R.string.privacy_policy);
	}
}
