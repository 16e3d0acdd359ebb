/*
 * Retrofit endpoint that posts a batch of usage records as JSON to the authenticated edge service;
 * the response body is ignored.
 */
package com.torretro.android.core.service.edge;

import com.wk.usage.models.Usage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LexiMobileAuthEdgeServiceLegacy {
    @POST("services/lexiMobileEdge/usage/json")
    Call<Void> uploadUsages(@Body List<Usage> usageList);
}
