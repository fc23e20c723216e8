package com.dramerio.redrawkeyboard.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product offered for sale, read from the store's product details JSON of the given item type.
 */
public class KeyedItem {
    private final String key;
    private final String price;

    public KeyedItem(String itemType, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        key = object.optString("productId");
        price = object.optString("price");
    }

    public String getKey() {
        return key;
    }

    public String getPrice() {
        return price;
    }
}
