/*
 * Process-wide singleton that lazily builds one shared properties helper and one shared
 * custom-fields helper. The instance lives in a holder class, which the JVM initializes on the
 * first getInstance call, and each helper is created once under its own lock.
 */
package com.elrinix.pco.content.properties;

public class PropertiesDataHelperFactory {

    private PropertiesDataHelper propertiesDataHelper;
    private Object propertiesDataHelperLock = new Object();

    private CustomFieldsDataHelper customFieldsDataHelper;
    private Object customFieldsDataHelperLock = new Object();

    private Object optionsDataHelperLock = new Object();


    private PropertiesDataHelperFactory() {
    }

    public static final PropertiesDataHelperFactory getInstance() {
        return PropertiesDataHelperFactoryHolder.getUniqueInstance();
    }

    public CustomFieldsDataHelper createCustomFieldsDataHelper() {
        // Each new custom-fields helper gets a new options helper, and the factory does not keep
        // that options helper.
        synchronized (customFieldsDataHelperLock) {
            if (customFieldsDataHelper == null) {
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);
            }
        }
        return customFieldsDataHelper;
    }


    public PropertiesDataHelper createPropertiesDataHelper() {
        // A separate lock from the custom-fields one, so building either helper never waits on the
        // other.
        synchronized (propertiesDataHelperLock) {
            if (propertiesDataHelper == null) {
                propertiesDataHelper = new ContentProviderPropertiesDataHelper();
            }
        }
        return propertiesDataHelper;
    }

    private static class PropertiesDataHelperFactoryHolder {
        private static PropertiesDataHelperFactory uniqueInstance = new PropertiesDataHelperFactory();

        static PropertiesDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }


}
