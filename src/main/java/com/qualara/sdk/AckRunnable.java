/*
 * Reports one served ad to the container's server when run, building an adServed URL from the
 * stored request id and ad id; any failure is only logged.
 */
package com.qualara.sdk;

public final class AckRunnable implements Runnable {
    final AdContainer container;
    final String requestId;
    final String id;

    public AckRunnable(AdContainer container, String requestId, String id) {
        this.container = container;
        this.requestId = requestId;
        this.id = id;
    }

    @Override
    public final void run() {
        try {
            container.sendRequest(String.format("%s/adServed?requestId=%s&id=%s&v=2", container.getServerUrl(), requestId, id));
        }
        catch (Throwable t) {
            Logger.debug(t, "Error during ack");
        }
    }
}
