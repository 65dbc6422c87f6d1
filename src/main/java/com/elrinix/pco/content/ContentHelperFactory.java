/*
 * Hands out one process-wide factory, created when its nested holder class first loads, and
 * through it one ContentServiceHelper, built on the first request and returned to every later
 * caller.
 */
package com.elrinix.pco.content;

/**
 * Process-wide factory that builds the content service helper once and returns it on every later
 * call.
 */
public class ContentHelperFactory {

    private ContentServiceHelper contentServiceHelper;
    private Object contentServiceHelperLock = new Object();

    private ContentHelperFactory() {

    }

    private static class ContentHelperFactoryHolder {
        private static ContentHelperFactory uniqueInstance = new ContentHelperFactory();
        static ContentHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    public static final ContentHelperFactory getInstance() {
        return ContentHelperFactoryHolder.getUniqueInstance();
    }

    public ContentServiceHelper createContentServiceHelper() {
        // The null check and the creation share the lock, so concurrent first calls still build
        // only one helper.
        synchronized (contentServiceHelperLock) {
            if (contentServiceHelper == null) {
                contentServiceHelper = new ContentServiceHelper();
            }
        }
        return contentServiceHelper;
    }
}
