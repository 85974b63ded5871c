/*
 * Turns a clicked ad URL into an action and returns a ClickResult with the chosen action, whether
 * it was handled, an optional label, whether the ad should close, and any video view it created.
 * URLs whose host is rhythm.sdk are commands picked by the cmd query parameter. Other URLs are
 * matched by form, in this order: phone number, marketplace, video or audio extension, mailto,
 * webcal, the rmb parameter, and finally a plain URL. Each helper sets the action before it
 * launches an intent or a player, so a missing activity leaves that action in place with handled
 * set to false.
 */
package com.qualara.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.widget.Toast;

import com.qualara.sdk.video.RhythmVideoView;

public class UrlClickHandler {

    /**
     * Starts out as a handled click with no action; handleClick builds a new one on each call.
     */
    public final class ClickResult {
        public ClickAction action = ClickAction.none;
        public boolean handled = true;
        public String label = null;
        public boolean closing = false;
        public Object videoView = null;

        /**
         * Keeps closing in step with the action's flag; a caller that wants a different value,
         * such as the ivideo command, must set closing after this.
         */
        public final void setAction(ClickAction action) {
            this.action = action;
            this.closing = action.isClosing();
        }
    }

    /**
     * Each constant has a numeric code and two flags; this class reads only the closing flag,
     * through setAction.
     */
    public static enum ClickAction {
        none(0, false, false),
        gotoPage(1, true, false),
        event(2, false, false),
        dismiss(3, true, false),
        showDone(4, false, false),
        hideDone(5, false, false),
        pinAd(6, false, false),
        unpinAd(7, false, false),
        videoPause(8, false, false),
        videoPlay(9, false, false),
        /**
         * Uses code 100, outside the 0 to 18 range of the other constants.
         */
        openBrowser(100, true, false),

        clickUrl(10, true, true),
        clickCall(11, true, false),
        clickVideo(12, true, true),
        clickAudio(13, true, false),
        clickMarketplace(14, true, true),
        clickMap(15, true, true),
        clickEmail(16, true, false),
        clickInteractiveVideo(17, true, true),
        clickWebcal(18, true, false);

        private final int code;
        private final boolean tracked;
        private final boolean closing;

        private ClickAction(int code, boolean tracked, boolean closing) {
            this.code = code;
            this.tracked = tracked;
            this.closing = closing;
        }

        public final int getCode() {
            return code;
        }

        public final boolean isTracked() {
            return tracked;
        }

        public final boolean isClosing() {
            return closing;
        }
    }

    public static interface ClickListener {
        public void onResult(ClickResult result);
    }

    /**
     * Matched with endsWith on the URI path, so no dot is needed: both "/clip.mp4" and "/foomp4"
     * count as video.
     */
    private static final String[] VIDEO_EXTENSIONS = {"3gp", "mov", "avi", "qt", "mp4"};
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav"};

    public final ClickResult clickState = new ClickResult();

