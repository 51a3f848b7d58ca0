package com.galnetra.yip.demo;

/**
 * A dummy item representing a piece of content.
 */
public class ListItem {
    public String key;
    public String label;

    public ListItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * Returns label, so views that display toString show the label rather than the key.
     */
    @Override
    public String toString() {
        return label;
    }
}
