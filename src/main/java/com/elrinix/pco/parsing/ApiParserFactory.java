/*
 * Builds and caches one top-level API parser for each of seven areas: media, organization, people,
 * plan live events, plans, shared attachments and tags, and songs. Each parser is assembled from
 * many smaller stream parsers, one per resource type. Callers reach the single factory through
 * getInstance, whose nested holder class creates it on first access. Each create method takes its
 * own static lock, builds its whole graph of stream parsers on the first call, stores the result
 * in an instance field and returns that same object on every later call. No stream parser object
 * is shared between two graphs, but within one graph a child built once is passed to every parent
 * that needs it, so children are always constructed before the parents whose constructors take
 * them.
 */
package com.elrinix.pco.parsing;

import com.elrinix.pco.parsing.gsonapiparsers.AccessTokenApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AddressApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AppApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ArrangementApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachableApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentActivityApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentAnnotationActivityApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentAnnotationApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentLastPlayedApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AvailableSignupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AvailableSignupsLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.BlockoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.BlockoutDateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CarrierApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CategoryPositionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CommunitySongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ConnectedPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.EmailAddressApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.EmailTemplateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.FilesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ItemAttachmentLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.KeyApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.LayoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MediaScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MediasApiTreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageHtmlApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MinistryTimeSplitTeamsAttributesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.NeededPositionLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.OrganizationApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PeopleEmailsApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonEmailApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonPhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonTeamPositionAssignmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanContributionsUpdatedLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanEmailApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemNoteApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemOrderApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemReorderLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemTimeLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonConflictMetadataApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonStatusLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPositionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTemplateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTimeLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RegularServiceTimesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedAttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedBlockoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedOrganizationApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanPersonCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedServiceTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedSongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedTagGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleAcceptApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleDeclineApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SeriesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ServiceTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SignupSheetApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SignupSheetMetadataApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SkipApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SkippedAttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SongScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagAssignmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TeamLeaderApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TemplateOwnerApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TextSettingApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TimePreferenceOptionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ZoomApiStreamParser;
import com.elrinix.pco.parsing.media.GsonMediaApiParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.organization.GsonOrganizationApiParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.GsonPeopleApiParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.GsonPlanLiveEventsApiParser;
import com.elrinix.pco.parsing.plans.GsonPlansApiParser;
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.parsing.songs.GsonSongsApiParser;
import com.elrinix.pco.parsing.songs.SongsParser;

/**
 * The private constructor and the nested holder leave getInstance as the only way to obtain a
 * factory, so every caller sees the same set of cached parser fields. Nothing is built until a
 * create method is called.
 */
public class ApiParserFactory {

    /**
     * One lock per cached parser, so building a large graph such as the plans parser does not
     * block a concurrent request for a different parser. Two threads asking for the same parser
     * serialize on the same lock, and the second finds the field already set. The locks are static
     * while the fields they guard belong to the instance; with only the holder's instance in use,
     * each lock still guards exactly one field.
     */
    private final static Object sharedParserLock = new Object();
    private final static Object organizationParserLock = new Object();
    private final static Object mediaParserLock = new Object();
    private final static Object songsParserLock = new Object();
    private final static Object peopleParserLock = new Object();
    private final static Object plansParserLock = new Object();
    private final static Object planLiveEventsParserLock = new Object();

    /**
     * Cached results of the create methods. Each stays null until its create method first finishes
     * building, and is never reassigned afterwards because it is only assigned while null. Each
     * field is written only inside its own lock's synchronized block and read there or right after
     * it.
     */
    private SharedParser sharedParser;
    private SongsParser songsParser;
    private OrganizationParser organizationParser;
    private PeopleParser peopleParser;
    private PlansParser plansParser;

    /**
     * Guarded by planLiveEventsParserLock and mediaParserLock respectively, under the same
     * null-until-built rule as the fields above.
     */
    private PlanLiveEventsParser planLiveEventsParser;
    private MediaParser mediaParser;

    // Lazily initialized singleton holder
    private static class Apiv2ParserFactoryHolder {

        /**
         * Created when the JVM initializes this holder class, which happens on the first call to
         * getUniqueInstance and not when ApiParserFactory itself loads. The JVM runs class
         * initialization once and synchronizes it, so concurrent first calls all receive the same
         * object without any explicit lock.
         */
        private static ApiParserFactory uniqueInstance = new ApiParserFactory();

        static ApiParserFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

