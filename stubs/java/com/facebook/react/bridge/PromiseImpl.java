// Stand-in for the cross-platform UI framework's promise: it settles once, through the resolve
// callback with the value, or through the reject callback with a map of "code" and "message".
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private static final String DEFAULT_ERROR = "EUNSPECIFIED";

    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(String code, String message) {
        if (reject != null) {
            WritableMap error = Arguments.createMap();
            error.putString("code", code != null ? code : DEFAULT_ERROR);
            error.putString("message", message);
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable.getMessage());
    }
}
