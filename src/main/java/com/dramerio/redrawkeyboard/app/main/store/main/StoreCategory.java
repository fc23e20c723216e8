package com.dramerio.redrawkeyboard.app.main.store.main;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines category names and items located under it
 */
public class StoreCategory {
    /**
     * the category name
     */
    public String name;

    /**
     * the items under this category
     */
    public List<StoreItem> items;

    /**
     * items starts as an empty list, never null. addItem appends in call order and keeps
     * duplicates.
     */
    public StoreCategory(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    /**
     * Adds an item under this category
     *
     * @param item item under this category
     */
    public void addItem(StoreItem item) {
        this.items.add(item);
    }
}
