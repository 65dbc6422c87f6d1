// Stand-in for the cross-platform UI framework's callback into the script side.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
