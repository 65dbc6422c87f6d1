// Stand-in for the cross-platform UI framework's read-only map passed between Java and script.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    boolean getBoolean(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
