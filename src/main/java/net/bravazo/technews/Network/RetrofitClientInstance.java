/*
 * Builds the Retrofit client lazily on first use and returns the same instance afterwards;
 * synchronized keeps concurrent first callers from building two.
 */
package net.bravazo.technews.Network;

import net.bravazo.technews.Helpers.ConstantHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the content API at ConstantHelper.SITE_URL.
 */
public class RetrofitClientInstance {

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            // Retrofit requires a base URL that ends in "/", hence the added slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConstantHelper.SITE_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
