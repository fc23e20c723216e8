// Stand-in for the searchgiphy client's API key interceptor (the library is not served): adds
// Giphy's api_key parameter to every request.
package com.github.efung.searchgiphy.service;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public class ApiKeyInterceptor implements Interceptor {
    private final String apiKey;

    public ApiKeyInterceptor(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url().newBuilder().addQueryParameter("api_key", apiKey).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