    /**
     * Every call returns the same factory; the first call triggers its creation through the
     * holder. No parser is built here; each is built on demand by its create method.
     */
    public static final ApiParserFactory getInstance() {
        return Apiv2ParserFactoryHolder.getUniqueInstance();
    }

    /**
     * Returns the media parser, building it on the first call. Its graph chains
     * PlanApiStreamParser and ServiceTypeApiStreamParser into MediaScheduleApiStreamParser, and
     * the final parser receives only that schedule parser plus the medias stream parser. If any
     * constructor throws, mediaParser stays null, the lock is released as the exception leaves the
     * synchronized block, and the next call starts the whole build again.
     */
    public MediaParser createMediaParser() {

        synchronized (mediaParserLock) {

            // The null check sits inside the lock, so a thread that waited on mediaParserLock sees
            // the field set by the thread ahead of it and skips a second build.
            if (mediaParser==null) {
                MediasApiTreamParser mediasApiTreamParser = new MediasApiTreamParser();

                // This one instance is handed to both PlanApiStreamParser and
                // ServiceTypeApiStreamParser below, so the two parents share a single
                // related-service-type child.
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();

                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();

                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();

                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();

                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                // The arguments follow PlanApiStreamParser's constructor order. The same
                // five-argument shape reappears in the people, plans and songs graphs, each time
                // with freshly created children.
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(
                        relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser,
                        attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser
                );

                // Used only inside ServiceTypeApiStreamParser in this graph; unlike the
                // organization graph, the final media parser does not receive it directly.
                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();

                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(
                        regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser
                );

                // Must come after both of its children exist, which is why the plan and service
                // type parsers are built first.
                MediaScheduleApiStreamParser mediaScheduleApiStreamParser = new MediaScheduleApiStreamParser(
                        planApiStreamParser, serviceTypeApiStreamParser
                );

                // Assigned only after every dependency exists. Any exception thrown while building
                // leaves the field null rather than half set.
                mediaParser = new GsonMediaApiParser(mediasApiTreamParser, mediaScheduleApiStreamParser);
            }
        }

        // Read outside the synchronized block. The calling thread either wrote the field itself or
        // saw it non-null inside the block, and the field is never reset, so this returns a
        // non-null parser whenever the build did not throw.
        return mediaParser;
    }

    /**
     * Returns the organization parser, building it on the first call. Several children go both
     * into a parent stream parser and straight to GsonOrganizationApiParser.
     * regularServiceTimesApiStreamParser feeds ServiceTypeApiStreamParser and the final parser,
     * and categoryPositionApiStreamParser feeds PlanPersonCategoryApiStreamParser and the final
     * parser. The top-level parser and the nested parsers therefore use the same instances.
     */
    public OrganizationParser createOrganizationParser() {
        synchronized (organizationParserLock) {

            // Checked under organizationParserLock so concurrent first calls build the graph only
            // once.
            if (organizationParser == null) {

                OrganizationApiStreamParser organizationApiStreamParser = new OrganizationApiStreamParser();

                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();

                // Holds a RelatedServiceTypeApiStreamParser. The ServiceTypeApiStreamParser built
                // from it is organizationServiceTypeApiStreamParser below. This instance is also
                // passed to PlanPersonCategoryApiStreamParser.
                RelatedServiceTypeApiStreamParser serviceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();

                ServiceTypeApiStreamParser organizationServiceTypeApiStreamParser =
                        new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser,
                                serviceTypeApiStreamParser);

                // Shared by CategoryPositionApiStreamParser and TeamLeaderApiStreamParser in this
                // graph.
                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser =
                        new RelatedPlanPersonCategoryApiStreamParser();

                CategoryPositionApiStreamParser categoryPositionApiStreamParser =
                        new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);

                // Shared by PlanPersonCategoryApiStreamParser and TeamLeaderApiStreamParser.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                // Needs the category position, related service type and related person parsers, so
                // it must follow all three.
                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser =
                        new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser,
                                serviceTypeApiStreamParser, relatedPersonApiStreamParser);

                // This parser and the following five take no other parser, so their position among
                // the other leaves does not matter.
                PlanNoteCategoryApiStreamParser planNoteCategoryApiStreamParser = new PlanNoteCategoryApiStreamParser();

                PlanItemNoteCategoryApiStreamParser planItemNoteCategoryApiStreamParser = new PlanItemNoteCategoryApiStreamParser();

                ConnectedPersonApiStreamParser connectedPersonApiStreamParser = new ConnectedPersonApiStreamParser();

                AccessTokenApiStreamParser accessTokenApiStreamParser = new AccessTokenApiStreamParser();

