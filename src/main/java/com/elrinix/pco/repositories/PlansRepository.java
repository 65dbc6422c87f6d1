/*
 * Declares the plan operations a repository offers. Every method returns void and takes a Context,
 * so any data must reach callers by some means other than a return value. Most of them take a
 * mustDownload flag that forces a fetch.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import java.util.ArrayList;

public interface PlansRepository {
    void getPlans(final boolean mustDownload, final int serviceTypeId, final Context context);
    void getPlan(final boolean mustDownload, final int organizationId, final int serviceTypeId,
                 final int planId, final Context context);
    void getPlanAttachmentInfo(final boolean mustDownload, final int organizationId,
                               final int planId, final int attachmentId, final Context context);
    /**
     * Unlike the fetch methods, it takes no mustDownload flag, and it takes the item ids as an
     * ArrayList of Integer.
     */
    void updatePlanItemOrder(final int serviceTypeId, final int planId, final ArrayList<Integer> items, final Context context);
}
