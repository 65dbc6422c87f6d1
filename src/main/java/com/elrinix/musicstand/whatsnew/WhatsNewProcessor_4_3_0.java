/*
 * Builds the address of the what's-new page for version 4.3.0 and decides whether that page is
 * shown. Both decisions start from the current person's maximum permission string.
 * generateWhatsNewUrl turns that string into a raw level through PermissionHelper. It sends the
 * level as a query parameter, along with fixed platform, app and version values. It adds one more
 * flag when WhatsNewUtils reports the current page as already viewed. shouldShowWhatsNew shows the
 * page only to people whose maximum permission reaches level 3.
 */
package com.elrinix.musicstand.whatsnew;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.permission.PermissionHelper;

public class WhatsNewProcessor_4_3_0 extends BaseWhatsNewProcessor implements WhatsNewProcessor {

    /**
     * Created once per processor from the factory singleton and shared by both the URL builder and
     * the show check.
     */
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    @Override
    public String generateWhatsNewUrl(Context context) {
        String maxPermissionsStr = peopleDataHelper.getCurrentPersonMaxPermissions(context);
        // The raw level goes out as a decimal string, so a raw level of 3 is sent as mp=3.
        int maxPermissionsInt = PermissionHelper.getPermissionRawLevel(maxPermissionsStr);
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme("https")
                .authority("whats-new.planningcenteronline.com")
                .appendQueryParameter("p", "android")
                .appendQueryParameter("a", "music-stand")
                .appendQueryParameter("v", "4.3.0")
                .appendQueryParameter("mp", Integer.toString(maxPermissionsInt));
        StringBuilder extras = new StringBuilder();
        if (extras.length() > 0) {
            builder.appendQueryParameter("e", extras.toString());
        }
        // The parameter is added only when the page was viewed; otherwise it is left out rather
        // than sent as false.
        if (WhatsNewUtils.getCurrentWhatsNewViewed(context)) {
            builder.appendQueryParameter("da", Boolean.toString(true));
        }
        return builder.build().toString();
    }

    @Override
    public boolean shouldShowWhatsNew(Context context) {
        String maxPermissions = peopleDataHelper.getCurrentPersonMaxPermissions(context);
        // Checks the same permission string that the URL reports, against a fixed threshold of
        // level 3.
        return PermissionHelper.permissionIsAtLeastLevel(maxPermissions, 3);
    }

    @Override
    public String getCurrentWhatsNewVersion() {
        // Keep this value equal to the v parameter that generateWhatsNewUrl sends.
        return "4.3.0";
    }

    @Override
    public void processAction(Context context, String action) {

    }

    @Override
    public void processSkip(Context context) {

    }

    @Override
    public void processStateChange(Context context, String state) {

    }
}
