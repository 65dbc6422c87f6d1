/*
 * Contract for reading and saving service types within an organization. Reads return one type by
 * id, the row count for an id, or the children of a parent, either directly or through a Loader.
 * Every save method takes an operations list. ContentProviderServiceTypesDataHelper applies a
 * batch itself only when that list is null and otherwise leaves applying it to the caller.
 */
package com.elrinix.pco.content.organization;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

public interface ServiceTypesDataHelper {

    Loader<List<ServiceType>> createServiceTypesByParentIdDataLoader(int orgId, int parentId, Context applicationContext);

    ServiceType getServiceType(int id, Context applicationContext);

    int getServiceTypeCount(int id, Context applicationContext);

    List<ServiceType> getServiceTypesByParentId(int organizationId, int parentId, Context applicationContext);

    void savePersonSchedulePlanServiceType(ServiceType serviceType, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext);

    void savePlanServiceType(ServiceType serviceType, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext);

    void saveServiceTypeSkeleton(int conflictedServiceTypeId, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext);

    void saveServiceTypes(List<ServiceType> serviceTypes, int orgId, ArrayList<ContentProviderOperation> operations, Context applicableContext);
}
