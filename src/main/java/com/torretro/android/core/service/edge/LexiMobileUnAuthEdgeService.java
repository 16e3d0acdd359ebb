/*
 * Retrofit endpoints on the unauthenticated edge service for in-app purchase info, new and
 * restored purchases, and server info, each returning an AssetInfo.
 */
package com.torretro.android.core.service.edge;

import com.torretro.android.core.model.AssetInfo;
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPNewPurchaseRequest;
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPRestorePurchaseRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LexiMobileUnAuthEdgeService {
    /**
     * The device ID travels as the deviceId query parameter, not in a header.
     */
    @GET("services/lexiMobileEdge/iap/info/json")
    Call<AssetInfo> getIAPInfo(@Query("deviceId") String id);

    @POST("services/lexiMobileEdge/iap/purchase/json")
    Call<AssetInfo> newPurchase(@Body IAPNewPurchaseRequest request);

    @POST("services/lexiMobileEdge/iap/restore/json")
    Call<AssetInfo> restorePurchase(@Body IAPRestorePurchaseRequest request);

    @GET("services/lexiMobileEdge/info/json")
    Call<AssetInfo> serverInfo();
}
