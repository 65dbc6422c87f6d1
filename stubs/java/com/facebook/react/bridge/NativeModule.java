// Stand-in for the cross-platform UI framework's native module interface: a Java object the
// script side reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
