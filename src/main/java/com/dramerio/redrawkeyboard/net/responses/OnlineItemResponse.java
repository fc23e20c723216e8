/*
 * Holds one store item as Gson decodes it; each public field is set from the JSON key of the same
 * name, and missing keys keep Java defaults.
 */
package com.dramerio.redrawkeyboard.net.responses;

public class OnlineItemResponse {
    public int id;
    public String name;
    public String type;
    public int price;
    public String preview;
    public String low_quality_preview;
    public String large_preview;
    public String pack_preview;
    public String gif;
    public String description;
    public long timestamp;
    public String package_name;
    public long size;
    public String tracking;
    public int likes;
    public int shares;
    public String resource;
}
