/*
 * Turns raw response strings into people models and builds the body of a last-login update
 * request. Each parse method passes the string and one constructor-supplied item parser to the
 * base class's single- or multiple-item routine. It then casts the result to the expected model
 * type, and a mismatch throws an uncaught ClassCastException. The request builder assembles a
 * small Gson tree and returns its text. If anything throws, it logs the error and returns null.
 */
package com.elrinix.pco.parsing.people;

import android.util.Log;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutDate;
import com.elrinix.pco.models.people.BlockoutDates;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.MessageHtml;
import com.elrinix.pco.models.people.MessageHtmls;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmail;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.models.people.PersonPhoneNumber;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

public class GsonPeopleApiParser extends BaseGsonApiParser implements PeopleParser {

    /**
     * Fixed log tag, so a subclass would log under this same name.
     */
    private static final String TAG = "GsonPeopleApiParser";

    /**
     * Each field holds the item parser for one model type. scheduleDataParser backs both the
     * single and the list schedule methods.
     */
    private ApiParser<Schedule, Schedules> scheduleDataParser;
    private ApiParser<TextSetting, TextSettings> textSettingDataParser;
    private ApiParser<Message, Messages> messageDataParser;
    private ApiParser<Carrier, Carriers> carrierDataParser;
    private ApiParser<Person, People> personDataParser;
    private ApiParser<Address, Addresses> addressDataParser;
    private ApiParser<EmailAddress, EmailAddresses> emailAddressDataParser;
    private ApiParser<PhoneNumber, PhoneNumbers> phoneNumberDataParser;
    private ApiParser<AvailableSignup, AvailableSignups> availableSignupsDataParser;
    private ApiParser<Blockout, Blockouts> blockoutsDataParser;
    private ApiParser<PersonEmail, PersonEmails> personEmailsDataParser;
    private ApiParser<EmailTemplate, EmailTemplates> emailTemplatesDataParser;
    private ApiParser<BlockoutDate, BlockoutDates> blockoutDatesDataParser;
    private ApiParser<PersonPhoneNumber, PersonPhoneNumbers> personPhoneNumbersDataParser;
    private ApiParser<MessageHtml, MessageHtmls> messageHtmlsDataParser;

    /**
     * Parameter order differs from field order, with the person parser first here, so callers must
     * follow this signature. Each parser is stored as given with no null check.
     */
    public GsonPeopleApiParser(ApiParser<Person, People> personDataParser,
                               ApiParser<Schedule, Schedules> scheduleDataParser,
                               ApiParser<TextSetting, TextSettings> textSettingDataParser,
                               ApiParser<Message, Messages> messageDataParser,
                               ApiParser<Carrier, Carriers> carrierDataParser,
                               ApiParser<Address, Addresses> addressDataParser,
                               ApiParser<EmailAddress, EmailAddresses> emailAddressDataParser,
                               ApiParser<PhoneNumber, PhoneNumbers> phoneNumberDataParser,
                               ApiParser<AvailableSignup, AvailableSignups> availableSignupsDataParser,
                               ApiParser<Blockout, Blockouts> blockoutsDataParser,
                               ApiParser<PersonEmail, PersonEmails> personEmailsDataParser,
                               ApiParser<EmailTemplate, EmailTemplates> emailTemplatesDataParser,
                               ApiParser<BlockoutDate, BlockoutDates> blockoutDatesDataParser,
                               ApiParser<PersonPhoneNumber, PersonPhoneNumbers> personPhoneNumbersDataParser,
                               ApiParser<MessageHtml, MessageHtmls> messageHtmlsDataParser) {
        this.personDataParser = personDataParser;
        this.scheduleDataParser = scheduleDataParser;
        this.textSettingDataParser = textSettingDataParser;
        this.messageDataParser = messageDataParser;
        this.carrierDataParser = carrierDataParser;
        this.addressDataParser = addressDataParser;
        this.emailAddressDataParser = emailAddressDataParser;
        this.phoneNumberDataParser = phoneNumberDataParser;
        this.availableSignupsDataParser = availableSignupsDataParser;
        this.blockoutsDataParser = blockoutsDataParser;
        this.personEmailsDataParser = personEmailsDataParser;
        this.emailTemplatesDataParser = emailTemplatesDataParser;
        this.blockoutDatesDataParser = blockoutDatesDataParser;
        this.personPhoneNumbersDataParser = personPhoneNumbersDataParser;
        this.messageHtmlsDataParser = messageHtmlsDataParser;
    }

    @Override
    public String createLastLoginUpdateRequest(String appName) {
        // The try guards the whole build, and on failure the exception is logged with its stack
        // trace and null is returned.
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            // Gson stores a null appName as JSON null, so the key is not omitted.
            attributes.addProperty("app_name", appName);
            // Attaching data before it is filled still works because JsonObject holds references.
            // appName "x" yields {"data":{"attributes":{"app_name":"x"}}}.
            root.add("data", data);
            data.add("attributes", attributes);

            return root.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error creating request update last login: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public AvailableSignups parseAvailableSignups(String rawData) {
        // List routine, with the result cast to the AvailableSignups collection.
        return (AvailableSignups)parseJsonForMultipleItems(rawData, availableSignupsDataParser);
    }

    @Override
    public Carriers parseCarriersData(String rawData) {
        // Carriers always come back as a collection.
        return (Carriers)parseJsonForMultipleItems(rawData, carrierDataParser);
    }

    @Override
    public Messages parseMessagesData(String rawData) {
        return (Messages)parseJsonForMultipleItems(rawData, messageDataParser);
    }

    @Override
    public Blockouts parsePersonBlockouts(String rawData) {
        // Blockouts are read as a list via the multiple-item routine.
        return (Blockouts)parseJsonForMultipleItems(rawData, blockoutsDataParser);
    }

    @Override
    public Person parsePersonData(String rawData) {
        // Single-item routine, so the response is read as exactly one Person.
        return (Person)parseJsonForSingleItem(rawData, personDataParser);
    }

    @Override
    public Schedule parsePersonSchedule(String rawData) {
        // Same parser as parsePersonSchedules, and choosing the single-item routine is what makes
        // this return one Schedule.
        return (Schedule)parseJsonForSingleItem(rawData, scheduleDataParser);
    }

    @Override
    public Schedules parsePersonSchedules(String rawData) {
        return (Schedules)parseJsonForMultipleItems(rawData, scheduleDataParser);
    }

    @Override
    public TextSettings parseTextSettingsData(String rawData) {
        // Text settings come back as a collection via the list routine.
        return (TextSettings)parseJsonForMultipleItems(rawData, textSettingDataParser);
    }


}
