// Stand-in for the missing part of the com.qualara ad SDK: video.RhythmVideoView. It plays
// nothing; it records what it was asked to play so that callers and tests can read it back.
package com.qualara.sdk.video;

import android.content.Context;
import android.view.View;

public class RhythmVideoView extends View {
    public static final String PLAY_VIDEO = "video";
    public static final String PLAY_AUDIO = "audio";
    public static final String PLAY_INTERACTIVE = "interactive";

    private boolean fullscreen = false;
    private String playMode = null;
    private String url = null;
    private String requestId = null;
    private String trackUrl = null;

    public RhythmVideoView(Context context) {
        super(context);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void playVideoWithoutAd(String url) {
        playMode = PLAY_VIDEO;
        this.url = url;
    }

    public void playAudio(String url) {
        playMode = PLAY_AUDIO;
        this.url = url;
    }

    public void playInteractiveVideoAd(String requestId, String trackUrl) {
        playMode = PLAY_INTERACTIVE;
        this.requestId = requestId;
        this.trackUrl = trackUrl;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** PLAY_VIDEO, PLAY_AUDIO, PLAY_INTERACTIVE, or null before any play call. */
    public String getPlayMode() {
        return playMode;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTrackUrl() {
        return trackUrl;
    }
}
