/*
 * Maps resource ids to resources, with lookup by id through the map and lookup by href through a
 * scan of every entry.
 */
package com.youdao.bisheng.reader.book;

import java.util.HashMap;
import java.util.Map;

public class Manifest {

    private Map<String, Resource> items = new HashMap<>();

    public Manifest() {
    }

    public Map<String, Resource> getItems() {
        return items;
    }

    /**
     * Stores the given map itself, so later adds also change the caller's map.
     */
    public void setManifest(Map<String, Resource> items) {
        this.items = items;
    }

    public void addManifestItem(Resource item) {
        // Keyed by id, so an item with an existing id replaces the earlier one.
        items.put(item.getId(), item);
    }

    public Resource getItemById(String id) {
        return items.get(id);
    }

    /**
     * Returns null for a null href or no match; if several items share an href, the first in
     * HashMap order wins.
     */
    public Resource getItemByHref(String href){
        if (href != null){
            for (Map.Entry<String, Resource> entry:items.entrySet()){
                if (href.equals(entry.getValue().getHref())){
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
