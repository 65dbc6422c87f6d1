/*
 * Forwards a session event payload string, taken from the intent, to the server through
 * OrganizationApi on the background work queue.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.utils.JobIdManager;

public class SessionsIntentService extends JobIntentService {

    private String TAG = getClass().getSimpleName();

    /**
     * With this false, the server response is never logged; set it to true to log each response
     * under TAG.
     */
    private boolean DEBUG_LOGGING = false;

    private OrganizationApi organizationApi = ApiFactory.getInstance().createOrganizationApi();

    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, SessionsIntentService.class, JobIdManager.getJobId(1, 1), intent);
    }

     @Override
    protected void onHandleWork(Intent intent) {
        if ("SEND_PUSHER_SESSION_EVENT".equals(intent.getAction())) {
            sendPusherSessionEvent(intent);
        }
    }


    private void sendPusherSessionEvent(Intent intent) {
        String payload = intent.getStringExtra("payload");
        // A missing payload skips the call, and the response is used only for the optional debug
        // log.
        if (payload != null) {
            ApiResponseWrapper response = organizationApi.sendPusherSessionEvent(payload, this);
            if (DEBUG_LOGGING) Log.d(TAG, "response=" + response);
        }
    }
}
