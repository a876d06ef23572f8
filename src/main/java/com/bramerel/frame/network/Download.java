package com.bramerel.frame.network;

import android.os.Handler;
import android.os.Looper;

import com.garreza.fenlavio.network.APIClient;

import java.util.List;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches a JSON array from a full URL over the shared APIClient; the callback gets the parsed
 * list on the main thread, or onFailure (with no call) when the URL is not an http(s) URL.
 */
public abstract class Download {

    interface JsonService {
        @GET
        Call<List<Object>> get(@Url String url);
    }

    public static void downloadFile(String url, Callback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFailure(null, new IllegalArgumentException("Not a download URL: " + url));
            return;
        }
        APIClient.setUrl(httpUrl.resolve("/").toString());
        // Retrofit hands callbacks to the main thread only on a Dalvik VM: name that thread here.
        APIClient.getClient().newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build()
                .create(JsonService.class).get(url).enqueue(callback);
    }
}
