/*
 * Reads and writes service-type rows through the app's content provider, turning cursor rows into
 * ServiceType objects and ServiceType objects back into ContentValues. The read methods query
 * ServiceTypes.CONTENT_URI and pass each row to cursorToServiceType. The save methods share one
 * pattern. If the caller passes a null operations list, the method builds its own list and applies
 * it as one batch at the end. Otherwise it only appends operations, and the caller must apply the
 * batch. addOperations turns a service type, and recursively its children, into update operations
 * selected by organization and id.
 */
package com.elrinix.pco.content.organization;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.loaders.ServiceTypesByParentIdLoader;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderServiceTypesDataHelper extends BaseContentProviderDataHelper implements ServiceTypesDataHelper {

    private static final String TAG = ContentProviderServiceTypesDataHelper.class.getName();

    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    /**
     * Used only by savePlanServiceType, which hands it the same operations list so a type's
     * regular service times go into the same batch as the type itself.
     */
    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public ContentProviderServiceTypesDataHelper(PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper,
                                                 PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper,
                                                 AttachmentsDataHelper attachmentsDataHelper,
                                                 RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        this.planNoteCategoriesDataHelper = planNoteCategoriesDataHelper;
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    @Override
    public Loader<List<ServiceType>> createServiceTypesByParentIdDataLoader(int orgId, int parentId, Context applicationContext) {
        // Builds a new loader on every call, handing it both ids and this helper.
        return new ServiceTypesByParentIdLoader(applicationContext, orgId, parentId, this);
    }

    /**
     * Reads the cursor's current row without moving it. getColumnIndexOrThrow throws
     * IllegalArgumentException if the query's projection lacks any of these columns, so callers
     * must query with the full projection. Only these scalar columns are copied: child service
     * types and regular service times are left unset.
     */
    public ServiceType cursorToServiceType(Cursor c) {
        ServiceType s = new ServiceType();
        s.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        s.setOrganizationId(c.getInt(c.getColumnIndexOrThrow("organization_id")));
        s.setName(c.getString(c.getColumnIndexOrThrow("name")));
        s.setParentId(c.getInt(c.getColumnIndexOrThrow("parent_id")));
        s.setType(c.getString(c.getColumnIndexOrThrow("type")));
        s.setContainer(c.getString(c.getColumnIndexOrThrow("container")));
        s.setContainerId(c.getInt(c.getColumnIndexOrThrow("container_id")));
        s.setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
        // Only an int of exactly 1 maps to true, so 0, 2 or any other value gives false.
        s.setAttachmentTypesEnabled(c.getInt(c.getColumnIndexOrThrow("attachment_types_enabled")) == 1 ? true : false);
        s.setPermissions(c.getString(c.getColumnIndexOrThrow("permissions")));
        s.setFrequency(c.getString(c.getColumnIndexOrThrow("frequency")));
        return s;
    }

    @Override
    public ServiceType getServiceType(int id, Context applicationContext) {
        ServiceType serviceType = null;
        // Matches the id only among rows not marked deleted. If none match, serviceType stays null
        // and null is returned.
        Cursor c = applicationContext.getContentResolver().query(PCOContentProvider.ServiceTypes.CONTENT_URI, PCOContentProvider.ServiceTypes.PROJECTION_ALL, "id=? AND deleted_ind='N'", new String[]{Integer.toString(id)},
                null);
        // Only the first matching row is converted, even if several rows share the id.
        if(safeMoveToFirst(c)) {
            serviceType = cursorToServiceType(c);
        }
        // The cursor is closed on both the found and not-found paths before returning.
        safeClose(c);
        return serviceType;
    }

    @Override
    public int getServiceTypeCount(int id, Context applicationContext) {
        int count=0;
        // This selection has no deleted_ind filter, so a row saved with deleted_ind 'Y' still
        // counts. For example, a soft-deleted id gives 1 here while getServiceType returns null
        // for it. The count is read by column index 0.
        Cursor c = applicationContext.getContentResolver().query(PCOContentProvider.ServiceTypes.CONTENT_URI,
                new String[]{"count(*) AS count"}, "id=?",
                new String[]{Integer.toString(id)}, null);
        if(safeMoveToFirst(c)) {
            count = c.getInt(0);
        }
        safeClose(c);
        return count;
    }

    @Override
    public List<ServiceType> getServiceTypesByParentId(int organizationId, int parentId, Context applicationContext) {
        List<ServiceType> results = new ArrayList<>();
        // Sorted by type, then sequence, then lower-cased name. For example, two rows with the
        // same type and sequence named 'beta' and 'Alpha' come back as Alpha, then beta.
        Cursor c = applicationContext.getContentResolver().query(PCOContentProvider.ServiceTypes.CONTENT_URI,
                PCOContentProvider.ServiceTypes.PROJECTION_ALL,
                "organization_id=? AND parent_id=? AND deleted_ind='N'",
                new String[]{Integer.toString(organizationId), Integer.toString(parentId)},
                "type ASC, sequence ASC, LOWER(name)");
        if(safeMoveToFirst(c)) {
            // Walks from the first row until past the last, converting each one. An empty result
            // returns an empty list, never null.
            while(!c.isAfterLast()) {
                ServiceType serviceType = cursorToServiceType(c);
                results.add(serviceType);
                c.moveToNext();
            }
        }

        safeClose(c);
        return results;
    }

    @Override
    public void savePersonSchedulePlanServiceType(ServiceType serviceType, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext) {
        // A null service type is ignored entirely, so nothing is queued and no batch is applied,
        // even when operations is null.
        if(serviceType != null) {
            boolean applyOps = false;
            // A null list means this call owns the batch: it creates the list, fills it and
            // applies it below.
            if(operations == null) {
                operations = new ArrayList<>();
                applyOps = true;
            }

            // The top-level row gets only its ids, name and deleted_ind 'N', so its other columns
            // keep their stored values. Any children still get full values, because addOperations
            // builds their values with prepareContentValues.
            ContentValues values = preparePersonSchedulePlanServiceTypeContentValues(serviceType, orgId, true);
            addOperations(serviceType, orgId, operations, values);

            if (applyOps) {
                // Both failure types are only logged. The caller gets no exception or result, and
                // the operations are not retried.
                try {
                    applicableContext.getContentResolver()
                            .applyBatch(PCOContentProvider.AUTHORITY, operations);

                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                }
            }
        }
    }


    @Override
    public void savePlanServiceType(ServiceType serviceType, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext) {
        if(serviceType != null) {
            boolean applyOps = false;
            if(operations == null) {
                operations = new ArrayList<>();
                applyOps = true;
            }

            // Unlike the person-schedule save, this writes every column, which also resets
            // deleted_ind to 'N'.
            ContentValues values = prepareContentValues(serviceType, orgId, true);
            addOperations(serviceType, orgId, operations, values);
            // Queued after the service-type updates, using this type's id. When this call owns the
            // batch, both are applied together in one applyBatch.
            regularServiceTimesDataHelper.saveRegularServiceTimes(serviceType.getRegularServiceTimes(), serviceType.getId(), operations, applicableContext);

            if (applyOps) {
                try {
                    applicableContext.getContentResolver()
                            .applyBatch(PCOContentProvider.AUTHORITY, operations);

                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                }
            }
        }
    }


    @Override
    public void saveServiceTypeSkeleton(int serviceTypeId, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext) {
        boolean applyOps = false;
        // The same ownership rule as the other saves: only a null list makes this call apply the
        // batch.
        if(operations == null) {
            operations = new ArrayList<>();
            applyOps = true;
        }

        // Only the id is set, because addOperations reads it to build the selection. The values
        // written come from prepareServiceTypeSkeletonContentValues.
        ServiceType skeleton = new ServiceType();
        skeleton.setId(serviceTypeId);
        ContentValues values = prepareServiceTypeSkeletonContentValues(serviceTypeId, orgId);
        addOperations(skeleton, orgId, operations, values);

        if(applyOps) {
            try {
                applicableContext.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);

            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan service type", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan service type", e);
            }
        }
    }

    @Override
    public void saveServiceTypes(List<ServiceType> serviceTypes, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext) {
        boolean applyOps = false;
        // Checked before serviceTypes. With both lists null, an empty batch is still applied.
        if(operations == null) {
            operations = new ArrayList<>();
            applyOps = true;
        }
        if(serviceTypes != null) {
            // Mark all service types of this organization as 'deleted' before saving the given ones
            String selection = "organization_id=? AND deleted_ind='N'";
            String[] selectionArgs = new String[] {Integer.toString(orgId)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // Queued first, so the per-type updates after it can set deleted_ind back to 'N'. For
            // example, if org 7 stores types 1, 2 and 3 and the list holds 1 and 3, type 2 ends
            // with 'Y'. A non-null empty list therefore marks every type of the org deleted.
            addNewUpdateOperation(operations, PCOContentProvider.ServiceTypes.CONTENT_URI, selection, selectionArgs, values);

            // Each type's children are also queued and set back to 'N' through addOperations'
            // recursion.
            for(ServiceType serviceType : serviceTypes) {
                ContentValues serviceTypeValues = prepareContentValues(serviceType, orgId, true);
                addOperations(serviceType, orgId, operations, serviceTypeValues);
            }
        }

        if(applyOps) {
            try {
                applicableContext.getContentResolver()
                        .applyBatch(PCOContentProvider.AUTHORITY, operations);

            } catch (RemoteException e) {
                Log.e(TAG, "Error saving service types", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving service types", e);
            }
        }
    }

    /**
     * Queues one update for this type, then recurses depth-first into its children, so each
     * parent's operation comes before its descendants'. The values map passed in is modified by
     * the added key. Children always get full values from prepareContentValues with the same
     * orgId, whatever values their parent was given.
     */
    private void addOperations(ServiceType serviceType, int orgId, List<ContentProviderOperation> operations, ContentValues serviceTypeValues) {
        String key = "service_types.insert_if_needed_key";
        // Every update queued here carries this extra key, set to true, alongside the column
        // values. It is not one of the columns that cursorToServiceType reads.
        serviceTypeValues.put(key, true);
        // The argument order must match the placeholders in the selection: organization first,
        // then id.
        String[] serviceTypeSelectionArgs = {Integer.toString(orgId), Integer.toString(serviceType.getId())};
        String selection = "organization_id=? AND id=?";

        addNewUpdateOperation(operations, PCOContentProvider.ServiceTypes.CONTENT_URI, selection, serviceTypeSelectionArgs, serviceTypeValues);

        List<ServiceType> childServiceTypes = serviceType.getServiceTypes();
        // A null or empty child list ends the recursion at this type.
        if(childServiceTypes != null && childServiceTypes.size() != 0) {
            for(ServiceType childServiceType : childServiceTypes) {
                addOperations(childServiceType, orgId, operations,
                        prepareContentValues(childServiceType, orgId, true));
            }
        }
    }

    /**
     * Every caller here passes includeIdentifiers as true. Every row written through this method
     * gets deleted_ind 'N', which is what undoes the soft delete queued in saveServiceTypes.
     */
    private ContentValues prepareContentValues(ServiceType serviceType, int orgId, boolean includeIdentifiers) {
        ContentValues values = new ContentValues();
        if(includeIdentifiers) {
            values.put("organization_id", orgId);
            values.put("id", serviceType.getId());
        }

        values.put("name", serviceType.getName());
        values.put("parent_id", serviceType.getParentId());
        values.put("type", serviceType.getType());
        values.put("container", serviceType.getContainer());
        values.put("container_id", serviceType.getContainerId());
        values.put("sequence", serviceType.getSequence());
        // Stored as a Boolean, and cursorToServiceType reads it back as true only when the column
        // holds 1.
        values.put("attachment_types_enabled", serviceType.isAttachmentTypesEnabled());
        values.put("permissions", serviceType.getPermissions());
        values.put("frequency", serviceType.getFrequency());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * A narrow set of columns used only for the person-schedule save: the identifiers, the name
     * and deleted_ind 'N'.
     */
    private ContentValues preparePersonSchedulePlanServiceTypeContentValues(ServiceType serviceType, int orgId, boolean includeIdentifiers) {
        ContentValues values = new ContentValues();
        if(includeIdentifiers) {
            values.put("organization_id", orgId);
            values.put("id", serviceType.getId());
        }

        values.put("name", serviceType.getName());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Holds only the two identifying columns, so the update changes no other column of a stored
     * row.
     */
    private ContentValues prepareServiceTypeSkeletonContentValues(int serviceTypeId, int orgId) {
        ContentValues values = new ContentValues();
        values.put("organization_id", orgId);
        values.put("id", serviceTypeId);
        return values;
    }
}
