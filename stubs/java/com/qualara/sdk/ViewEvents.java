// Stand-in for the missing part of the com.qualara ad SDK: ViewEvents, with only the Listener
// interface that BrowserView implements.
package com.qualara.sdk;

public interface ViewEvents {
    interface Listener {
        void onEvent();
    }
}
