/*
 * Parses a person resource into a Person, including contact data, apps and who created or updated
 * it, and writes a person's name and dates back out as JSON. List relationships add entries to the
 * person's contact and app lists by id. Included resources then fill those entries with full data
 * by matching ids. The single created_by and updated_by relationships keep only person ids, and
 * plain attributes are read field by field.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;
import com.elrinix.pco.models.people.App;
import com.elrinix.pco.models.people.Apps;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PersonApiStreamParser extends BaseApiStreamParser<Person, People> {

    /**
     * One parser is given per related type. personParser backs both created_by and updated_by, so
     * both arrive as Person items. The flag is true for the four list relationships handled in
     * processRelationships and false for the two handled in processRelationship.
     */
    public PersonApiStreamParser(ApiParser<Address, Addresses> addressParser,
                                 ApiParser<EmailAddress, EmailAddresses> emailParser,
                                 ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser,
                                 ApiParser<Person, People> personParser,
                                 ApiParser<App, Apps> appParser) {
        super(Person.class, People.class);
        addRelatedDataParsingInfo("Address", "addresses", true, addressParser);
        addRelatedDataParsingInfo("Email", "emails", true, emailParser);
        addRelatedDataParsingInfo("PhoneNumber", "phone_numbers", true, phoneNumberParser);
        addRelatedDataParsingInfo("Person", "created_by", false, personParser);
        addRelatedDataParsingInfo("Person", "updated_by", false, personParser);
        addRelatedDataParsingInfo("App", "app", true, appParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject obj, Person modelEntity) {
        JsonObject attrsObj = obj.getAsJsonObject("attributes");
        attrsObj.addProperty("first_name", modelEntity.getFirstName());
        attrsObj.addProperty("last_name", modelEntity.getLastName());
        if (modelEntity.getBirthdate() != null) {
            attrsObj.addProperty("birthdate", modelEntity.getBirthdate());
        }
        if (modelEntity.getAnniversary() != null) {
            attrsObj.addProperty("anniversary", modelEntity.getAnniversary());
        }
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, Person modelEntity) {
        if (dataItem instanceof Address) {
            for (Address address : modelEntity.getContactData().getAddresses()) {
                // There is no break after a match, so every entry with a matching id gets the
                // data, e.g. an address listed twice is updated twice.
                if (address.idMatches(dataItem)) {
                    address.copyFrom((Address) dataItem);
                }
            }
        } else if (dataItem instanceof EmailAddress) {
            for (EmailAddress address : modelEntity.getContactData().getEmailAddresses()) {
                if (address.idMatches(dataItem)) {
                    address.copyFrom((EmailAddress) dataItem);
                }
            }
        } else if (dataItem instanceof PhoneNumber) {
            for (PhoneNumber phoneNumber : modelEntity.getContactData().getPhoneNumbers()) {
                if (phoneNumber.idMatches(dataItem)) {
                    phoneNumber.copyFrom((PhoneNumber) dataItem);
                }
            }
        } else if (dataItem instanceof App) {
            for (App app : modelEntity.getPersonApps()) {
                if (app.idMatches(dataItem)) {
                    app.copyFrom((App) dataItem);
                }
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, Person modelEntity) {
        if("created_by".equals(relationshipName)) {
            modelEntity.setCreatedById(((Person)dataItem).getId());
        } else if("updated_by".equals(relationshipName)) {
            modelEntity.setUpdatedById(((Person)dataItem).getId());
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer modelContainer, Person modelEntity) {
        if("addresses".equals(relationshipName)) {
            // The unchecked addAll relies on each relationship being parsed by the matching parser
            // registered in the constructor.
            modelEntity.getContactData().getAddresses().addAll(modelContainer.getDataItemList());
        } else if("emails".equals(relationshipName)) {
            modelEntity.getContactData().getEmailAddresses().addAll(modelContainer.getDataItemList());
        } else if("phone_numbers".equals(relationshipName)) {
            modelEntity.getContactData().getPhoneNumbers().addAll(modelContainer.getDataItemList());
        } else if("app".equals(relationshipName)) {
            modelEntity.getPersonApps().addAll(modelContainer.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, Person modelEntity) throws IOException {
        if (attrName.equals("first_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setFirstName(value);
        } else if (attrName.equals("middle_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setMiddleName(value);
        }   else if (attrName.equals("last_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setLastName(value);
        }   else if (attrName.equals("name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setName(value);
        }   else if (attrName.equals("photo_thumbnail_url")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setPhotoThumbnailUrl(value);
        }   else if (attrName.equals("photo_url")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setPhotoUrl(value);
        }   else if (attrName.equals("last_service_type_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setLastServiceTypeId(value);
        }   else if (attrName.equals("organization_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setOrganizationId(value);
        }   else if (attrName.equals("last_scheduled_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setLastScheduledId(value);
        }   else if (attrName.equals("last_scheduled_dates")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setLastScheduledDates(value);
        }   else if (attrName.equals("notes")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setNotes(value);
        }   else if (attrName.equals("created_at")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setCreatedAt(value);
        }   else if (attrName.equals("updated_at")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setUpdatedAt(value);
        }   else if (attrName.equals("facebook_id")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setFacebookId(value);
        }   else if (attrName.equals("logged_in_at")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setLoggedInAt(value);
        }   else if (attrName.equals("permissions")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setPermissions(value);
        }   else if (attrName.equals("max_permissions")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setMaxPermissions(value);
        }   else if (attrName.equals("remote_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setRemoteId(value);
        }   else if (attrName.equals("birthdate")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setBirthdate(value);
        }   else if (attrName.equals("anniversary")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setAnniversary(value);
        }   else if (attrName.equals("connected_person_ids")) {
            // connected_person_ids is stored as one string and is not split into ids.
            String value = BaseStreamParser.readString(r);
            modelEntity.setConnectedPersonIds(value);
        }   else if (attrName.equals("ical_code")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setIcalCode(value);
        }   else if (attrName.equals("status")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setStatus(value);
        }   else if (attrName.equals("legacy_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setLegacyId(value);
        }   else if (attrName.equals("site_administrator")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setSiteAdministrator(value);
        }   else if (attrName.equals("me_tab")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setMeTab(value);
        }   else if (attrName.equals("plans_tab")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setPlansTab(value);
        }   else if (attrName.equals("songs_tab")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setSongsTab(value);
        }   else if (attrName.equals("media_tab")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setMediaTab(value);
        }   else if (attrName.equals("people_tab")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setPeopleTab(value);
        }   else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
