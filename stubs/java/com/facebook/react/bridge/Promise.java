// Stand-in for the cross-platform UI framework's promise that a native module method settles for
// the script side.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
