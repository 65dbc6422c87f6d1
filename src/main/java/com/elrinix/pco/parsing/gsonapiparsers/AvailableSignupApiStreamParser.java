/*
 * Parses available-signup resources. It reads three attributes and turns the organization, person
 * and service_type relationships into plain id fields on the model. The constructor registers each
 * related parser with the base class, which later reads each relationship's data with that parser
 * and passes the resulting model to processRelationship. All three relationships are registered as
 * single objects, not arrays. Included items of these types are also parsed, but the base
 * processIncludedDataItem is left as a no-op here, so they are not attached to anything.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AvailableSignupApiStreamParser extends BaseApiStreamParser<AvailableSignup, AvailableSignups> {


    public AvailableSignupApiStreamParser(ApiParser<Organization, Organizations> organizationParser,
                                          ApiParser<Person, People> personParser,
                                          ApiParser<ServiceType, ServiceTypes> serviceTypesParser) {
        super(AvailableSignup.class, AvailableSignups.class);
        addRelatedDataParsingInfo("Organization", "organization", false, organizationParser);
        addRelatedDataParsingInfo("Person", "person", false, personParser);
        addRelatedDataParsingInfo("ServiceType", "service_type", false, serviceTypesParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relatedDataModel, AvailableSignup model) {
        // The casts depend on the constructor's registration: each relationship name is paired
        // with the parser that creates that model type, so the name fixes the class.
        if ("organization".equals(relationshipName)) {
            model.setOrganizationId(((Organization) relatedDataModel).getId());
        } else if ("person".equals(relationshipName)) {
            model.setPersonId(((Person) relatedDataModel).getId());
        } else if ("service_type".equals(relationshipName)) {
            model.setServiceTypeId(((ServiceType) relatedDataModel).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, AvailableSignup model) throws IOException {
        // Names are matched case-sensitively. An unmatched name goes to skipValue so the reader
        // moves past its value.
        if (name.equals("organization_name")) {
            model.setOrganizationName(readString(reader));
        } else if (name.equals("service_type_name")) {
            model.setServiceTypeName(readString(reader));
        } else if (name.equals("signups_available")) {
            model.setSignupsAvailable(readBoolean(reader));
        } else {
            skipValue(reader, name);
        }
    }
}
