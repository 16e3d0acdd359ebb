/*
 * Declares the Retrofit endpoints of the mobile edge service, each resolved against the base URL
 * of the Retrofit that creates the proxy. The suspend methods return Response, so callers check
 * isSuccessful and read the body or error themselves. The three non-suspend methods return Call
 * objects that callers enqueue or execute. ResponseBody results leave the parsing of document and
 * MFA-verify payloads to the caller. Retrofit leaves a Query parameter out of the URL when its
 * value is null.
 */
package com.torretro.android.core.service.edge

import com.torretro.android.core.model.AccessToken
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.model.autocomplete.AutoCompleteRequest
import com.torretro.android.core.model.autocomplete.AutoCompleteResponse
import com.torretro.android.core.model.mfa.MfaSendEmailResponse
import com.torretro.android.core.model.mfa.MfaVerifyRequest
import com.torretro.android.core.model.ondemand.DatasetIndex
import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.model.search.OnDemandSearchRequest
import com.torretro.android.core.model.search.OnDemandSearchResponse
import com.torretro.android.core.utils.ProdListResponse
import com.renmevan.microservice.lexicomp.mobile.edge.model.policy.PolicyAcceptanceAcknowledgeRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

interface LexiMobileEdgeService {

    /**
     * Returns Call<AssetInfo>, the type EdgeServiceCallback and its subclasses handle when the
     * call is enqueued.
     */
    @POST("services/lexiMobileEdge/policy-acceptance/acknowledge/json")
    fun policyAcceptance(@Body request: PolicyAcceptanceAcknowledgeRequest): retrofit2.Call<AssetInfo>

    @GET("services/lexiMobileEdge/user-info/json")
    suspend fun userInfo(): Response<AssetInfo>

    @GET("services/lexiMobileEdge/account-info/json")
    suspend fun accountInfo(): Response<AssetInfo>

    @GET("services/lexiMobileEdge/user-features/json")
    suspend fun getUserFeatures(): Response<AssetInfo>

    /**
     * Both overloads hit the same path, and passing a null entitlement sends the same request as
     * the no-argument overload.
     */
    @GET("services/lexiMobileEdge/product-info/product-list/json")
    suspend fun getProdList(@Query("entitlement") entitlement: String?): Response<ProdListResponse>

    @GET("services/lexiMobileEdge/product-info/product-list/json")
    suspend fun getProdList(): Response<ProdListResponse>

    /**
     * With a null modified value, lastModifiedTs is omitted and the request carries no timestamp.
     */
    @GET("services/lexiMobileEdge/content/datasets/{datasetId}/indexes/{indexId}/json")
    suspend fun getIndex(
        @Path("datasetId") datasetId: String,
        @Path("indexId") indexId: String,
        @Query("lastModifiedTs") modified: String?
    ): Response<DatasetIndex>

    @GET("services/lexiMobileEdge/content/datasets/{datasetId}/summary/json")
    suspend fun getIndexesForDataset(
        @Path("datasetId") datasetId: String,
        @Query("lastModifiedTs") modified: String?
    ): Response<DatasetSummary>

    /**
     * Unlike getDocument, this looks up the document by a required globalId query value instead of
     * a path segment.
     */
    @GET("services/lexiMobileEdge/content/datasets/{datasetId}/documents/json")
    suspend fun getDocumentByGlobalId(
        @Path("datasetId") datasetId: String,
        @Query("globalId") globalId: String,
        @Query("lastModifiedTs") lastModifiedTimestamp: String?
    ): Response<ResponseBody>

    @GET("services/lexiMobileEdge/content/datasets/{datasetId}/documents/{documentId}/json")
    suspend fun getDocument(
        @Path("datasetId") datasetId: String,
        @Path("documentId") docId: String,
        @Query("lastModifiedTs") lastModifiedTimestamp: String?
    ): Response<ResponseBody>

    /**
     * The app value goes into the query string, and the reply is parsed as AccessToken.
     */
    @GET("services/lexiMobileEdge/authtoken/json")
    suspend fun getKidneyDosingAccessToken(
        @Query("app") app: String
    ): Response<AccessToken>

    @POST("services/lexiMobileEdge/search/json")
    suspend fun getOnDemandSearchResults(
        @Body request: OnDemandSearchRequest
    ): Response<OnDemandSearchResponse>

    @POST("services/lexiMobileEdge/search/autocomplete/json")
    suspend fun getAutoCompleteTerms(
        @Body request: AutoCompleteRequest
    ): Response<AutoCompleteResponse>

    /**
     * The Kotlin parameter searchTerm is sent under the query name alias.
     */
    @GET("services/lexiMobileEdge/info/identity-providers/json")
    fun getInstitutions(
        @Query("alias") searchTerm: String
    ): retrofit2.Call<ArrayList<LexiIdentityProvider>>

    /**
     * Since encoded is not set, Retrofit applies its path encoding to the email when it is put
     * into the path.
     */
    @GET("services/lexiMobileEdge/info/identity-providers/{email}/json")
    fun getIdp(
        @Path("email") email: String
    ): retrofit2.Call<LexiIdentityProvider>

    /**
     * POST without a Body parameter, so Retrofit sends an empty request body.
     */
    @POST("services/lexiMobileEdge/mfa/send-email/json")
    suspend fun sendMfaEmail(): Response<MfaSendEmailResponse>

    /**
     * The reply comes back as a raw ResponseBody, so the caller reads the outcome from the status
     * and body.
     */
    @POST("services/lexiMobileEdge/mfa/verify/json")
    suspend fun verifyMfa(@Body request: MfaVerifyRequest): Response<ResponseBody>
}
