/*
 * Gson fills one entry of the languages list by matching field names.
 */
package com.dramerio.redrawkeyboard.net;

public class LanguageGoogleResponse {
    public String id;
    public String description;
    public String locale;
    public String url;
    public String short_name;
}
