/*
 * A Runnable that calls unpin on the AdView given to its constructor when it runs.
 */
package com.qualara.sdk;

import com.qualara.sdk.display.AdView;

public final class ViewUnpinner implements Runnable {

    final AdView view;

    public ViewUnpinner(AdView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.unpin();
    }
}
