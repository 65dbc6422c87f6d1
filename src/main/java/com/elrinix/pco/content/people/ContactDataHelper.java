/*
 * Declares storage for carriers and contact data. saveContactData takes a list of provider
 * operations so callers can fold its writes into their own batch.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.ContactData;

import java.util.ArrayList;
import java.util.List;

public interface ContactDataHelper {

    void saveCarriers(List<Carrier> carriers, Context context);

    void saveContactData(ContactData contactData, ArrayList<ContentProviderOperation> batch, Context context);

}
