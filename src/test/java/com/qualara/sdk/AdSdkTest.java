/*
 * Exercises the ad SDK's click routing, landing browser and location tracking under Robolectric.
 * Most tests send URLs through the registry's UrlClickHandler and check both the returned
 * ClickResult and the activity intents recorded by the shadow application. Each started() call
 * removes the oldest recorded intent, so reads must follow their clicks in order. VideoLandingView
 * is checked against an IpcRegistry entry and its WebViewClient, and LocationTracker's singleton
 * is reset before checking that it asks for a single fix, and only once permission is granted.
 */
package com.qualara.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualara.sdk.UrlClickHandler.ClickAction;
import com.qualara.sdk.UrlClickHandler.ClickResult;
import com.qualara.sdk.video.RhythmVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One handler from the registry singleton serves every click in this class.
	 */
	private final UrlClickHandler handler = ComponentRegistry.instance.get(UrlClickHandler.class);

	/**
	 * The fixed request id "req" and track URL "trk" are what the interactive-video checks expect
	 * back from the view.
	 */
	private ClickResult click(String url) {
		return handler.handleClick(url, app, "req", "trk");
	}

	/**
	 * Gives null once no intent is left, so each call consumes one start.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The cast holds only for video, audio and interactive-video results, which carry a
	 * RhythmVideoView.
	 */
	private RhythmVideoView view(ClickResult r) {
		return (RhythmVideoView) r.videoView;
	}

	@Test
	public void clickKindsStartTheirIntentsAndPlayback() {
		// A bare number made of phone characters is dialled: "555-1234" becomes an ACTION_DIAL
		// intent for "tel:555-1234".
		assertEquals(ClickAction.clickCall, click("555-1234").action);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-1234", dial.getDataString());

		// The mailto query is split into the subject and body extras.
		ClickResult mail = click("mailto:a@b.example?subject=Hi&body=Yo");
		Intent send = started();
		assertEquals(ClickAction.clickEmail, mail.action);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[]{"a@b.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", send.getStringExtra(Intent.EXTRA_TEXT));

		// A market link is opened as a view of the same URL and marks the result as closing.
		assertTrue(click("market://details?id=x").closing);
		assertEquals("market://details?id=x", started().getDataString());

		// The file extension picks the mode: ".mp4" plays as video in fullscreen, while ".mp3"
		// below plays as audio.
		ClickResult video = click("http://v.example/clip.mp4");
		assertEquals(ClickAction.clickVideo, video.action);
		assertEquals(RhythmVideoView.PLAY_VIDEO, view(video).getPlayMode());
		assertEquals("http://v.example/clip.mp4", view(video).getUrl());
		assertTrue(view(video).isFullscreen());

		ClickResult audio = click("http://v.example/song.mp3");
		assertEquals(ClickAction.clickAudio, audio.action);
		assertEquals(RhythmVideoView.PLAY_AUDIO, view(audio).getPlayMode());
	}

	@Test
	public void otherUrlsFallThroughByShape() {
		// "+" is not a phone character, so this is not dialled
		assertEquals(ClickAction.clickUrl, click("tel:+1555").action);
		// The label query parameter is copied into the result's label.
		ClickResult plain = click("http://x.example/page?label=L");
		assertEquals(ClickAction.clickUrl, plain.action);
		assertEquals("L", plain.label);
		assertEquals(ClickAction.clickWebcal, click("webcal://x.example/cal").action);
		assertEquals(ClickAction.openBrowser, click("http://x.example/?rmb=1").action);
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		// The queue is now empty, so the four clicks above started just one activity, a VIEW
		// intent.
		assertNull(started());

		// A null URL comes back as unhandled with action none instead of throwing.
		ClickResult broken = click(null);
		assertFalse(broken.handled);
		assertEquals(ClickAction.none, broken.action);

		// From here, a start that no activity can resolve throws. The market click then reports
		// unhandled but still names its action.
		shadowOf(app).checkActivities(true);
		ClickResult noMarket = click("market://details?id=x");
		assertFalse(noMarket.handled);
		assertEquals(ClickAction.clickMarketplace, noMarket.action);
	}

	@Test
	public void rhythmCommandsMapToActions() {
		// Each command rides in the cmd query parameter, with its arguments as further parameters.
		String sdk = "http://rhythm.sdk/?cmd=";
		click(sdk + "call&tel=555");
		assertEquals("tel:555", started().getDataString());

		// The argument is percent-encoded twice: "%253A" decodes to "%3A" and then to ":", and the
		// expected URL shows that both layers are removed.
		ClickResult video = click(sdk + "video&url=http%253A%252F%252Fv.example%252Fa.mp4");
		assertEquals("http://v.example/a.mp4", view(video).getUrl());

		// When both URLs are given, the android-market-url one is launched.
		click(sdk + "itunes&url=market%253A%252F%252Fa&android-market-url=market%253A%252F%252Fb");
		assertEquals("market://b", started().getDataString());

		click(sdk + "mail&to=a@b.example&subject=Hi%2520there");
		assertEquals("Hi there", started().getStringExtra(Intent.EXTRA_SUBJECT));

		// With autoclose and autoplay set, the interactive view is embedded rather than fullscreen
		// and the result is closing; the bare command below gives the opposite of both.
		ClickResult iv = click(sdk + "ivideo&autoclose=yes&autoplay=yes");
		assertEquals(ClickAction.clickInteractiveVideo, iv.action);
		assertTrue(iv.closing);
		assertFalse(view(iv).isFullscreen());
		assertEquals(RhythmVideoView.PLAY_INTERACTIVE, view(iv).getPlayMode());
		assertEquals("req", view(iv).getRequestId());
		assertEquals("trk", view(iv).getTrackUrl());
		ClickResult full = click(sdk + "ivideo");
		assertFalse(full.closing);
		assertTrue(view(full).isFullscreen());

		// "hide=yes" turns the done command into hideDone; without it, the command gives showDone.
		assertEquals(ClickAction.hideDone, click(sdk + "done&hide=yes").action);
		assertEquals(ClickAction.showDone, click(sdk + "done").action);
		assertEquals(ClickAction.pinAd, click(sdk + "pin").action);
		assertEquals(ClickAction.dismiss, click(sdk + "dismiss").action);

		// An unknown command is neither handled nor given an action.
		ClickResult unknown = click(sdk + "bogus");
		assertFalse(unknown.handled);
		assertEquals(ClickAction.none, unknown.action);
	}

	@Test
	public void landingBrowserLoadsFromRegistryAndRoutesClicks() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		VideoLandingView empty = new VideoLandingView(act, "req-1", "track-1");
		// No view is registered under this key, so no web view is built.
		empty.loadFromIntent(new Intent().putExtra("ipckey", "absent"));
		assertNull(empty.webView);

		IpcRegistry.put("k9", new RhythmVideoView(act));
		VideoLandingView landing = new VideoLandingView(act, "req-1", "track-1");
		// The URL is loaded, the colour becomes the content frame's background, and both numbers
		// are stored on the view.
		landing.loadFromIntent(new Intent().putExtra("ipckey", "k9").putExtra("url", "http://land.example/")
				.putExtra("backgroundColor", Color.RED).putExtra("channelNum", 3).putExtra("contentNum", 4));
		WebView web = landing.webView;
		assertSame(web, landing.contentFrame.getChildAt(0));
		assertEquals("http://land.example/", shadowOf(web).getLastLoadedUrl());
		assertEquals(Color.RED, ((ColorDrawable) landing.contentFrame.getBackground()).getColor());
		assertEquals(3, landing.channelNum);
		assertEquals(4, landing.contentNum);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// during the initial load nothing is resolved
		assertFalse(client.shouldOverrideUrlLoading(web, "tel:555-1234"));
		// Declining the override also started nothing.
		assertNull(started());
		// Once the page has finished loading, phone links are handled and dialled, while ordinary
		// http links return false so the WebView loads them itself.
		client.onPageFinished(web, "http://land.example/");
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:555-1234"));
		assertEquals("tel:555-1234", started().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://land.example/next"));
	}

	@Test
	public void locationTakesOneFixOnlyWithPermission() {
		// Clearing the singleton's cached fix stops an earlier fix from satisfying the request.
		ReflectionHelpers.setField(LocationTracker.instance, "lastLocation", null);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		LocationTracker.instance.requestLocation(app);
		// Without location permission, no listener is registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationTracker.instance.requestLocation(app);
		// a second call while the first waits for its fix adds no listener
		LocationTracker.instance.requestLocation(app);
		// The pending request is shared, so one listener serves both calls.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		shadowOf(lm).simulateLocation(fix);
		// The fix is delivered through the main looper, so it must be idled before the stored
		// location is read; the listener is then removed after its single fix.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1.5, LocationTracker.instance.getLastLocation().getLatitude(), 0);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// a fix younger than a minute is reused
		LocationTracker.instance.requestLocation(app);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
