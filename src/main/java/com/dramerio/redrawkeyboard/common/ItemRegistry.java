/*
 * Holds two separate lookup tables that callers fill: keyed items indexed by their key, and
 * categorized items indexed by their name. A lookup for an unknown string returns null. Adding an
 * item whose key or name is already present replaces the earlier item.
 */
package com.dramerio.redrawkeyboard.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry
{
    Map<String, KeyedItem>         itemsByKey;
    Map<String, CategorizedItem>   itemsByName;

    /**
     * Public, so the billing helper can build the registry from the store's answers.
     */
    public ItemRegistry()
    {
        itemsByKey  = new HashMap<String, KeyedItem>();
        itemsByName = new HashMap<String, CategorizedItem>();
    }


    public KeyedItem getItemByKey(String s)
    {
        return this.itemsByKey.get(s);
    }


    public CategorizedItem getItemByName(String s)
    {
        return this.itemsByName.get(s);
    }


    /**
     * Scans every categorized item, so the cost grows with the registry. Names come out in HashMap
     * order, and a category that matches nothing gives an empty list.
     */
    List<String> getNamesByCategory(String category)
    {
        List<String> list = new ArrayList();
        Collection<CategorizedItem> array = itemsByName.values();
        for (CategorizedItem item : array)
        {
            if (item.getCategory().equals(category))
                list.add(item.getName());
        }
        return list;
    }

    public void addKeyedItem(KeyedItem keyedItem)
    {
        this.itemsByKey.put(keyedItem.getKey(), keyedItem);
    }


    public void addCategorizedItem(CategorizedItem categorizedItem)
    {
        this.itemsByName.put(categorizedItem.getName(), categorizedItem);
    }
}
