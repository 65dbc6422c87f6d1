/*
 * Process-wide holder for a single cancel-download flag, shared through a lazily created
 * singleton. The nested holder class is initialized on first getInstance, which creates the
 * instance exactly once. The flag is a plain boolean field that any caller may read or set.
 */
package com.elrinix.musicstand.services;

public class ServiceResultHolder {
    private boolean cancelDownload = false;

    /**
     * The JVM initializes this class on first use, so the instance is created inside getInstance
     * and never before.
     */
    private static class ServiceResultHolderHolder {
        private static ServiceResultHolder uniqueInstance = new ServiceResultHolder();

        static ServiceResultHolder getUniqueInstance () {
            return uniqueInstance;
        }
    }

    public static final ServiceResultHolder getInstance() {
        return ServiceResultHolderHolder.getUniqueInstance();
    }

    private ServiceResultHolder() {

    }

    public boolean isCancelDownload() {
        return cancelDownload;
    }

    public void setCancelDownload(boolean cancelDownload) {
        this.cancelDownload = cancelDownload;
    }
}
