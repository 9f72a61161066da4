/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project, with only the members they use.
 */
package com.teltavo.model.asset;

/**
 * An asset, known by its primary symbol. Two assets are equal when their symbols are, as the
 * resolver keeps assets in sets and as map keys.
 */
public class Asset {

    private final String symbol;

    public Asset(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asset && symbol.equals(((Asset) other).symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }
}
