/*
 * Builds a media repository holding resource, media and plan data helpers plus the media API
 * client, all taken from singleton factories, along with the given executor provider. Construction
 * is its only behaviour, and none of these fields are read anywhere in the class.
 */
package com.elrinix.pco.repositories;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

public class MediaRepositoryProcessor implements MediaRepository {

    private ResourcesDataHelper resourcesDataHelper;
    private MediasDataHelper mediasDataHelper;
    private PlansDataHelper plansDataHelper;

    private MediasApi mediasApi;

    private final ExecutorProvider executorProvider;

    /**
     * Only the executor provider is injected; each helper and the API client comes from its
     * factory's shared instance.
     */
    public MediaRepositoryProcessor(ExecutorProvider executorProvider)
    {
        this.resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
        this.mediasDataHelper = MediasDataHelperFactory.getInstance().createMediasDataHelper();
        this.plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
        this.mediasApi = ApiFactory.getInstance().createMediasApi();
        this.executorProvider = executorProvider;
    }

}
