/*
 * A Runnable that calls release on the AdController it was given.
 */
package com.qualara.sdk;

final class ReleaseTask implements Runnable {
    final AdController owner;

    ReleaseTask(AdController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.release();
    }
}
