/*
 * Lazily builds and caches one instance each of the shared HTTP client, service helper, version
 * handler, user-agent provider and service APIs. Each create method checks its own field under its
 * own static lock, so repeated calls return the same object from the one factory returned by
 * getInstance. All service APIs receive the single ApiClient from createApiClient, which wraps an
 * OkHttp client in a throttled rate-limiting client, and they get their parsers from
 * ApiParserFactory. Nested calls always take locks in the order service lock, then client lock,
 * then user-agent or version-handler lock, so no two methods wait on each other in opposite
 * orders.
 */
package com.elrinix.pco.api;

import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.api.media.OnlineMediasApi;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OnlineAttachmentApi;
import com.elrinix.pco.api.organization.OnlineOrganizationApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.OnlinePeopleApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.OnlinePlansApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.songs.OnlineSongsApi;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.api.throttler.ChannelThrottler;
import com.elrinix.pco.api.throttler.DirectlyScheduledChannelThrottler;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.network.DefaultUserAgentInfoProvider;
import com.elrinix.pco.network.UserAgentInfoProvider;
import com.elrinix.pco.parsing.ApiParserFactory;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.parsing.songs.SongsParser;

/**
 * Factory for creating API related objects
 */
public class ApiFactory {

    /**
     * ApiClient objects cached per instance
     */
    private ApiClient apiClient;
    /**
     * The lock is static while the field it guards belongs to the instance; this matches because
     * the private constructor leaves the holder's instance as the only one.
     */
    private final static Object apiClientLock = new Object();

    /**
     * ApiServiceHelper objects cached in factory
     */
    private ApiServiceHelper apiServiceHelper;
    private final static Object apiServiceHelperLock = new Object();

    /**
     * Cached so the OkHttp client and any other caller share one version handler.
     */
    private ApiVersionHandler apiVersionHandler;
    private final static Object apiVersionHandlerLock = new Object();

    /**
     * PlansApi objects cached in factory
     */
    private PlansApi plansApi;
    private final static Object plansApiLock = new Object();

    /**
     * PeopleApi objects cached in factory
     */
    private PeopleApi peopleApi;
    private final static Object peopleApiLock = new Object();

    /**
     * SongsApi objects cache in factory
     */
    private SongsApi songsApi;
    private final static Object songsApiLock = new Object();

    /**
     * MediasApi objects cache in factory
     */
    private MediasApi mediasApi;
    private final static Object mediasApiLock = new Object();

    /**
     * OrganizationApi objects cached in factory
     */
    private OrganizationApi organizationApi;
    private final static Object organizationApiLock = new Object();

    /**
     * Cached attachment API, built from the shared client and a SharedParser only.
     */
    private AttachmentApi attachmentApi;
    private final static Object attachmentApiLock = new Object();

    /**
     *
     * UserAgentInfoProvider objects cached in factory
     */
    private UserAgentInfoProvider userAgentInfoProvider;
    private final static Object userAgentInfoProviderLock = new Object();

    /**
     * @return the static singleton version of the ApiFactory
     */
    public static final ApiFactory getInstance() {
        // The holder class defers creating the factory until the first call here, and class
        // initialization guarantees a single construction.
        return ApiFactory.ApiFactoryHolder.getUniqueInstance();
    }

    /**
     * Creates an instance of an ApiClient
     *
     * @return an instance of an ApiClient
     */
    public ApiClient createApiClient() {
        synchronized (apiClientLock) {
            if (apiClient == null) {
                // Built with the cached user-agent provider, a request signer from
                // OAuthHelperFactory and the cached version handler; apiClientLock stays held
                // during these nested create calls.
                OkHttpApiClient okHttpApiClient
                        =  new OkHttpApiClient(createUserAgentInfoProvider(),
                        OAuthHelperFactory.getInstance().createRequestSigner(),
                        createApiVersionHandler());
                // Wrap okHttpApiClient in a rate-limiting client backed by a channel throttler
                DirectlyScheduledChannelThrottler channelThrottler =
                        new DirectlyScheduledChannelThrottler(ChannelThrottler.DEFAULT_SCHEDULED_EXECUTOR_SERVICE,
                                ChannelThrottler.TimeProvider.SYSTEM_PROVIDER);
                // Callers only ever get the rate-limited wrapper; the OkHttp client is not stored
                // on its own.
                apiClient = new RateLimitingApiClient(channelThrottler, okHttpApiClient);
            }
        }
        return apiClient;
    }

    /**
     * Creates an instance of a ApiServiceHelper
     * @return an instance of a ApiServiceHelper
     */
    public ApiServiceHelper createApiServiceHelper() {
        synchronized(apiServiceHelperLock) {
            if (apiServiceHelper == null) {
                // OnlineApiServiceHelper takes no constructor arguments, so it does not depend on
                // the client or parsers.
                apiServiceHelper = new OnlineApiServiceHelper();
            }
        }
        return apiServiceHelper;
    }

    public ApiVersionHandler createApiVersionHandler() {
        synchronized(apiVersionHandlerLock) {
            if (apiVersionHandler == null) {
                apiVersionHandler = new RequestBuilderApiVersionHandler();
            }
        }
        return apiVersionHandler;
    }

