/*
 * Lists the supported ad formats, each with a display size, a native size, an ad type string and
 * an optional variant string.
 */
package com.qualara.sdk;

public enum AdSize {
    badge(100, 50, "banner", "badge"),
    banner(320, 50, "banner", "banner"),
    mediumRectangle(300, 250, "interstitial", "rectangle"),
    leaderboard(728, 90, "interstitial", "leaderboard"),
    wideSkyscraper(160, 600, "interstitial", "skyscraper"),
    /**
     * The native size swaps width and height here: it is shown at 768x1024 with a native size of
     * 1024x768.
     */
    fullPageGlossy(768, 1024, 1024, 768, "interstitial", "fsa"),
    /**
     * The variant may be null, as it is for interstitial and largeRectangle.
     */
    interstitial(320, 400, 480, 250, "interstitial", null),
    largeRectangle(512, 512, "interstitial", null);

    final int width;
    final int height;
    final int nativeWidth;
    final int nativeHeight;
    final String adType;
    final String variant;

    /**
     * Used when the native size equals the display size; banner, for example, gets 320x50 for
     * both.
     */
    AdSize(int width, int height, String type, String variant) {
        this(width, height, width, height, type, variant);
    }

    AdSize(int width, int height, int nativeWidth, int nativeHeight, String type, String variant) {
        this.width = width;
        this.height = height;
        this.nativeWidth = nativeWidth;
        this.nativeHeight = nativeHeight;
        adType = type;
        this.variant = variant;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getAdType() {
        return adType;
    }
}
