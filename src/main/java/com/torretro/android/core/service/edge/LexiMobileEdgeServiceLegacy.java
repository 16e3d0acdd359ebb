/*
 * Retrofit interface that POSTs a list of Usage records as the request body to the legacy
 * usage-report path and expects no response body.
 */
package com.torretro.android.core.service.edge;

import com.wk.usage.models.Usage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LexiMobileEdgeServiceLegacy {

    String SUB_RESOURCE_USAGE_REPORT = "/services/lexiMobileEdge/usage/json";

    @POST(SUB_RESOURCE_USAGE_REPORT)
    Call<Void> uploadUsages(@Body List<Usage> request);
}
