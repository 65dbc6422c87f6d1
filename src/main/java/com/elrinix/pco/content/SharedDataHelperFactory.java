/*
 * Hands out one shared instance of each of five storage helpers, reached through getInstance and
 * built on first request. Each create method checks its field while holding that field's own lock,
 * builds the concrete helper if the field is still null, and then returns the field. Four of the
 * helpers take no arguments. The annotations helper is built from a file-based drawings helper and
 * from the people helper that PeopleDataHelperFactory returns, so the first call to it also goes
 * through that factory.
 */
package com.elrinix.pco.content;

import com.elrinix.pco.content.attachments.AnnotationDrawingsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsToSaveDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.attachments.ContentProviderAttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.ContentProviderAttachmentAnnotationsToSaveDataHelper;
import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.attachments.ExternalFilesDirAttachmentAnnotationsStorageHelper;
import com.elrinix.pco.content.attachments.FileBasedAnnotationDrawingsDataHelper;
import com.elrinix.pco.content.login.ContentProviderSavedLoginsDataHelper;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ContentProviderResourcesDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

/**
 * Process-wide factory for the data helpers shared by several areas (attachments, annotations,
 * resources and saved logins). Each helper is built once and returned on every later call.
 */
public class SharedDataHelperFactory {

    /**
     * Each helper has its own lock, so building one helper never waits on another.
     */
    private AttachmentsDataHelper attachmentsDataHelper;
    private Object attachmentsDataHelperLock = new Object();

    private ResourcesDataHelper resourcesDataHelper;
    private Object resourcesDataHelperLock = new Object();

    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
    private Object attachmentAnnotationsDataHelperLock = new Object();

    private AttachmentAnnotationsToSaveDataHelper attachmentAnnotationsToSaveDataHelper;
    private Object attachmentAnnotationsToSaveDataHelperLock = new Object();

    private SavedLoginsDataHelper savedLoginsDataHelper;
    private Object savedLoginsDataHelperLock = new Object();

    private SharedDataHelperFactory() {

    }

    /**
     * The holder class is only initialized on the first getInstance call, and class initialization
     * guarantees a single instance across threads.
     */
    private static class SharedDataHelperFactoryHolder {
        private static SharedDataHelperFactory uniqueInstance = new SharedDataHelperFactory();
        static SharedDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    /**
     * The constructor is private, so this is the only way to reach the factory, and every helper
     * field below is therefore shared across the whole process.
     */
    public static final SharedDataHelperFactory getInstance() {
        return SharedDataHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * The null check runs inside the lock, so two threads asking at once still share one
     * ContentProviderAttachmentsDataHelper. Reading the field after the lock is released works
     * because nothing in this class ever sets it back to null.
     */
    public AttachmentsDataHelper createAttachmentsDataHelper() {
        synchronized (attachmentsDataHelperLock) {
            if (attachmentsDataHelper == null) {
                attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
            }
        }
        return attachmentsDataHelper;
    }

    /**
     * Built the same way as the attachments helper: one ContentProviderResourcesDataHelper per
     * process, created under resourcesDataHelperLock.
     */
    public ResourcesDataHelper createResourcesDataHelper() {
        synchronized (resourcesDataHelperLock) {
            if (resourcesDataHelper == null) {
                resourcesDataHelper = new ContentProviderResourcesDataHelper();
            }
        }
        return resourcesDataHelper;
    }

    /**
     * Unlike the others, this helper is put together from parts on the first call. The drawings
     * helper and people helper it is given are not kept in fields of this factory.
     */
    public AttachmentAnnotationsDataHelper createAttachmentAnnotationsDataHelper() {
        synchronized (attachmentAnnotationsDataHelperLock) {
            if (attachmentAnnotationsDataHelper == null) {
                // The drawings are kept in files, outside the annotation rows.
                AnnotationDrawingsDataHelper annotationDrawingsDataHelper =
                        new FileBasedAnnotationDrawingsDataHelper(new ExternalFilesDirAttachmentAnnotationsStorageHelper());
                // Taken from PeopleDataHelperFactory rather than built here, so the annotations
                // helper uses whatever people helper that factory returns.
                PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
                attachmentAnnotationsDataHelper = new ContentProviderAttachmentAnnotationsDataHelper(
                        annotationDrawingsDataHelper,
                        peopleDataHelper);
            }
        }
        return attachmentAnnotationsDataHelper;
    }

    /**
     * Same lazy pattern as above, guarded by attachmentAnnotationsToSaveDataHelperLock.
     */
    public AttachmentAnnotationsToSaveDataHelper createAttachmentAnnotationsToSaveDataHelper() {
        synchronized (attachmentAnnotationsToSaveDataHelperLock) {
            if (attachmentAnnotationsToSaveDataHelper == null) {
                attachmentAnnotationsToSaveDataHelper = new ContentProviderAttachmentAnnotationsToSaveDataHelper();
            }
        }
        return attachmentAnnotationsToSaveDataHelper;
    }

    /**
     * Same lazy pattern. Every caller gets one ContentProviderSavedLoginsDataHelper.
     */
    public SavedLoginsDataHelper createSavedLoginsDataHelper() {
        synchronized (savedLoginsDataHelperLock) {
            if (savedLoginsDataHelper == null) {
                savedLoginsDataHelper = new ContentProviderSavedLoginsDataHelper();
            }
        }
        return savedLoginsDataHelper;
    }
}
