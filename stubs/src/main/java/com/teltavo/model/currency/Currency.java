/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project, with only the members they use.
 */
package com.teltavo.model.currency;

/**
 * A currency of the database, known by its id.
 */
public class Currency {

    private final String id;

    public Currency(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
