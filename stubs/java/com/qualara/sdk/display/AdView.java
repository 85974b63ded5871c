// Stand-in for the missing part of the com.qualara ad SDK: display.AdView, with only the member
// that ViewUnpinner calls.
package com.qualara.sdk.display;

import android.content.Context;

import com.qualara.sdk.BaseAdView;

public class AdView extends BaseAdView {
    private boolean pinned = false;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Lets the ad be hidden or refreshed again after a pin command kept it on screen.
     */
    public void unpin() {
        pinned = false;
    }
}
