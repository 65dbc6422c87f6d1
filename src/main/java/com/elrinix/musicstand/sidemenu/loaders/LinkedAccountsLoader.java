/*
 * Loads the linked accounts on a background thread and marks the one in the current organization
 * as active. The base class hands in a single content observer, and this loader registers it on
 * both the linked-accounts and the organizations URIs. A change in either table can therefore
 * trigger a reload.
 */
package com.elrinix.musicstand.sidemenu.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

public class LinkedAccountsLoader extends AsyncTaskLoaderBase<List<LinkedAccount>> {

    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public LinkedAccountsLoader(Context context,
                                LinkedAccountsDataHelper linkedAccountsDataHelper,
                                OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Both registrations use the same observer with notifyForDescendants set to true, so
        // changes to child URIs under either table also notify it.
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                true, contentObserver
        );
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Organizations.CONTENT_URI,
                true, contentObserver
        );
    }

    @Override
    protected void releaseResources(List<LinkedAccount> linkedAccounts) {

    }

    @Override
    public List<LinkedAccount> loadInBackground() {
        List<LinkedAccount> linkedAccounts = linkedAccountsDataHelper.getLinkedAccounts(getContext());
        // A null list from the helper is returned unchanged, and the current organization is not
        // looked up.
        if (linkedAccounts != null) {
            int currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(getContext());
            for (LinkedAccount linkedAccount : linkedAccounts) {
                // Only the first account whose organization id matches is marked, because the
                // break stops the scan. The other accounts keep whatever active flag the helper
                // gave them.
                if (linkedAccount.getOrganizationId() == currentOrganizationId) {
                    linkedAccount.setActive(true);
                    break;
                }
            }
        }
        return linkedAccounts;
    }
}
