// Stand-in for the Facebook Android SDK class FacebookError, kept in com.jaldarix.FacebookSDK.
package com.jaldarix.FacebookSDK;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
