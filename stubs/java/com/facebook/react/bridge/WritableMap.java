// Stand-in for the cross-platform UI framework's writable map passed between Java and script.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putBoolean(String key, boolean value);

    void putString(String key, String value);
}
