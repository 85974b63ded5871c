// Stand-in for the Facebook Android SDK example helper BaseRequestListener, kept in com.jaldarix.FacebookSDK.
package com.jaldarix.FacebookSDK;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
