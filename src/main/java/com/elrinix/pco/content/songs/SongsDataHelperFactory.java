/*
 * Provides one shared set of song data helpers for the process. Each create method checks its own
 * cached field under its own lock object. On the first call it builds content-provider-backed
 * helpers, wires them together and caches the result; every later call returns that same instance.
 * Helpers built by different create methods share no dependencies: createSongsDataHelper builds
 * its own attachments, keys and arrangements helpers rather than reusing those cached by the other
 * methods.
 */
package com.elrinix.pco.content.songs;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;

public class SongsDataHelperFactory {

    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;
    private SongScheduledInstancesDataHelper songScheduledIntancesDataHelper;
    private SongsDataHelper songsDataHelper;

    /**
     * Each cached helper has its own lock, so building one helper never blocks callers waiting for
     * a different helper.
     */
    private Object arrangementsDataHelperLock = new Object();
    private Object songsDataHelperLock = new Object();
    private Object keysDataHelperLock = new Object();
    private Object songScheduledInstancesDataHelperLock = new Object();

    public static final SongsDataHelperFactory getInstance() {
        return SongsDataHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * Despite the create prefix, this returns the cached helper after the first call. One
     * attachments helper instance is passed to both the keys helper and the arrangements helper.
     */
    public ArrangementsDataHelper createArrangementsDataHelper() {
        synchronized (arrangementsDataHelperLock) {
            if (arrangementsDataHelper == null) {
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
                ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                // The options helper is built first because the custom fields helper takes it as a
                // constructor argument.
                ContentProviderCustomFieldsDataHelper customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(
                        optionsDataHelper);
                arrangementsDataHelper = new ContentProviderArrangementsDataHelper(attachmentsDataHelper, propertiesDataHelper,
                        keysDataHelper, customFieldsDataHelper);
            }
        }
        return arrangementsDataHelper;
    }

    /**
     * This cached keys helper is a separate instance from the keys helper built inside the
     * arrangements and songs helpers.
     */
    public KeysDataHelper createKeysDataHelper() {
        synchronized (keysDataHelperLock) {
            if (keysDataHelper == null) {
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
            }
        }
        return keysDataHelper;
    }

    public SongScheduledInstancesDataHelper createSongScheduledInstancesDataHelper() {
        synchronized (songScheduledInstancesDataHelperLock) {
            if (songScheduledIntancesDataHelper == null) {
                songScheduledIntancesDataHelper = new ContentProviderSongScheduledInstancesDataHelper();
            }
        }
        return songScheduledIntancesDataHelper;
    }

    /**
     * Builds the whole dependency graph again. The attachments, properties and custom fields
     * helpers are shared by the inner arrangements helper and the songs helper, but not with the
     * instances cached by the other create methods.
     */
    public SongsDataHelper createSongsDataHelper() {
        synchronized (songsDataHelperLock) {
            if (songsDataHelper == null) {
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
                ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                ContentProviderCustomFieldsDataHelper customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(
                        optionsDataHelper);
                ContentProviderArrangementsDataHelper arrangementsDataHelper = new ContentProviderArrangementsDataHelper(
                        attachmentsDataHelper, propertiesDataHelper, keysDataHelper, customFieldsDataHelper);
                songsDataHelper = new ContentProviderSongsDataHelper(attachmentsDataHelper, propertiesDataHelper,
                        arrangementsDataHelper, customFieldsDataHelper);
            }
        }
        return songsDataHelper;
    }

    /**
     * Private so that the holder class makes the only instance.
     */
    private SongsDataHelperFactory() {

    }

    /**
     * The JVM runs class initialization once and thread-safely, so uniqueInstance is built on the
     * first getInstance call without explicit locking.
     */
    private static class SongsDataHelperFactoryHolder {
        private static SongsDataHelperFactory uniqueInstance = new SongsDataHelperFactory();

        static SongsDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }
}
