// Stand-in for the cross-platform UI framework's back button handler: the activity's own back
// handling, called when the script does not handle a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
