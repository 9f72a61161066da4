package com.teltavo.resolver.asset;

import org.joda.time.LocalDate;

/**
 * An alias id that stands for a primary symbol from the first date to the last date, both
 * inclusive. A null date leaves that side of the window open.
 */
public class AssetAlias {

    private final String alias;
    private final String primarySymbol;
    private final LocalDate firstDate;
    private final LocalDate lastDate;

    public AssetAlias(final String alias, final String primarySymbol, final LocalDate firstDate, final LocalDate lastDate) {
        this.alias = alias;
        this.primarySymbol = primarySymbol;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getPrimarySymbol() {
        return this.primarySymbol;
    }

    public LocalDate getFirstDate() {
        return this.firstDate;
    }

    public LocalDate getLastDate() {
        return this.lastDate;
    }
}
