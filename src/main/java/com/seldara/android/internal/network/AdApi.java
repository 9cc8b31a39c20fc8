/*
 * Declares the ad server's HTTP endpoints as a Retrofit interface. ApiClient builds the
 * implementation, so relative paths such as cache resolve against its base URL and pick up its
 * common query parameters. The @Url methods fetch absolute addresses, and downloadStream is marked
 * @Streaming so VideoCache can write a large body to disk without buffering it in memory.
 */
package com.seldara.android.internal.network;

import com.seldara.android.internal.data.AdItem;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AdApi {

    @Streaming
    @GET
    Call<ResponseBody> downloadStream(@Url String url);

    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    @GET("session")
    Call<Void> startSession();

    @GET("cache")
    Call<ApiResponse<List<AdItem>>> fetchCache(@Query("standard") boolean standard, @Query("rewarded") boolean rewarded);

    @GET("videoplay")
    Call<Void> reportVideoPlay(@Query("cid") long campaignId);

    @GET("videocomplete")
    Call<Void> reportVideoComplete(@Query("cid") long campaignId);

    @GET("statuscheck")
    Call<ApiResponse<Boolean>> checkStatus(@Query("ids") String campaignIds);

    @GET("click")
    Call<Void> reportClick(@Query("cid") long campaignId);
}
