/*
 * Declares the one Retrofit call the app makes to the content API: a GET of posts whose paging,
 * fields and order come entirely from query parameters.
 */
package net.bravazo.technews.Network;

import net.bravazo.technews.Models.ApiResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content API's posts endpoint.
 */
public interface GetDataService {

    /**
     * A null argument drops that parameter from the request, and Retrofit encodes the filter
     * itself, so callers pass it raw as CommonHelper builds it.
     */
    @GET("ghost/api/v3/content/posts/")
    Call<ApiResult> getEarlierNewsByPublishedDate(@Query("key") String key,
                                                  @Query("fields") String fields,
                                                  @Query("limit") String limit,
                                                  @Query(value = "filter", encoded = false) String filter,
                                                  @Query("order") String order,
                                                  @Query("include") String include);
}
