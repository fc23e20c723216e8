package com.dramerio.redrawkeyboard.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase of one product, read from the store's purchase data JSON (the signature is not
 * checked here).
 * The category is the product type ("inapp" or "subs"); the registry files it under its product id.
 */
public class CategorizedItem {
    private final String category;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public CategorizedItem(String category, String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.category = category;
        sku = object.optString("productId");
        developerPayload = object.optString("developerPayload");
        token = object.optString("token", object.optString("purchaseToken"));
    }

    public String getCategory() {
        return category;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
