// Stand-in for the searchgiphy client's Retrofit service (the library is not served): Giphy's
// search endpoint, answered here by the stand-in server's /v1/gifs/search.
package com.github.efung.searchgiphy.service;

import com.github.efung.searchgiphy.model.GiphyResponse;
import com.github.efung.searchgiphy.model.Rating;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiphyService {
    @GET("v1/gifs/search")
    Call<GiphyResponse> searchGifs(@Query("q") String query, @Query("limit") Integer limit,
                                   @Query("offset") Integer offset, @Query("rating") Rating rating,
                                   @Query("lang") String lang);
}
