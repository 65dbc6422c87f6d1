// Stand-in for the cross-platform UI framework's view manager: a native view type the script side
// can create by name.
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}
