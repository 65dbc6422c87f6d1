/*
 * Stores carriers and a person's contact data, with its addresses, email addresses and phone
 * numbers, in the content provider. saveContactData first queues deletes of the contact's link
 * rows and of the contact data row. It then re-inserts the contact data, each sub-resource row and
 * a link row joining each sub-resource to the contact, all in one ordered batch. That batch is
 * either created and applied here or supplied by a caller who applies it later. saveCarriers
 * writes carriers by key in a batch of its own, and each prepare method maps one model to column
 * values, with a flag to include the identifying column.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderContactDataHelper extends BaseContentProviderDataHelper implements ContactDataHelper {

    private static final String TAG = ContentProviderContactDataHelper.class.getName();


    /**
     * Queues an insert of a link row pairing a contact id with an address id. The email and phone
     * variants below do the same for their own link tables.
     */
    private void addLinkAddressToContactOperation(ArrayList<ContentProviderOperation> batch, int contactId, int addressId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contact_id", contactId);
        contentValues.put("address_id", addressId);
        addNewInsertOperation(batch, PCOContentProvider.PeopleContactAddresses.CONTENT_URI, contentValues);
    }

    private void addLinkEmailAddressToContactOperation(ArrayList<ContentProviderOperation> batch, int contactId, int emailAddressId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contact_id", contactId);
        contentValues.put("email_address_id", emailAddressId);
        addNewInsertOperation(batch, PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI, contentValues);
    }

    private void addLinkPhoneNumberToContactOperation(ArrayList<ContentProviderOperation> batch, int contactId, int phoneNumberId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contact_id", contactId);
        contentValues.put("phone_number_id", phoneNumberId);
        addNewInsertOperation(batch, PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI, contentValues);
    }

    /**
     * Maps an address. saveContactData always asks for the id column so the link row it queues
     * next can reference the same id.
     */
    private ContentValues prepareAddressContentValues(Address address, boolean doId) {
        ContentValues contentValues = new ContentValues();
        if(doId) {
            contentValues.put("id", address.getId());
        }
        contentValues.put("city", address.getCity());
        contentValues.put("state", address.getState());
        contentValues.put("street", address.getStreet());
        contentValues.put("zip", address.getZip());
        contentValues.put("location", address.getLocation());
        return contentValues;
    }

    /**
     * Carriers are identified by key rather than a numeric id, which matches the key=? filter in
     * saveCarriers.
     */
    private ContentValues prepareCarrierContentValues(Carrier carrier, boolean doKey) {
        ContentValues contentValues = new ContentValues();
        if(doKey) {
            contentValues.put("key", carrier.getKey());
        }
        contentValues.put("carrier_name", carrier.getName());
        contentValues.put("carrier_value", carrier.getValue());
        return contentValues;
    }

    /**
     * Only id and person_id are stored on the contact data row itself; its sub-resources go to
     * their own tables.
     */
    private ContentValues prepareContactDataContentValues(ContactData contactData, boolean doKey) {
        ContentValues contentValues = new ContentValues();
        if(doKey) {
            contentValues.put("id", contactData.getId());
        }
        contentValues.put("person_id", contactData.getPersonId());
        return contentValues;
    }

    private ContentValues prepareEmailAddressContentValues(EmailAddress emailAddress, boolean doId) {
        ContentValues contentValues = new ContentValues();
        if(doId) {
            contentValues.put("id", emailAddress.getId());
        }
        contentValues.put("address", emailAddress.getAddress());
        contentValues.put("location", emailAddress.getLocation());
        return contentValues;

    }

    /**
     * Besides the number fields, this flattens the nested text setting into text_setting_* columns
     * of the same row. getTextSetting() is read for each of those columns, so it must be non-null.
     */
    private ContentValues preparePhoneNumberContentValues(PhoneNumber phoneNumber, boolean doId) {
        ContentValues contentValues = new ContentValues();
        if(doId) {
            contentValues.put("id", phoneNumber.getId());
        }
        contentValues.put("number", phoneNumber.getNumber());
        contentValues.put("location", phoneNumber.getLocation());
        contentValues.put("text_enabled", phoneNumber.isTextEnabled());
        contentValues.put("text_setting_id", phoneNumber.getTextSetting().getId());
        contentValues.put("text_setting_carrier", phoneNumber.getTextSetting().getCarrier());
        contentValues.put("text_setting_display_number", phoneNumber.getTextSetting().getDisplayNumber());
        contentValues.put("text_setting_normalized_number", phoneNumber.getTextSetting().getNormalizedNumber());
        contentValues.put("text_setting_general_emails_enabled", phoneNumber.getTextSetting().isGeneralEmailsEnabled());
        contentValues.put("text_setting_reminders_enabled", phoneNumber.getTextSetting().isRemindersEnabled());
        contentValues.put("text_setting_scheduling_replies_enabled", phoneNumber.getTextSetting().isSchedulingRepliesEnabled());
        contentValues.put("text_setting_scheduling_requests_enabled", phoneNumber.getTextSetting().isSchedulingRequestsEnabled());
        return contentValues;
    }

    @Override
    public void saveContactData(ContactData contactData, ArrayList<ContentProviderOperation> batch, Context context) {
        // Null contact data is ignored: nothing is queued and nothing is applied.
        if(contactData != null) {
            boolean applyBatch;
            // we sometimes subsume saving contact data into another batch
            if(batch == null) {
                batch = new ArrayList<ContentProviderOperation>();
                applyBatch = true;
            } else {
                applyBatch = false;
            }
            int contactDataId = contactData.getId();

            // 1. Delete all sub resources
            // 2. Delete contact data
            // 3. Insert contact data
            // 4. Insert all sub resources and link sub resources for a contact

            // Delete associated addresses, email addresses, and phone numbers
            addNewDeleteOperation(batch, PCOContentProvider.PeopleContactAddresses.CONTENT_URI, "contact_id=" + contactDataId, null);
            // These deletes target only the rows in the three contact link tables whose contact_id
            // matches. Rows in the Addresses, EmailAddresses and PhoneNumbers URIs are not deleted
            // here.
            addNewDeleteOperation(batch, PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI, "contact_id=" + contactDataId, null);
            addNewDeleteOperation(batch, PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI, "contact_id=" + contactDataId, null);

            // Delete existing contact data
            String where = "id=" + contactDataId;
            // The int id is concatenated into the clause, for example id=42. This delete and the
            // insert after it must both come before the sub-resource inserts in the batch.
            addNewDeleteOperation(batch, PCOContentProvider.ContactData.CONTENT_URI, where, (String[]) null);

            // Insert new contact data
            ContentValues contentValues = prepareContactDataContentValues(contactData, true);
            // Because this insert follows the delete of the same id, re-saving a contact replaces
            // its row rather than adding a second one, as long as the operations run in list
            // order.
            addNewInsertOperation(batch, PCOContentProvider.ContactData.CONTENT_URI, contentValues);

            // If addresses exist, insert them and link to contact data
            if (contactData.getAddresses() != null && contactData.getAddresses().size() > 0) {
                for(Address address : contactData.getAddresses()) {
                    contentValues = prepareAddressContentValues(address, true);
                    addNewInsertOperation(batch, PCOContentProvider.Addresses.CONTENT_URI, contentValues);
                    // Each sub-resource insert is followed by its link insert, using the
                    // sub-resource's own id. For contact 7 with addresses 3 and 5, the order is
                    // address 3, link 7-3, address 5, link 7-5.
                    addLinkAddressToContactOperation(batch, contactDataId, address.getId());
                }
            }
            // If email addresses exist, insert them and link to contact data
            if (contactData.getEmailAddresses() != null && contactData.getEmailAddresses().size() > 0) {
                for(EmailAddress emailAddress : contactData.getEmailAddresses()) {
                    contentValues = prepareEmailAddressContentValues(emailAddress, true);
                    addNewInsertOperation(batch, PCOContentProvider.EmailAddresses.CONTENT_URI, contentValues);
                    addLinkEmailAddressToContactOperation(batch, contactDataId, emailAddress.getId());
                }
            }
            // If phone numbers exist, insert them and link to contact data
            if (contactData.getPhoneNumbers() != null && contactData.getPhoneNumbers().size() > 0) {
                for(PhoneNumber phoneNumber : contactData.getPhoneNumbers()) {
                    contentValues = preparePhoneNumberContentValues(phoneNumber, true);
                    addNewInsertOperation(batch, PCOContentProvider.PhoneNumbers.CONTENT_URI, contentValues);
                    addLinkPhoneNumberToContactOperation(batch, contactDataId, phoneNumber.getId());
                }
            }
            // Only a batch created by this call is applied here; errors are logged and swallowed.
            if(applyBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving contact data", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving contact data", e);
                }
            }
        }
    }

    @Override
    public void saveCarriers(List<Carrier> carriers, Context context) {
        // Null or empty carrier lists do nothing. There is no soft-delete step, so carriers
        // missing from the list stay stored.
        if(carriers != null && carriers.size() > 0) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            for(Carrier carrier : carriers) {
                ContentValues contentValues = prepareCarrierContentValues(carrier, true);
                // Each carrier is written as an update matched on key, with the
                // insert_if_needed_key flag added to its values.
                contentValues.put("carriers.insert_if_needed_key", true);
                String where = "key=?";
                String[] whereArgs = new String[]{carrier.getKey()};
                addNewUpdateOperation(batch, PCOContentProvider.Carriers.CONTENT_URI, where, whereArgs, contentValues);
            }
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving carriers", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving carriers", e);
            }
        }
    }
}
