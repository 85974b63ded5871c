/*
 * A Runnable that calls refresh on the AdController it was given.
 */
package com.qualara.sdk;

final class RefreshTask implements Runnable {
    final AdController owner;

    RefreshTask(AdController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.refresh();
    }
}
