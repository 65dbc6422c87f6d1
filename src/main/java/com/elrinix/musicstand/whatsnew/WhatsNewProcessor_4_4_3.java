/*
 * Handles what's-new for version 4.4.3. It builds the page URL from the current person's maximum
 * permission level and the stored viewed flag, and shows the page only when that permission is at
 * least raw level 3. Skip, action and state-change callbacks from the page are accepted and
 * ignored.
 */
package com.elrinix.musicstand.whatsnew;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.permission.PermissionHelper;

public class WhatsNewProcessor_4_4_3 extends BaseWhatsNewProcessor implements WhatsNewProcessor {


    /**
     * Created once per processor instance; both URL building and the show check read the current
     * person's permissions through it.
     */
    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    @Override
    public String generateWhatsNewUrl(Context context) {
        String currentPCOPersonMaxPermissions = peopleDataHelper.getCurrentPersonMaxPermissions(context);
        // The raw level is sent as the decimal string in the mp query parameter.
        int maxPermissionsRawLevel = PermissionHelper.getPermissionRawLevel(currentPCOPersonMaxPermissions);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("whats-new.app.example")
                .appendQueryParameter("p", "android")
                .appendQueryParameter("a", "music-stand")
                .appendQueryParameter("v", getCurrentWhatsNewVersion())
                .appendQueryParameter("mp", Integer.toString(maxPermissionsRawLevel));
        StringBuilder eligibilitySB = new StringBuilder();
        if (eligibilitySB.length() > 0) {
            uriBuilder.appendQueryParameter("e", eligibilitySB.toString());
        }
        // da=true is appended only after WhatsNewUtils has stored the viewed flag for 4.4.3;
        // parameters appear in the order p, a, v, mp, then da.
        if (WhatsNewUtils.getCurrentWhatsNewViewed(context)) {
            uriBuilder.appendQueryParameter("da", Boolean.toString(true));
        }
        return uriBuilder.build().toString();
    }

    @Override
    public boolean shouldShowWhatsNew(Context context) {
        // The comparison against 3 is done by PermissionHelper on the permission string, so how
        // names map to levels is defined there.
        return PermissionHelper.permissionIsAtLeastLevel(peopleDataHelper.getCurrentPersonMaxPermissions(context),
                3);
    }

    @Override
    public String getCurrentWhatsNewVersion() {
        return "4.4.3";
    }

    @Override
    public void processAction(Context context, String whatsNewActionProcessorKey) {
        // NO-OP
    }

    @Override
    public void processSkip(Context context) {
        // NO-OP
    }

    @Override
    public void processStateChange(Context context, String whatsNewStateChangeProcessorKey) {
        // NO-OP
    }
}
