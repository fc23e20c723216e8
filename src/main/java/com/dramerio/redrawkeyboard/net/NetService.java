package com.dramerio.redrawkeyboard.net;

import android.content.Context;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.util.EnumMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients. Each ApiType reads its base URL from a string resource.
 */
public class NetService {
    private static final Map<ApiType, Api> apis = new EnumMap<>(ApiType.class);

    public enum ApiType {
        DIRECT(R.string.net_direct_base_url),
        API(R.string.net_api_base_url),
        TRANSLATE(R.string.net_translate_base_url);

        final int baseUrlId;

        ApiType(int baseUrlId) {
            this.baseUrlId = baseUrlId;
        }
    }

    public static synchronized Api getApi(ApiType type, Context context) {
        Api api = apis.get(type);
        if (api == null) {
            api = getService(type, context);
            apis.put(type, api);
        }
        return api;
    }

    public static Api getService(ApiType type, Context context) {
        // Scalars comes first so String bodies stay raw text; Gson takes every other type.
        return new Retrofit.Builder()
                .baseUrl(context.getString(type.baseUrlId))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
}
