/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project, with only the members they use.
 */
package com.teltavo.model.attribute;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * A named attribute with each asset's value.
 */
public class Attribute<T> {

    private final String name;
    private final Map<Asset, T> values;

    public Attribute(String name, Map<Asset, T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /**
     * The asset's value, or null where it has none.
     */
    public T get(Asset asset) {
        return values.get(asset);
    }
}
