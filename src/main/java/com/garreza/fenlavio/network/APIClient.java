/*
 * Keeps one shared Retrofit instance, built lazily in getClient. It uses the base URL set through
 * setUrl, a Gson converter, a 10-second connect timeout and no retry on connection failure.
 */
package com.garreza.fenlavio.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient{
    private static Retrofit retrofit = null;
    public  static String mUrl;


    public static Retrofit getClient() {
        // Returns null until setUrl has stored a non-empty URL. Once built, the instance is kept,
        // so a later setUrl does not change its base URL.
        if (retrofit == null && mUrl != null && !mUrl.equals("")) {
            OkHttpClient client = new OkHttpClient();
            // Set custom timeout
            OkHttpClient clientTimeout = client.newBuilder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(mUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(clientTimeout)
                    .build();

        }
        return retrofit;
    }

    public static void setUrl(String mUrl) {
        APIClient.mUrl = mUrl;
    }
}
