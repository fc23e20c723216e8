/*
 * Retrofit endpoint declarations; each method becomes a Call whose relative path resolves against
 * the base URL of the client NetService builds. The translate overloads post form fields with the
 * key as a query parameter, and String replies come back as raw text through the scalars
 * converter.
 */
package com.dramerio.redrawkeyboard.net;

import com.dramerio.redrawkeyboard.net.responses.OnlineStoreResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {
    /**
     * These overloads of the same GET differ only in which query parameters are sent.
     */
    @GET("store")
    Call<OnlineStoreResponse> getOnlineStore(@Query("offset") int offset, @Query("package") String packageName, @Query("resolution") String resolution);

    @GET("store")
    Call<OnlineStoreResponse> getOnlineStore(@Query("offset") int offset, @Query("platform") int platform, @Query("resolution") String resolution);

    @GET("store")
    Call<OnlineStoreResponse> getOnlineStore(@Query("offset") int offset, @Query("platform") int platform, @Query("resolution") String resolution, @Query("number") int number);

    @GET("languages")
    Call<List<LanguageGoogleResponse>> getGoogleLanguages();

    @FormUrlEncoded
    @POST("likes/like")
    Call<String> likeTheme(@Field("id") int themeId, @Field("device") String androidId);

    @FormUrlEncoded
    @POST("likes/unlike")
    Call<String> unlikeTheme(@Field("id") int themeId, @Field("device") String androidId);

    /**
     * Cloud Translation v2 with the source language detected.
     */
    @FormUrlEncoded
    @POST("language/translate/v2")
    Call<String> translate(@Query("key") String key, @Field("q") String q, @Field("target") String target, @Field("model") String model);

    /**
     * Same request with the source language given instead of detected.
     */
    @FormUrlEncoded
    @POST("language/translate/v2")
    Call<String> translate(@Query("key") String key, @Field("q") String q, @Field("target") String target, @Field("source") String source, @Field("model") String model);
}
