package com.elrinix.pco.permission;

/**
 * Helper class to dissect permissions
 */
public class PermissionHelper {

    /**
     *
     * ALLOWED LEVELS
     *
     * Administrator > Editor > Scheduler > Viewer > Scheduled Viewer > Disabled
     *
     */

    // NOTE: maps to:
    // return 0 - uninitialized / undefined
    // return 1 - Disabled
    // return 2 - Unused
    // return 3 - Scheduled Viewer
    // return 4 - Viewer
    // return 5 - Scheduler
    // return 6 - Editor
    // return 7 - Administrator

    public static int getPermissionLevel(String permissionString) {
        // start unset/undefined
        int storedPermissionLevel = 0;
        // override based on what was stored
        if (permissionString != null) {
            // Matching is case-sensitive; unknown or null strings stay 0. Level 2 is never
            // returned.
            if (permissionString.equals("Disabled")) {
                storedPermissionLevel = 1;
            } else if (permissionString.equals("Scheduled Viewer")) {
                storedPermissionLevel = 3;
            } else if (permissionString.equals("Viewer")) {
                storedPermissionLevel = 4;
            } else if (permissionString.equals("Scheduler")) {
                storedPermissionLevel = 5;
            } else if (permissionString.equals("Editor")) {
                storedPermissionLevel = 6;
            } else if (permissionString.equals("Administrator")) {
                storedPermissionLevel = 7;
            }
        }
        return storedPermissionLevel;
    }

    /**
     * This scale differs from getPermissionLevel: Administrator is 5 here but 7 there, and
     * "Disabled" falls to 0, the same as unknown. Don't compare values across the two scales.
     */
    public static int getPermissionRawLevel(String permissionString) {
        // start unset/undefined
        int permissionLevel = 0;
        // override based on what was stored
        if ("Administrator".equals(permissionString)) {
            permissionLevel = 5;
        } else if ("Editor".equals(permissionString)) {
            permissionLevel = 4;
        } else if ("Scheduler".equals(permissionString)) {
            permissionLevel = 3;
        } else if ("Viewer".equals(permissionString)) {
            permissionLevel = 2;
        } else if ("Scheduled Viewer".equals(permissionString)) {
            permissionLevel = 1;
        }
        return permissionLevel;
    }

    /**
     * Level uses the getPermissionLevel scale. For example, "Scheduler" (5) against 4 is true;
     * null or unknown (0) passes only for level 0 or below.
     */
    public static boolean permissionIsAtLeastLevel(String permissionString, int level) {
        int storedPermissionLevel = getPermissionLevel(permissionString);
        return (storedPermissionLevel >= level);
    }
}
