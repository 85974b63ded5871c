package com.qualara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.qualara.sdk.video.RhythmVideoView;

/**
 * Web browser containing a video landing page.
 */
public final class VideoLandingView extends BrowserView{
	
	int channelNum, contentNum;
	RhythmVideoView videoView;
	
	public VideoLandingView(Activity context, String requestId, String trackUrl){
		super(context, requestId, trackUrl);
	}

	@Override
	protected final boolean hasToolbar() {
		return true;
	}
	
	/**
	 * Load interface objects out of the IPC registry, 
	 * after retrieving a single cookie from intent extras.
	 */
	public final void loadFromIntent(Intent i){
		Object[] args = IpcRegistry.getArgs(i.getStringExtra("ipckey"));

		if (args != null && args.length > 0) {
			// Only the first registry entry is used, and the cast throws ClassCastException if it
			// is not a RhythmVideoView.
			videoView = (RhythmVideoView) args[0];

			// The web view is created only after the registry lookup succeeds, so a missing
			// "ipckey" leaves webView, the content frame and the channel and content numbers
			// unset.
			webView = createWebView();

			// apply the requested background color to every layer
			int color = i.getIntExtra("backgroundColor", Color.BLACK);
			setBackgroundColor(color);
			contentFrame.setBackgroundColor(color);
			webView.setBackgroundColor(color);

			contentFrame.addView(webView);
			
			webView.loadUrl(i.getStringExtra("url"));
			
			// Missing extras fall back to 0 for both numbers.
			channelNum = i.getIntExtra("channelNum", 0);
			contentNum = i.getIntExtra("contentNum", 0);
		}
		else
			Logger.log("video landing page expected 1 parameter");
	}
}
