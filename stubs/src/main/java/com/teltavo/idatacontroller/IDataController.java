/*
 * Stand-in for the maker's interface of the same name, which no registry serves: written from its
 * callers in this project, with only the methods they call.
 */
package com.teltavo.idatacontroller;

import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;

import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Reads assets, their attributes and currencies from the asset database.
 */
public interface IDataController {

    Set<Asset> getUnsortedAssetSet();

    /**
     * The primary symbols of the assets live on the date.
     */
    Set<String> getPrimarySymbolsForDate(LocalDate date);

    boolean isMarketAssetLive(String primarySymbol, LocalDate date);

    /**
     * The symbols of the given set that are live on the date; never null.
     */
    Set<String> areMarketAssetLive(Set<String> primarySymbols, LocalDate date);

    /**
     * The names of the attributes carrying the tag, in a new mutable set.
     */
    Set<String> getAttributeNamesForTag(Tag tag);

    /**
     * One attribute per name, holding each asset's value valid on the date.
     */
    Set<Attribute<?>> getAttributes(Set<String> attributeNames, LocalDate date);

    /**
     * One attribute per name, holding each asset's most recent value.
     */
    Set<Attribute<?>> getLastKnownIdentifiers(Set<String> attributeNames);

    Set<Currency> getCurrencySet();
}