    private static void dialPhone(ClickResult cr, Context contextRef, String tel) {
        cr.setAction(ClickAction.clickCall);
        // Adds the tel: prefix only when it is absent, so "555-1234" and "tel:555-1234" dial the
        // same number.
        String uriStr = (tel.startsWith("tel:") ? tel : String.format("tel:%s", tel));
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uriStr));
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No exception is caught here; if no dialer exists, the outer catch in handleClick turns
        // the result into an unhandled click with action none.
        contextRef.startActivity(intent);
    }

    private static void playVideo(ClickResult cr, Context contextRef, String url) {
        cr.setAction(ClickAction.clickVideo);
        // The new view is returned to the caller in cr.videoView; this method does not add it to
        // any layout.
        RhythmVideoView videoView = new RhythmVideoView(contextRef);
        cr.videoView = videoView;
        videoView.setFullscreen(true);
        videoView.playVideoWithoutAd(url);
    }

    private static void playAudio(ClickResult cr, Context contextRef, String url) {
        cr.setAction(ClickAction.clickAudio);
        RhythmVideoView videoView = new RhythmVideoView(contextRef);
        cr.videoView = videoView;
        videoView.setFullscreen(true);
        videoView.playAudio(url);
    }

    private static void openMarketplace(ClickResult cr, Context contextRef, String url) {
        cr.setAction(ClickAction.clickMarketplace);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            contextRef.startActivity(intent);
        }
        catch (ActivityNotFoundException noActivity) {
            // The clickMarketplace action set above stays, so the caller sees that action with
            // handled set to false.
            Toast.makeText(contextRef, "Sorry, could not open the Marketplace", Toast.LENGTH_SHORT).show();
            cr.handled = false;
        }
    }

    private static void sendEmail(ClickResult cr, Context contextRef, String to, String subject, String body) {
        cr.setAction(ClickAction.clickEmail);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, body);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            contextRef.startActivity(i);
        }
        catch (ActivityNotFoundException noActivity) {
            Toast.makeText(contextRef, "Sorry, mail is not enabled on this device", Toast.LENGTH_SHORT).show();
            cr.handled = false;
        }
    }

    public final ClickResult handleClick(String url, Context contextRef, String requestId, String trackUrl) {
        final ClickResult cr = new ClickResult();

        Logger.debug(" handle click *********************** %s", url);
        try {
            Uri uri = Uri.parse(url);

            // Opaque URIs such as mailto: have no query to read, so label stays null for them.
            if (uri.isHierarchical()) {
                cr.label = uri.getQueryParameter("label");
            }

            if (!"rhythm.sdk".equals(uri.getHost())) {
                boolean isTel = false;
                // A URL counts as a phone number when it has no colon after its first character or
                // starts with "tel", and the part after an optional tel: prefix holds only digits,
                // '-', '(', ')' or '/'. For example, "(555)123-4567" dials, while "tel:555 1234"
                // fails on the space and falls through to later checks.
                if (url != null && (url.indexOf(":") <= 0 || url.startsWith("tel"))) {
                    isTel = true;
                    String tel = (url.startsWith("tel:") ? url.substring(4) : url);
                    for (int i = 0, len = tel.length(); i < len; i++) {
                        char ch = tel.charAt(i);
                        if (!(Character.isDigit(ch) || ch == '-' || ch == '(' || ch == ')' || ch == '/')) {
                            isTel = false;
                            break;
                        }
                    }
                }
                if (isTel) {     // make phone call
                    dialPhone(cr, contextRef, url);
                }
                else if ("market".equals(uri.getScheme()) || ("market.android.com".equals(uri.getHost()))) {
                    openMarketplace(cr, contextRef, url);
                }
                else {
                    boolean isVideo = false;
                    String path = uri.getPath();
                    if (path != null) {
                        for (String vext : VIDEO_EXTENSIONS) {
                            if (path.endsWith(vext)) {
                                isVideo = true;
                                break;
                            }
                        }
                    }
                    if (isVideo) {
                        playVideo(cr, contextRef, url);
                    }
                    else {
                        boolean isAudio = false;
                        path = uri.getPath();
                        if (path != null) {
                            for (String aext : AUDIO_EXTENSIONS) {
                                if (path.endsWith(aext)) {
                                    isAudio = true;
                                    break;
                                }
                            }
                        }
                        if (isAudio) {
                            playAudio(cr, contextRef, url);
                        }
                        else {
                            // Check for mailto
                            if ("mailto".equals(uri.getScheme())) {
                                // An invalid mailto URL leaves the action at none and marks the
                                // click unhandled.
                                if (!android.net.MailTo.isMailTo(uri.toString())) {
                                    Logger.error("Mailto failed: %s is not a valid mailto: URL", uri.toString());
                                    cr.handled = false;
                                }
                                else {
                                    MailTo mailTo = MailTo.parse(uri.toString());
                                    sendEmail(cr, contextRef, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                                }
                            }
                            else if ("webcal".equals(uri.getScheme())) {
                                // Only the action is recorded for webcal; nothing is launched
                                // here.
                                cr.setAction(ClickAction.clickWebcal);
                            }
                            else if (uri.isHierarchical() && uri.getQueryParameter("rmb") != null) {
                                cr.setAction(ClickAction.openBrowser);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                contextRef.startActivity(intent);
                            }
                            else {
                                cr.setAction(ClickAction.clickUrl);
                            }
                        }
                    }
                }
            }
            else {
                // A missing cmd parameter gives null, which matches no command and ends in the
                // unknown-command branch.
                String command = uri.getQueryParameter("cmd");
                if ("call".equals(command)) {
                    // The tel parameter is passed as read, without UrlUtil.decode, unlike the
                    // parameters of the other commands.
                    dialPhone(cr, contextRef, uri.getQueryParameter("tel"));
                }
                else if ("video".equals(command)) {
                    playVideo(cr, contextRef, UrlUtil.decode(uri.getQueryParameter("url")));
                }
                else if ("audio".equals(command)) {
                    playAudio(cr, contextRef, UrlUtil.decode(uri.getQueryParameter("url")));
                }
                else if ("itunes".equals(command)) {
                    // Prefers the android-market-url parameter and falls back to url when it is
                    // absent.
                    String marketUrl = uri.getQueryParameter("android-market-url");
                    if (marketUrl == null) {
                        marketUrl = uri.getQueryParameter("url");
                    }
                    openMarketplace(cr, contextRef, UrlUtil.decode(marketUrl));
                }
                else if ("mail".equals(command)) {
                    sendEmail(cr, contextRef, UrlUtil.decode(uri.getQueryParameter("to")), UrlUtil.decode(uri.getQueryParameter("subject")), UrlUtil.decode(uri.getQueryParameter("body")));
                }
                else if ("ivideo".equals(command)) {
                    boolean autoclose = "yes".equals(uri.getQueryParameter("autoclose"));
                    boolean autoplay = "yes".equals(uri.getQueryParameter("autoplay"));
                    // setAction makes closing true for clickInteractiveVideo, and the next line
                    // then replaces that with the autoclose parameter.
                    cr.setAction(ClickAction.clickInteractiveVideo);
                    cr.closing = autoclose;
                    RhythmVideoView videoView = new RhythmVideoView(contextRef);
                    cr.videoView = videoView;
                    // Without autoplay=yes the video opens fullscreen; requestId and trackUrl are
                    // used only by this command.
                    if (!autoplay) {
                        videoView.setFullscreen(true);
                    }
                    videoView.playInteractiveVideoAd(requestId, trackUrl);
                }
                else if ("webcal".equals(command)) {
                    UrlUtil.decode(uri.getQueryParameter("url"));
                    cr.setAction(ClickAction.clickWebcal);
                }
                else if ("event".equals(command)) {
                    cr.setAction(ClickAction.event);
                }
                else if ("dismiss".equals(command)) {
                    cr.setAction(ClickAction.dismiss);
                }
                else if ("done".equals(command)) {
                    // Only hide=yes gives hideDone; any other value, including a missing one,
                    // shows the done control.
                    boolean hide = "yes".equals(uri.getQueryParameter("hide"));
                    if (hide) {
                        cr.setAction(ClickAction.hideDone);
                    }
                    else {
                        cr.setAction(ClickAction.showDone);
                    }
                }
                else if ("pin".equals(command)) {
                    cr.setAction(ClickAction.pinAd);
                }
                else if ("unpin".equals(command)) {
                    cr.setAction(ClickAction.unpinAd);
                }
                else if ("pause".equals(command)) {
                    cr.setAction(ClickAction.videoPause);
                }
                else if ("play".equals(command)) {
                    cr.setAction(ClickAction.videoPlay);
                }
                else {
                    // The action stays at none, so the caller sees an unhandled click that does
                    // nothing.
                    cr.handled = false;
                    Logger.debug("Rhythm JS call with unknown command: %s", command);
                }
            }
        }
        catch (Throwable t) {
            Logger.error(t, "Error handling click url %s", url);
            cr.handled = false;
            // Resets any action set before the failure; setAction also sets closing back to false.
            cr.setAction(ClickAction.none);
        }
        return cr;
    }
}
