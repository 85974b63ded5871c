// Stand-in for the Facebook Android SDK example helper com.facebook.android.BaseRequestListener.
package com.facebook.android;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