    public AttachmentApi createAttachmentApi() {
        synchronized (attachmentApiLock) {
            if (attachmentApi == null) {
                // The parser comes from the ApiParserFactory singleton; whether it is new or
                // shared is decided there.
                SharedParser sharedParser = ApiParserFactory.getInstance().createSharedParser();
                attachmentApi = new OnlineAttachmentApi(createApiClient(), sharedParser);
            }
        }
        return attachmentApi;
    }

    /**
     * Creates an instance of a MediasApi
     *
     * @return an instance of a MediasApi
     */
    public MediasApi createMediasApi() {
        synchronized (mediasApiLock) {
            if (mediasApi == null) {
                // The local apiClient shadows the field but holds the same cached client that
                // createApiClient returns; the same applies in the methods below.
                ApiClient apiClient = createApiClient();
                MediaParser mediaParser =
                        ApiParserFactory.getInstance().createMediaParser();
                PlansParser plansParser =
                        ApiParserFactory.getInstance().createPlansParser();
                SharedParser sharedParser =
                        ApiParserFactory.getInstance().createSharedParser();
                mediasApi = new OnlineMediasApi(apiClient, mediaParser, plansParser, sharedParser);
            }
        }
        return mediasApi;
    }

    /**
     * Creates an instance of a OrganizationApi
     *
     * @return an instance of a OrganizationApi
     */
    public OrganizationApi createOrganizationApi() {
        synchronized (organizationApiLock) {
            if (organizationApi == null) {
                ApiClient apiClient = createApiClient();
                OrganizationParser organizationParser =
                        ApiParserFactory.getInstance().createOrganizationParser();
                SharedParser sharedParser =
                        ApiParserFactory.getInstance().createSharedParser();
                organizationApi = new OnlineOrganizationApi(apiClient, organizationParser, sharedParser);
            }
        }
        return organizationApi;
    }

    /**
     * Creates an instance of a PeopleApi
     *
     * @return an instance of a PeopleApi
     */
    public PeopleApi createPeopleApi() {
        synchronized (peopleApiLock) {
            if (peopleApi == null) {
                ApiClient apiClient = createApiClient();
                PeopleParser peopleParser =
                        ApiParserFactory.getInstance().createPeopleParser();
                PlansParser plansParser =
                        ApiParserFactory.getInstance().createPlansParser();
                SharedParser sharedParser =
                        ApiParserFactory.getInstance().createSharedParser();
                OrganizationParser organizationParser =
                        ApiParserFactory.getInstance().createOrganizationParser();
                // The parsers are passed as people then plans here, while createPlansApi passes
                // plans then people; keep each order aligned with its own constructor when
                // editing.
                peopleApi = new OnlinePeopleApi(apiClient, peopleParser, plansParser, sharedParser, organizationParser);
            }
        }
        return peopleApi;
    }

    /**
     * Creates an instance of a PlansApi
     *
     * @return an instance of a PlansApi
     */
    public PlansApi createPlansApi() {
        synchronized (plansApiLock) {
            if (plansApi == null) {
                ApiClient apiClient = createApiClient();
                PlansParser plansParser =
                        ApiParserFactory.getInstance().createPlansParser();
                PeopleParser peopleParser =
                        ApiParserFactory.getInstance().createPeopleParser();
                SharedParser sharedParser =
                        ApiParserFactory.getInstance().createSharedParser();
                OrganizationParser organizationParser =
                        ApiParserFactory.getInstance().createOrganizationParser();
                // The argument order is plans parser before people parser, the reverse of
                // createPeopleApi.
                plansApi = new OnlinePlansApi(apiClient, plansParser, peopleParser, sharedParser, organizationParser);
            }
        }
        return plansApi;
    }

    /**
     * Creates an instance of a SongsApi
     *
     * @return an instance of a SongsApi
     */
    public SongsApi createSongsApi() {
        synchronized (songsApiLock) {
            if (songsApi == null) {
                ApiClient apiClient = createApiClient();
                SongsParser songsParser =
                        ApiParserFactory.getInstance().createSongsParser();
                SharedParser sharedParser =
                        ApiParserFactory.getInstance().createSharedParser();
                songsApi = new OnlineSongsApi(apiClient, songsParser, sharedParser);
            }
        }
        return songsApi;
    }

    /**
     * Creates an instance of a UserAgentInfoProvider
     *
     * @return an instance of a UserAgentInfoProvider
     */
    public UserAgentInfoProvider createUserAgentInfoProvider() {
        synchronized (userAgentInfoProviderLock) {
            if (userAgentInfoProvider == null) {
                // Also reached from inside createApiClient while apiClientLock is held.
                userAgentInfoProvider = new DefaultUserAgentInfoProvider();
            }
        }
        return userAgentInfoProvider;
    }


    /**
     * Private, so the holder's instance is the only factory, which the static locks and the
     * instance caches rely on.
     */
    private ApiFactory() {

    }

    private static class ApiFactoryHolder {
        /**
         * Initialized when ApiFactoryHolder is first used, which happens only inside getInstance.
         */
        private static ApiFactory uniqueInstance = new ApiFactory();

        static ApiFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }

}
