/*
 * Starts live-update data synchronization for one organization as queued background work.
 * enqueueWork puts the intent on a JobIntentService queue, and onHandleWork filters it by action.
 * startDataSynchronization then reads the organization id and loads the organization through the
 * data helper created in the constructor. It starts the WebSocket synchronization service with
 * that organization's id, legacy id and secret as extras.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.datasynchronization.WebSocketSecureLiveUpdatesSynchronizationService;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.utils.JobIdManager;

public class OrganizationApiProcessorService extends JobIntentService {

    private OrganizationDataHelper organizationDataHelper;

    public OrganizationApiProcessorService() {
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    }

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, OrganizationApiProcessorService.class,
                JobIdManager.getJobId(10, 1),
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if ("ACTION_START_DATA_SYNCHRONIZATION".equals(intent.getAction())) {
            startDataSynchronization(intent);
        }
    }

    private void startDataSynchronization(Intent intent) {
        // -1 is the default for a missing extra, so an intent without an organization id does
        // nothing.
        int organizationId = intent.getIntExtra("organization_id", -1);
        if (organizationId != -1) {
            Organization currentOrganization = organizationDataHelper.getOrganization(organizationId, this);
            // If no stored organization matches the id, no synchronization service is started.
            if (currentOrganization != null) {
                startService(new Intent(this, WebSocketSecureLiveUpdatesSynchronizationService.class)
                        .setAction("ACTION_ACTION_START_DATA_SYNCHRONIZATION")
                        .putExtra("organization_id", currentOrganization.getId())
                        .putExtra("organization_legacy_id", currentOrganization.getLegacyId())
                        .putExtra("organization_secret", currentOrganization.getSecret()));
            }
        }
    }
}