                PeopleEmailsApiStreamParser peopleEmailsApiStreamParser = new PeopleEmailsApiStreamParser();

                // Reuses the related person and related plan person category instances built above
                // instead of creating new ones.
                TeamLeaderApiStreamParser teamLeaderApiStreamParser = new TeamLeaderApiStreamParser(
                        relatedPersonApiStreamParser, relatedPlanPersonCategoryApiStreamParser
                );

                PlanTemplateApiStreamParser planTemplateApiStreamParser = new PlanTemplateApiStreamParser();

                // Receives twelve stream parsers in the order of GsonOrganizationApiParser's
                // constructor. The organization, service type and template parsers here are
                // separate objects from those in the other graphs.
                organizationParser = new GsonOrganizationApiParser(organizationApiStreamParser,
                        regularServiceTimesApiStreamParser, organizationServiceTypeApiStreamParser,
                        planPersonCategoryApiStreamParser, categoryPositionApiStreamParser,
                        planNoteCategoryApiStreamParser, planItemNoteCategoryApiStreamParser,
                        connectedPersonApiStreamParser, accessTokenApiStreamParser,
                        peopleEmailsApiStreamParser, teamLeaderApiStreamParser, planTemplateApiStreamParser);
            }
        }

        // Non-null after a successful build, because the field is never reset.
        return organizationParser;
    }

    /**
     * Returns the people parser, building it on the first call. personApiStreamParser is nested in
     * ScheduleApiStreamParser and AvailableSignupApiStreamParser and also handed directly to
     * GsonPeopleApiParser. The address, email address and phone number parsers likewise reach both
     * PersonApiStreamParser and the final parser, which takes fifteen stream parsers in all.
     */
    public PeopleParser createPeopleParser() {
        synchronized (peopleParserLock) {
            if (peopleParser==null) {

                // Not passed to GsonPeopleApiParser directly. It is used only inside
                // ScheduleApiStreamParser and AvailableSignupApiStreamParser.
                OrganizationApiStreamParser organizationApiStreamParser = new OrganizationApiStreamParser();

                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();

                // Holds a RelatedServiceTypeApiStreamParser that goes into
                // ServiceTypeApiStreamParser, PlanApiStreamParser,
                // PlanPersonCategoryApiStreamParser and PlanPersonApiStreamParser. All four
                // therefore share one instance.
                RelatedServiceTypeApiStreamParser serviceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();

                // Passed on to ScheduleApiStreamParser and AvailableSignupApiStreamParser.
                ServiceTypeApiStreamParser organizationServiceTypeApiStreamParser =
                        new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser,
                                serviceTypeApiStreamParser);

                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();

                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();

                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();

                // The graph's only related-person parser. It is passed to nine parents, from
                // PlanApiStreamParser through PersonPhoneNumberApiStreamParser.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                // Its first argument is the related service type parser. This mirrors the media,
                // plans and songs graphs, where the same position holds a
                // RelatedServiceTypeApiStreamParser.
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(
                        serviceTypeApiStreamParser, relatedPlanApiStreamParser,
                        attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser
                );

                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser =
                        new RelatedPlanPersonCategoryApiStreamParser();

                CategoryPositionApiStreamParser categoryPositionApiStreamParser =
                        new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);

                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser =
                        new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser,
                                serviceTypeApiStreamParser, relatedPersonApiStreamParser);

                // Shared by PlanPersonApiStreamParser and ScheduleApiStreamParser.
                RelatedPlanTimeApiStreamParser relatedPlanTimeApiStreamParser = new RelatedPlanTimeApiStreamParser();

                // Built from five parsers created above, including the category parser that
                // already wraps categoryPositionApiStreamParser.
                PlanPersonApiStreamParser planPersonApiStreamParser = new PlanPersonApiStreamParser(
                            planPersonCategoryApiStreamParser, relatedPersonApiStreamParser,
                            relatedPlanTimeApiStreamParser, relatedPlanApiStreamParser, serviceTypeApiStreamParser
                );

                AddressApiStreamParser addressApiStreamParser = new AddressApiStreamParser();

                EmailAddressApiStreamParser emailAddressApiStreamParser = new EmailAddressApiStreamParser();

                PhoneNumberApiStreamParser phoneNumberApiStreamParser = new PhoneNumberApiStreamParser();

                TextSettingApiStreamParser textSettingApiStreamParser = new TextSettingApiStreamParser();

                AppApiStreamParser appApiStreamParser = new AppApiStreamParser();

                // Takes address, email address and phone number parsers that are passed again to
                // GsonPeopleApiParser, so nested and top-level parsing of those resources use one
                // instance each.
                PersonApiStreamParser personApiStreamParser = new PersonApiStreamParser(addressApiStreamParser,
                        emailAddressApiStreamParser, phoneNumberApiStreamParser, relatedPersonApiStreamParser,
                        appApiStreamParser);

                // Depends on six parsers, including the person, plan person and plan parsers. It
                // must be declared after them, or the code would not compile, since Java needs
                // each variable assigned before use.
                ScheduleApiStreamParser scheduleApiStreamParser = new ScheduleApiStreamParser(personApiStreamParser,
                        organizationServiceTypeApiStreamParser, organizationApiStreamParser, planPersonApiStreamParser,
                        planApiStreamParser, relatedPlanTimeApiStreamParser);

                MessageGroupApiStreamParser messageGroupApiStreamParser = new MessageGroupApiStreamParser();

                CarrierApiStreamParser carrierApiStreamParser = new CarrierApiStreamParser();

                // Takes the message group parser, which the final parser never receives on its
                // own.
                MessageApiStreamParser messageApiStreamParser = new MessageApiStreamParser(
                        messageGroupApiStreamParser, relatedPersonApiStreamParser
                );

                // Combines the organization, person and service type parsers; it does not use any
                // plan-related parser.
                AvailableSignupApiStreamParser availableSignupApiStreamParser = new AvailableSignupApiStreamParser(
                        organizationApiStreamParser, personApiStreamParser, organizationServiceTypeApiStreamParser
                );

                // Used only by BlockoutApiStreamParser.
                RelatedOrganizationApiStreamParser relatedOrganizationApiStreamParser = new RelatedOrganizationApiStreamParser();

                BlockoutApiStreamParser blockoutApiStreamParser = new BlockoutApiStreamParser(
                        relatedOrganizationApiStreamParser, relatedPersonApiStreamParser
                );

                PersonEmailApiStreamParser personEmailApiStreamParser = new PersonEmailApiStreamParser(
                        relatedPersonApiStreamParser
                );

                TemplateOwnerApiStreamParser templateOwnerApiStreamParser = new TemplateOwnerApiStreamParser();

                EmailTemplateApiStreamParser emailTemplateApiStreamParser =
                        new EmailTemplateApiStreamParser(
                            templateOwnerApiStreamParser
                );

                // Wrapped by BlockoutDateApiStreamParser, which takes this related blockout parser
                // and not the full BlockoutApiStreamParser built above.
                RelatedBlockoutApiStreamParser relatedBlockoutApiStreamParser =
                        new RelatedBlockoutApiStreamParser();

                BlockoutDateApiStreamParser blockoutDateApiStreamParser = new BlockoutDateApiStreamParser(
                        relatedBlockoutApiStreamParser, relatedPersonApiStreamParser
                );

                PersonPhoneNumberApiStreamParser personPhoneNumberApiStreamParser =
                        new PersonPhoneNumberApiStreamParser(
                            relatedPersonApiStreamParser
                );

                MessageHtmlApiStreamParser messageHtmlApiStreamParser = new MessageHtmlApiStreamParser();

                // Fifteen arguments in GsonPeopleApiParser's constructor order; several of them
                // already appear nested in other arguments.
                peopleParser = new GsonPeopleApiParser(personApiStreamParser, scheduleApiStreamParser,
                        textSettingApiStreamParser, messageApiStreamParser, carrierApiStreamParser,
                        addressApiStreamParser, emailAddressApiStreamParser, phoneNumberApiStreamParser,
                        availableSignupApiStreamParser, blockoutApiStreamParser, personEmailApiStreamParser,
                        emailTemplateApiStreamParser, blockoutDateApiStreamParser, personPhoneNumberApiStreamParser,
                        messageHtmlApiStreamParser);
            }
        }
        return peopleParser;
    }

    /**
     * Returns the plan live-event parser, building it on the first call. None of its twelve stream
     * parsers receives another parser here, so the order in which they are created does not
     * matter. Only the positions in GsonPlanLiveEventsApiParser's constructor call fix which
     * parser handles which event.
     */
    public PlanLiveEventsParser createPlanLiveEventsParser() {
        synchronized (planLiveEventsParserLock) {

            // Same check-under-lock as the other create methods; a failed build leaves the field
            // null for the next attempt.
            if (planLiveEventsParser == null) {

                PlanItemLiveEventApiStreamParser planItemLiveEventApiStreamParser = new PlanItemLiveEventApiStreamParser();

                PlanItemReorderLiveEventApiStreamParser planItemReorderLiveEventApiStreamParser = new PlanItemReorderLiveEventApiStreamParser();

                PlanTimeLiveEventApiStreamParser planTimeLiveEventApiStreamParser = new PlanTimeLiveEventApiStreamParser();

                NeededPositionLiveEventApiStreamParser neededPositionLiveEventApiStreamParser = new NeededPositionLiveEventApiStreamParser();

                PlanPersonLiveEventApiStreamParser planPersonLiveEventApiStreamParser = new PlanPersonLiveEventApiStreamParser();

                PlanPersonStatusLiveEventApiStreamParser planPersonStatusLiveEventApiStreamParser = new PlanPersonStatusLiveEventApiStreamParser();

                PlanNoteLiveEventApiStreamParser planNoteLiveEventApiStreamParser = new PlanNoteLiveEventApiStreamParser();

                PlanItemTimeLiveEventApiStreamParser planItemTimeLiveEventApiStreamParser = new PlanItemTimeLiveEventApiStreamParser();

                AvailableSignupsLiveEventApiStreamParser availableSignupsLiveEventApiStreamParser = new AvailableSignupsLiveEventApiStreamParser();

                PlanLiveEventApiStreamParser planLiveEventApiStreamParser = new PlanLiveEventApiStreamParser();

                ItemAttachmentLiveEventApiStreamParser itemAttachmentLiveEventApiStreamParser = new ItemAttachmentLiveEventApiStreamParser();

                PlanContributionsUpdatedLiveEventApiStreamParser planContributionsUpdatedLiveEventApiStreamParser = new PlanContributionsUpdatedLiveEventApiStreamParser();

                // Twelve parsers, each created for this graph only and not reused by any other
                // create method.
                planLiveEventsParser = new GsonPlanLiveEventsApiParser(
                        planItemLiveEventApiStreamParser,
                        planItemReorderLiveEventApiStreamParser,
                        planTimeLiveEventApiStreamParser,
                        neededPositionLiveEventApiStreamParser,
                        planPersonLiveEventApiStreamParser,
                        planPersonStatusLiveEventApiStreamParser,
                        planNoteLiveEventApiStreamParser,
                        planItemTimeLiveEventApiStreamParser,
                        availableSignupsLiveEventApiStreamParser,
                        planLiveEventApiStreamParser,
                        itemAttachmentLiveEventApiStreamParser,
                        planContributionsUpdatedLiveEventApiStreamParser
                );
            }
        }
        // Returns the cached instance on every call after the first successful build.
        return planLiveEventsParser;
    }

    /**
     * Returns the plans parser, building it on the first call. It is the biggest graph here, with
     * about forty-five stream parsers and heavy sharing. One related plan person category parser
     * feeds three parents, and the plan time parser reaches the position parser, the signup sheet
     * metadata parser and the final parser. GsonPlansApiParser takes nineteen of them.
     */
    public PlansParser createPlansParser() {
        synchronized (plansParserLock) {

            if (plansParser == null) {

                // Shared by PlanApiStreamParser, PlanPersonCategoryApiStreamParser and
                // PlanPersonApiStreamParser.
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();

                // Shared by PlanApiStreamParser, PlanItemTimeApiStreamParser,
                // PlanPersonApiStreamParser and PlanPersonConflictMetadataApiStreamParser.
                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();

                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();

                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();

                // Passed to six parents, including PlanApiStreamParser, PersonApiStreamParser,
                // PlanEmailApiStreamParser and PlanPhoneNumberApiStreamParser.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(
                        relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser,
                        attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser
                );

                MediasApiTreamParser mediasApiTreamParser = new MediasApiTreamParser();

                RelatedPlanItemNoteCategoryApiStreamParser relatedPlanItemNoteCategoryApiStreamParser =
                        new RelatedPlanItemNoteCategoryApiStreamParser();

                // Used inside PlanItemApiStreamParser and also handed directly to
                // GsonPlansApiParser.
                PlanItemNoteApiStreamParser planItemNoteApiStreamParser = new PlanItemNoteApiStreamParser(
                        relatedPlanItemNoteCategoryApiStreamParser);

                SongApiStreamParser songApiStreamParser = new SongApiStreamParser();

                RelatedSongApiStreamParser relatedSongApiStreamParser = new RelatedSongApiStreamParser();

                ArrangementApiStreamParser arrangementApiStreamParser = new ArrangementApiStreamParser(
                        relatedSongApiStreamParser
                );

                KeyApiStreamParser keyApiStreamParser = new KeyApiStreamParser();

                RelatedPlanItemApiStreamParser relatedPlanItemApiStreamParser = new RelatedPlanItemApiStreamParser();

                // Shared by PlanItemTimeApiStreamParser and PlanPersonApiStreamParser.
                RelatedPlanTimeApiStreamParser relatedPlanTimeApiStreamParser = new RelatedPlanTimeApiStreamParser();

                LayoutApiStreamParser layoutApiStreamParser = new LayoutApiStreamParser();

                RelatedAttachmentApiStreamParser relatedAttachmentApiStreamParser = new RelatedAttachmentApiStreamParser();

                // Nested in PlanItemApiStreamParser and also passed directly to the final parser,
                // so both paths use one instance.
                PlanItemTimeApiStreamParser planItemTimeApiStreamParser = new PlanItemTimeApiStreamParser(
                    relatedPlanItemApiStreamParser, relatedPlanTimeApiStreamParser, relatedPlanApiStreamParser
                );

                // Takes eight children, so every one of them, including the song, arrangement and
                // key parsers, must already be built.
                PlanItemApiStreamParser planItemApiStreamParser = new PlanItemApiStreamParser(
                        mediasApiTreamParser, planItemNoteApiStreamParser,
                        songApiStreamParser, arrangementApiStreamParser,
                        keyApiStreamParser, planItemTimeApiStreamParser,
                        layoutApiStreamParser, relatedAttachmentApiStreamParser
                );

                PlanNoteCategoryApiStreamParser planNoteCategoryApiStreamParser = new PlanNoteCategoryApiStreamParser();

                PlanNoteApiStreamParser planNoteApiStreamParser = new PlanNoteApiStreamParser(
                        planNoteCategoryApiStreamParser
                );

                // Shared by CategoryPositionApiStreamParser,
                // MinistryTimeSplitTeamsAttributesApiStreamParser and PlanTimeApiStreamParser.
                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser =
                        new RelatedPlanPersonCategoryApiStreamParser();

                // Shared by PlanPersonCategoryApiStreamParser, PlanPositionApiStreamParser and
                // SignupSheetApiStreamParser.
                CategoryPositionApiStreamParser categoryPositionApiStreamParser =
                        new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);

                // Shared by PlanPersonApiStreamParser, PlanPositionApiStreamParser and
                // SignupSheetApiStreamParser.
                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser =
                        new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser,
                                relatedServiceTypeApiStreamParser, relatedPersonApiStreamParser);

                PlanPersonApiStreamParser planPersonApiStreamParser = new PlanPersonApiStreamParser(
                        planPersonCategoryApiStreamParser, relatedPersonApiStreamParser, relatedPlanTimeApiStreamParser,
                        relatedPlanApiStreamParser, relatedServiceTypeApiStreamParser
                );

                TimePreferenceOptionApiStreamParser timePreferenceOptionApiStreamParser =
                        new TimePreferenceOptionApiStreamParser();

                // Used in PlanTimeApiStreamParser and also handed directly to GsonPlansApiParser.
                MinistryTimeSplitTeamsAttributesApiStreamParser ministryTimeSplitTeamsAttributesApiStreamParser =
                        new MinistryTimeSplitTeamsAttributesApiStreamParser(relatedPlanPersonCategoryApiStreamParser,
                                timePreferenceOptionApiStreamParser);

                // Reused by PlanPositionApiStreamParser, SignupSheetMetadataApiStreamParser and
                // the final parser, so it must come before all three.
                PlanTimeApiStreamParser planTimeApiStreamParser = new PlanTimeApiStreamParser(
                        ministryTimeSplitTeamsAttributesApiStreamParser, relatedPlanPersonCategoryApiStreamParser
                );

                PlanPositionApiStreamParser planPositionApiStreamParser = new PlanPositionApiStreamParser(
                        planPersonCategoryApiStreamParser, categoryPositionApiStreamParser, planTimeApiStreamParser
                );

                PlanItemOrderApiStreamParser planItemOrderApiStreamParser = new PlanItemOrderApiStreamParser();

                ScheduleAcceptApiStreamParser scheduleAcceptApiStreamParser = new ScheduleAcceptApiStreamParser();

                ScheduleDeclineApiStreamParser scheduleDeclineApiStreamParser = new ScheduleDeclineApiStreamParser();

                // Reuses the planApiStreamParser built at the start, which is also the first
                // argument of GsonPlansApiParser.
                SignupSheetApiStreamParser signupSheetApiStreamParser = new SignupSheetApiStreamParser(
                        planApiStreamParser, categoryPositionApiStreamParser, planPersonCategoryApiStreamParser
                );

                SignupSheetMetadataApiStreamParser signupSheetMetadataApiStreamParser =
                        new SignupSheetMetadataApiStreamParser(planTimeApiStreamParser);

                AddressApiStreamParser addressApiStreamParser = new AddressApiStreamParser();

                EmailAddressApiStreamParser emailAddressApiStreamParser = new EmailAddressApiStreamParser();

                PhoneNumberApiStreamParser phoneNumberApiStreamParser = new PhoneNumberApiStreamParser();

                AppApiStreamParser appApiStreamParser = new AppApiStreamParser();

                // Used only inside PersonTeamPositionAssignmentApiStreamParser. It is a separate
                // object from the person parser in the people graph.
                PersonApiStreamParser personApiStreamParser = new PersonApiStreamParser(
                        addressApiStreamParser, emailAddressApiStreamParser,
                        phoneNumberApiStreamParser, relatedPersonApiStreamParser, appApiStreamParser);

                PersonTeamPositionAssignmentApiStreamParser personTeamPositionAssignmentApiStreamParser =
                        new PersonTeamPositionAssignmentApiStreamParser(
                                personApiStreamParser
                );

                // Shared by PlanEmailApiStreamParser, PlanPersonConflictMetadataApiStreamParser
                // and PlanPhoneNumberApiStreamParser.
                RelatedPlanPersonApiStreamParser relatedPlanPersonApiStreamParser = new RelatedPlanPersonApiStreamParser();

                PlanEmailApiStreamParser planEmailApiStreamParser = new PlanEmailApiStreamParser(
                        relatedPersonApiStreamParser, relatedPlanPersonApiStreamParser
                );

                PeopleEmailsApiStreamParser peopleEmailsApiStreamParser = new PeopleEmailsApiStreamParser();

                PlanPersonConflictMetadataApiStreamParser planPersonConflictMetadataApiStreamParser =
                        new PlanPersonConflictMetadataApiStreamParser(
                                relatedPlanApiStreamParser, relatedPlanPersonApiStreamParser
                );

                PlanPhoneNumberApiStreamParser planPhoneNumberApiStreamParser =
                        new PlanPhoneNumberApiStreamParser(
                            relatedPersonApiStreamParser, relatedPlanPersonApiStreamParser
                );

                // Nineteen arguments in GsonPlansApiParser's constructor order. Several of them
                // also sit nested inside other arguments.
                plansParser = new GsonPlansApiParser(planApiStreamParser, planItemApiStreamParser,
                        planItemNoteApiStreamParser, planNoteApiStreamParser, planPersonApiStreamParser,
                        ministryTimeSplitTeamsAttributesApiStreamParser,
                        planTimeApiStreamParser, planPositionApiStreamParser, planItemTimeApiStreamParser,
                        planItemOrderApiStreamParser, scheduleAcceptApiStreamParser, scheduleDeclineApiStreamParser,
                        signupSheetApiStreamParser, signupSheetMetadataApiStreamParser,
                        personTeamPositionAssignmentApiStreamParser, planEmailApiStreamParser,
                        peopleEmailsApiStreamParser, planPersonConflictMetadataApiStreamParser,
                        planPhoneNumberApiStreamParser
                );
            }
        }

        // Non-null once a build has finished without throwing.
        return plansParser;
    }

    /**
     * Returns the shared parser for attachments, tags, skips and files, building it on the first
     * call. zoomApiStreamParser and tagApiStreamParser are each nested in a parent and also passed
     * to GsonSharedApiParser. One related attachment parser serves the activity, skipped
     * attachment and annotation parsers.
     */
    public SharedParser createSharedParser() {

        synchronized (sharedParserLock) {

            if (sharedParser == null) {

                AttachableApiStreamParser attachableApiStreamParser = new AttachableApiStreamParser();

                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();

                ZoomApiStreamParser zoomApiStreamParser = new ZoomApiStreamParser();

                // Used only inside AttachmentApiStreamParser; it is a separate object from the one
                // in the plans graph.
                RelatedPlanItemApiStreamParser relatedPlanItemApiStreamParser = new RelatedPlanItemApiStreamParser();

                // Needs all four parsers above, so they must be created first.
                AttachmentApiStreamParser attachmentApiStreamParser = new AttachmentApiStreamParser(
                    attachableApiStreamParser, attachmentTypeApiStreamParser,
                    zoomApiStreamParser, relatedPlanItemApiStreamParser
                );

                RelatedTagGroupApiStreamParser relatedTagGroupApiStreamParser = new RelatedTagGroupApiStreamParser();

                TagApiStreamParser tagApiStreamParser = new TagApiStreamParser(relatedTagGroupApiStreamParser);

                // Wraps the tag parser, which in turn wraps the related tag group parser, so the
                // order is related tag group, then tag, then tag group.
                TagGroupApiStreamParser tagGroupApiStreamParser = new TagGroupApiStreamParser(tagApiStreamParser);

                // Shared by AttachmentActivityApiStreamParser, SkippedAttachmentApiStreamParser
                // and AttachmentAnnotationApiStreamParser.
                RelatedAttachmentApiStreamParser relatedAttachmentApiStreamParser = new RelatedAttachmentApiStreamParser();

                AttachmentActivityApiStreamParser attachmentActivityApiStreamParser =
                        new AttachmentActivityApiStreamParser(
                    relatedAttachmentApiStreamParser
                );

                AttachmentLastPlayedApiStreamParser attachmentLastPlayedApiStreamParser = new AttachmentLastPlayedApiStreamParser();

                TagAssignmentApiStreamParser tagAssignmentApiStreamParser = new TagAssignmentApiStreamParser();

                SkipApiStreamParser skipApiStreamParser = new SkipApiStreamParser();

                // Shared by SkippedAttachmentApiStreamParser and
                // AttachmentAnnotationApiStreamParser.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                SkippedAttachmentApiStreamParser skippedAttachmentApiStreamParser =
                        new SkippedAttachmentApiStreamParser(
                    relatedPersonApiStreamParser, relatedAttachmentApiStreamParser
                );

                AttachmentAnnotationApiStreamParser attachmentAnnotationApiStreamParser = new AttachmentAnnotationApiStreamParser(
                        relatedAttachmentApiStreamParser, relatedPersonApiStreamParser
                );

                AttachmentAnnotationActivityApiStreamParser attachmentAnnotationActivityApiStreamParser = new AttachmentAnnotationActivityApiStreamParser();

                FilesApiStreamParser filesApiStreamParser = new FilesApiStreamParser();

                // Twelve arguments; the zoom and tag parsers also appear nested in the attachment
                // and tag group parsers.
                sharedParser = new GsonSharedApiParser(
                    attachmentApiStreamParser, tagApiStreamParser, tagGroupApiStreamParser,
                    attachmentActivityApiStreamParser, attachmentLastPlayedApiStreamParser, tagAssignmentApiStreamParser,
                    skipApiStreamParser, skippedAttachmentApiStreamParser, attachmentAnnotationApiStreamParser,
                    zoomApiStreamParser, attachmentAnnotationActivityApiStreamParser, filesApiStreamParser
                );
            }
        }
        // Cached value returned on this and all later calls.
        return sharedParser;
    }

    /**
     * Returns the songs parser, building it on the first call. The arrangement and key parsers
     * feed SongScheduleApiStreamParser and are also handed directly to GsonSongsApiParser. The
     * service type and plan parsers are used only inside the song schedule parser.
     */
    public SongsParser createSongsParser() {
        synchronized (songsParserLock) {

            if (songsParser == null) {

                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();

                // Shared by ServiceTypeApiStreamParser and PlanApiStreamParser.
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();

                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(
                        regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser
                );

                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();

                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();

                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();

                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();

                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(
                        relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser,
                        attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser
                );

                SongApiStreamParser songApiStreamParser = new SongApiStreamParser();

                RelatedSongApiStreamParser relatedSongApiStreamParser = new RelatedSongApiStreamParser();

                // Wraps the related song parser, which no other parser in this graph receives.
                ArrangementApiStreamParser arrangementApiStreamParser = new ArrangementApiStreamParser(
                    relatedSongApiStreamParser
                );

                KeyApiStreamParser keyApiStreamParser = new KeyApiStreamParser();

                // Must follow the service type, plan, arrangement and key parsers whose instances
                // it takes.
                SongScheduleApiStreamParser songScheduleApiStreamParser = new SongScheduleApiStreamParser(
                        serviceTypeApiStreamParser, planApiStreamParser, arrangementApiStreamParser, keyApiStreamParser
                );

                CommunitySongApiStreamParser communitySongApiStreamParser = new CommunitySongApiStreamParser();

                // Five arguments. The song schedule parser brings its own plan and service type
                // children, which the final parser does not receive separately.
                songsParser = new GsonSongsApiParser(songApiStreamParser,
                        arrangementApiStreamParser, keyApiStreamParser,
                        songScheduleApiStreamParser, communitySongApiStreamParser);
            }
        }
        return songsParser;
    }

    /**
     * Private so that the only instance comes from the holder. All building is left to the create
     * methods, which keeps creating the factory cheap.
     */
    private ApiParserFactory() {
    }

}
