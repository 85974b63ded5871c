// Stand-in for the missing part of the com.qualara ad SDK: AdController, with only the members
// that RefreshTask and ReleaseTask call.
package com.qualara.sdk;

public class AdController {
    private boolean released = false;
    private int refreshCount = 0;

    /**
     * Asks for the next ad. A released controller ignores refreshes.
     */
    void refresh() {
        if (!released) {
            refreshCount++;
        }
    }

    void release() {
        released = true;
    }
}
