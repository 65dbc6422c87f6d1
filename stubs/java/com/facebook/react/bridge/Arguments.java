// Stand-in for the cross-platform UI framework's factory of maps passed to the script side.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
