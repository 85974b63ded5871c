// Stand-in for the Facebook Android SDK class DialogError, kept in com.jaldarix.FacebookSDK.
package com.jaldarix.FacebookSDK;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
