// Stand-in for the cross-platform UI framework's application interface: the application that
// owns the framework host.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
