/*
 * Gson model for one grid row, filled from server JSON by the keys shown, or built in code for
 * local themes and headers. featured has no SerializedName, so Gson maps it under its own field
 * name. The activity sets it only on header rows, which makes them span both grid columns and use
 * the header view type.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.search;

import com.google.gson.annotations.SerializedName;

/**
 * A model represents an item on search results
 */
public class SearchItem {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("market_url")
    private String marketUrl;

    @SerializedName("low_quality_preview")
    private String lowQualityPreview;

    private boolean featured;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getLowQualityPreview() {
        return lowQualityPreview;
    }

    public boolean isFeatured() {
        return featured;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLowQualityPreview(String lowQualityPreview) {
        this.lowQualityPreview = lowQualityPreview;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
