/*
 * Process-wide source of the people data helpers. One factory is held in a nested holder class and
 * created when getInstance first touches that class. Each create method builds its helper on the
 * first call while holding a lock of its own, then returns that same instance on later calls.
 * createPeopleDataHelper wires fresh contact, properties, options and custom-fields helpers into
 * the people helper rather than reusing the instance from createContactDataHelper.
 */
package com.elrinix.pco.content.people;

import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;

public class PeopleDataHelperFactory {

    public final static String TAG = OrganizationDataHelperFactory.class.getName();

    /**
     * The JVM initializes this class, and with it the single factory, only when getInstance first
     * calls into it.
     */
    private static class PeopleDataHelperFactoryHolder {
        private static PeopleDataHelperFactory uniqueInstance = new PeopleDataHelperFactory();

        static PeopleDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    /**
     * Each helper field has its own lock object, so creating one helper never waits on the
     * creation of another.
     */
    private Object contactDataHelperLock = new Object();
    private ContactDataHelper contactDataHelper;

    private Object peopleDataHelperLock = new Object();
    private PeopleDataHelper peopleDataHelper;

    private Object availabilityConflictsDataHelperLock = new Object();
    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;

    private Object availableSignupsDataHelperLock = new Object();
    private AvailableSignupsDataHelper availableSignupsDataHelper;

    private Object messagesDataHelperLock = new Object();
    private MessagesDataHelper messagesDataHelper;

    private Object personPlanPersonCategoriesDataHelperLock = new Object();
    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;

    public static final PeopleDataHelperFactory getInstance() {
        return PeopleDataHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * Private so that getInstance is the only way to obtain the factory.
     */
    private PeopleDataHelperFactory() {
    }

    /**
     * The field is assigned only here and never cleared, so every call after the first returns the
     * same helper.
     */
    public AvailabilityConflictsDataHelper createAvailabilityConflictsDataHelper() {
        synchronized (availabilityConflictsDataHelperLock) {
            if (availabilityConflictsDataHelper == null) {
                availabilityConflictsDataHelper = new ContentProviderAvailabilityConflictsDataHelper();
            }
        }
        return availabilityConflictsDataHelper;
    }

    public AvailableSignupsDataHelper createAvailableSignupsDataHelper() {
        synchronized (availableSignupsDataHelperLock) {
            if (availableSignupsDataHelper == null) {
                availableSignupsDataHelper = new ContentProviderAvailableSignupsDataHelper();
            }
        }
        return availableSignupsDataHelper;
    }

    /**
     * The contact helper cached here is a different object from the one built inside
     * createPeopleDataHelper.
     */
    public ContactDataHelper createContactDataHelper() {
        synchronized (contactDataHelperLock) {
            if (contactDataHelper == null) {
                contactDataHelper = new ContentProviderContactDataHelper();
            }
        }
        return contactDataHelper;
    }

    public MessagesDataHelper createMessagesDataHelper() {
        synchronized (messagesDataHelperLock) {
            if (messagesDataHelper == null) {
                messagesDataHelper = new ContentProviderMessagesDataHelper();
            }
        }
        return messagesDataHelper;
    }

    public PeopleDataHelper createPeopleDataHelper() {
        synchronized (peopleDataHelperLock) {
            if (peopleDataHelper == null) {
                // These helpers are created only for the people helper; the custom-fields helper
                // receives the options helper it depends on.
                ContentProviderContactDataHelper contactDataHelper = new ContentProviderContactDataHelper();
                ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                ContentProviderCustomFieldsDataHelper customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);
                peopleDataHelper = new ContentProviderPeopleDataHelper(
                        contactDataHelper, propertiesDataHelper, customFieldsDataHelper);
            }
        }
        return peopleDataHelper;
    }

    /**
     * Follows the same first-call creation under its own lock as the other create methods.
     */
    public PersonPlanPersonCategoriesDataHelper createPersonPlanPersonCategoriesDataHelper() {
        synchronized (personPlanPersonCategoriesDataHelperLock) {
            if (personPlanPersonCategoriesDataHelper == null) {
                personPlanPersonCategoriesDataHelper = new ContentProviderPersonPlanPersonCategoriesDataHelper();
            }
        }
        return personPlanPersonCategoriesDataHelper;
    }
}
