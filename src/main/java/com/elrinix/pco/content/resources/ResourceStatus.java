/*
 * Holds one resource status row as mapped by cursorToResourceStatus: a name, an id kept as text,
 * and the refreshing and saving flags. Values are set only through setters and read back here only
 * through toString.
 */
package com.elrinix.pco.content.resources;

public class ResourceStatus {

    private String resourceName;
    private String resourceId;
    private boolean refreshingFromServer;
    private boolean savingContent;

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setRefreshingFromServer(boolean refreshingFromServer) {
        this.refreshingFromServer = refreshingFromServer;
    }

    public void setSavingContent(boolean savingContent) {
        this.savingContent = savingContent;
    }

    @Override
    public String toString() {
        return "ResourceStatus [resourceName=" + resourceName + ", resourceId=" + resourceId + ", refreshingFromServer=" + refreshingFromServer + ", savingContent=" + savingContent + "]";
    }

}
