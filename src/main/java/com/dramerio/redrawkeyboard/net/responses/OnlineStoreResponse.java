/*
 * Gson decodes the store reply into three lists of named chips, each carrying its own item list.
 */
package com.dramerio.redrawkeyboard.net.responses;

import java.util.List;

public class OnlineStoreResponse {
    public List<Chip> themes;
    public List<Chip> stickers;
    public List<Chip> personalize;

    public static class Chip {
        public String name;
        public List<OnlineItemResponse> items;
    }
}
