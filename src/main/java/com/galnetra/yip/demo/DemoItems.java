package com.galnetra.yip.demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample content for user interfaces.
 */
public class DemoItems {
    /**
     * A list of sample (dummy) items.
     */
    public static List<ListItem> ITEMS = new ArrayList<ListItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, ListItem> ITEM_MAP = new HashMap<String, ListItem>();

    static {
        // Add some sample items.
        addItem(new ListItem("1", "Item 1"));
        addItem(new ListItem("2", "Item 2"));
        addItem(new ListItem("3", "Item 3"));
    }

    /**
     * Keeps the list and the map in step. A duplicate key adds a second list item, but the map
     * holds only the last one.
     */
    private static void addItem(ListItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.key, item);
    }
}
