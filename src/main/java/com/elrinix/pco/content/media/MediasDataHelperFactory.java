/*
 * Process-wide factory that lazily builds and caches a single instance of each media-related data
 * helper. Each helper is built with dependencies taken from other factories and is guarded by its
 * own lock, so creating one helper never waits on the other. Later calls return the cached
 * instance.
 */
package com.elrinix.pco.content.media;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;

public class MediasDataHelperFactory {

    private MediasDataHelper mediasDataHelper;
    /**
     * Locks only the media helper's lazy creation, independently of the audio playlist lock.
     */
    private Object mediasDataHelperLock = new Object();

    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private Object audioPlayListItemsDataHelperLock = new Object();

    private MediasDataHelperFactory() {

    }

    /**
     * The nested holder class is initialized only on the first getInstance call. JVM class
     * initialization creates the singleton exactly once without explicit locking.
     */
    private static class MediasDataHelperFactoryHolder {
        private static MediasDataHelperFactory uniqueInstance = new MediasDataHelperFactory();
        static MediasDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    public static final MediasDataHelperFactory getInstance() {
        return MediasDataHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * On the first call, this builds the audio playlist helper with the shared attachment cache
     * and people helper, and caches it. Later calls return the same object.
     */
    public AudioPlayListItemsDataHelper createAudioPlayListItemsDataHelper() {
        synchronized (audioPlayListItemsDataHelperLock) {
            if (audioPlayListItemsDataHelper == null) {
                AudioAttachmentCache attachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();
                PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
                audioPlayListItemsDataHelper = new ContentProviderAudioPlayListItemsContentProviderDataHelper(attachmentCache, peopleDataHelper);
            }
        }
        return audioPlayListItemsDataHelper;
    }

    /**
     * On the first call, this builds the media helper from the attachments helper and the
     * properties factory's two helpers. Later calls reuse that helper.
     */
    public MediasDataHelper createMediasDataHelper() {
        synchronized (mediasDataHelperLock) {
            if (mediasDataHelper == null) {
                AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
                PropertiesDataHelper propertiesDataHelper = PropertiesDataHelperFactory.getInstance().createPropertiesDataHelper();
                CustomFieldsDataHelper customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().createCustomFieldsDataHelper();
                mediasDataHelper = new ContentProviderMediasDataHelper(
                        attachmentsDataHelper,
                        propertiesDataHelper,
                        customFieldsDataHelper);
            }
        }
        return mediasDataHelper;
    }
}
