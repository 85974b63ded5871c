package com.jaldarix.utility;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Twitter sign-in with OAuth 1.0a. The caller fills in callerActivity, the consumer key and
 * secret and CALLBACKURL, then calls doOAuth(), which opens Twitter's authorize page in the
 * browser. Twitter returns to CALLBACKURL with a verifier; the caller then trades it for the
 * access token through httpOauthprovider and signs its requests with httpOauthConsumer, sending
 * them through mClient.
 */
public class TwitterOAuth
{
	private static final String REQUEST_TOKEN_URL = "http://api.twitter.example/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "http://api.twitter.example/oauth/access_token";
	private static final String AUTHORIZE_URL = "http://api.twitter.example/oauth/authorize";

	public Activity callerActivity;
	public String consumerKey;
	public String consumerSecret;
	public String CALLBACKURL;

	public OAuthConsumer httpOauthConsumer;
	public OAuthProvider httpOauthprovider;
	public HttpClient mClient;

	/** Gets a request token for CALLBACKURL and opens the page where the user allows access. */
	public void doOAuth() throws Exception {
		httpOauthConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		httpOauthprovider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL,
				AUTHORIZE_URL);
		mClient = new DefaultHttpClient();

		String authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer, CALLBACKURL);
		callerActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
	}
}
