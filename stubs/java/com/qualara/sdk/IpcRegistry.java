// Stand-in for the missing part of the com.qualara ad SDK: IpcRegistry, which hands objects to a
// screen that is started by an Intent; the Intent carries only the key.
package com.qualara.sdk;

import java.util.HashMap;
import java.util.Map;

public final class IpcRegistry {
    private static final Map<String, Object[]> args = new HashMap<String, Object[]>();

    private IpcRegistry() {
    }

    public static synchronized void put(String key, Object... values) {
        args.put(key, values);
    }

    /**
     * The arguments stored under key, or null when there are none (also for a null key).
     */
    public static synchronized Object[] getArgs(String key) {
        return args.get(key);
    }
}
