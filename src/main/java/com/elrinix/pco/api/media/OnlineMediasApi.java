/*
 * Media API built on BaseApi that keeps an ApiClient plus media, plans and shared parsers handed
 * to its constructor.
 */
package com.elrinix.pco.api.media;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.plans.PlansParser;

public class OnlineMediasApi extends BaseApi implements MediasApi {

    @SuppressWarnings("unused")
    private String TAG = OnlineMediasApi.class.getSimpleName();

    private ApiClient apiClient;
    private MediaParser mediaParser;
    private PlansParser plansParser;
    private SharedParser sharedParser;

    /**
     * Only stores its arguments; none is checked for null.
     */
    public OnlineMediasApi(ApiClient apiClient, MediaParser mediaParser, PlansParser plansParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.mediaParser = mediaParser;
        this.plansParser = plansParser;
        this.sharedParser = sharedParser;
    }

}
