/*
 * Stand-in for the maker's type of the same name, which no registry serves: written from its
 * callers in this project, with only the values they use.
 */
package com.teltavo.model;

/**
 * A label on an attribute, stored by name in the attribute table's tag column.
 */
public enum Tag {
    ASSET_IDENTIFIER;
}
