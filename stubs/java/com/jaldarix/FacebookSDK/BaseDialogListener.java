// Stand-in for the Facebook Android SDK example helper BaseDialogListener, kept in
// com.jaldarix.FacebookSDK: subclasses handle only onComplete.
package com.jaldarix.FacebookSDK;

public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}
}
