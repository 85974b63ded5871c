// Stand-in for the outside xAuth helper com.other.XAuthSigner: builds the OAuth 1.0a
// Authorization header (HMAC-SHA1, consumer key and secret, no token) for a request's URL and
// method, with the signing done by signpost.
package com.other;

import java.io.IOException;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;

public class XAuthSigner {

	private String consumerKey;
	private String consumerSecret;

	public XAuthSigner(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	// The signature covers the method, the URL (with its query) and the oauth_* values only: the
	// callers send the user's credentials in their own form body, which this request never sees,
	// so username and password take no part in it.
	public String signForAccessToken(HttpRequest req, String username, String password) throws IOException {
		HttpUriRequest request = RequestBuilder.create(req.method).setUri(req.url).build();
		try {
			new CommonsHttpOAuthConsumer(consumerKey, consumerSecret).sign(request);
		} catch (OAuthException e) {
			throw new IOException(e.getMessage(), e);
		}
		return request.getFirstHeader("Authorization").getValue();
	}
}
