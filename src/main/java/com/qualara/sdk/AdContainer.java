/*
 * A BaseAdView that adds nothing beyond its Context constructor.
 */
package com.qualara.sdk;

import android.content.Context;

public class AdContainer extends BaseAdView {
    public AdContainer(Context context) {
        super(context);
    }
}
