// Stand-in for the missing part of the com.qualara ad SDK: ComponentRegistry, the process-wide
// holder of the SDK's shared components.
package com.qualara.sdk;

import java.util.HashMap;
import java.util.Map;

public enum ComponentRegistry {
    instance;

    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    /**
     * Returns the one instance of type, creating it with its no-argument constructor on first use.
     */
    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                component = type.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            components.put(type, component);
        }
        return type.cast(component);
    }
}
