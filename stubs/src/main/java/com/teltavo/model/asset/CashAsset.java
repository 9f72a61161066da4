/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project.
 */
package com.teltavo.model.asset;

/**
 * A cash asset; its matches are always exact.
 */
public class CashAsset extends Asset {

    public CashAsset(String symbol) {
        super(symbol);
    }
}
