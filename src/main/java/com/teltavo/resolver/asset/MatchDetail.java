package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Describes one asset matched by a query: which identifier found it, which query fields agreed,
 * and whether the match is Exact or Partial.
 */
public final class MatchDetail {

    public enum MatchType {
        Exact, Partial;
    };

    private final MatchType matchType;
    private final String primarySymbol;
    private final String idName; //the name of the id that was found matching the query
    private final LocalDate date;

    private final Map<String, String> matchedIdentifiers; // on more advanced resolvers, multiple fields could match
    private final Map<String, String> query;
    private final AssetIdInfo idInfo;

    /**
     * Create a new MatchDetail.
     * 
     * @param primarySymbol - the primary symbol of the matching asset.
     * @param date - The date the asset was searched for on.
     * @param matchType - The type of match, exact or partial.
     * @param idName - The name of the identifier that matched.
     * @param matchedIdentifiers - A Map containing all of the identifiers that matched the input query.
     * @param query - All of the identifiers from the input query.
     * @param idInfo - All of the matching assets identifiers.
     */
    private MatchDetail(final String primarySymbol, final LocalDate date, final MatchType matchType, String idName, 
            final Map<String, String> matchedIdentifiers, final AssetIdInfo idInfo, final Map<String, String> query) {
        this.primarySymbol = primarySymbol;
        this.date = date;
        this.matchType = matchType;
        this.idName = idName;
        this.matchedIdentifiers = matchedIdentifiers;
        this.query = new HashMap<String, String>(query);
        this.idInfo = idInfo;
    }

    /**
     * This constructor stores no query, so getQuery returns null for details built this way.
     */
    public MatchDetail(final String primarySymbol, final LocalDate date, final MatchType matchType, String idName,
            final Map<String, String> matchedIdentifiers, final AssetIdInfo idInfo) {
        this.primarySymbol = primarySymbol;
        this.date = date;
        this.matchType = matchType;
        this.idName = idName;
        this.matchedIdentifiers = matchedIdentifiers;
        this.idInfo = idInfo;
        this.query = null;
    }

    public MatchType getMatchType() {
        return this.matchType;
    }

    public Asset getMatchedAsset() {
        return idInfo.getAsset();
    }

    /**
     * @return The name of the associated key in the query Map for the {@link #getMatchedAsset()} results. <br>
     * Example: <br>
     * Suppose you have a query that looks like: <br>
     * Map<String, String> query = new HashMap<String, String>(); <br>
     * query.put("id", "GE"); <br>
     * query.put("market.Ticker", "GE"); <br>
     * And the matching asset for this query was found to have the following fields and values: <br>
     * "market.CUSIP" : "X123456" <br>
     * "market.SEDOL" : "Y987654" <br>
     * "market.Ticker" : "GE" <br>
     * then the {@link #getMatchedIdName()} method will return "market.Ticker" since that is the matching field name 
     * in the {@code query} Map.
     */
    public String getMatchedIdName() {
        return this.idName;
    }

    public String getPrimarySymbol() {
        return this.primarySymbol;
    }

    public Map<String, String> getMatchedIdentifiers() {
        return this.matchedIdentifiers;
    }

    public Map<String, String> getAllIdentifiers() {
        return this.idInfo.getIdentifiers();
    }

    /**
     * Also true when a query's "primary_symbol" entry agreed with the row, since create puts every
     * agreeing field into this map.
     */
    public boolean isPrimarySymbolMatch() {
        return getMatchedIdentifiers().containsKey("primary_symbol");
    }

    public boolean isTickerNormalized() {
        return getMatchedIdentifiers().containsKey("normalized.Ticker");
    }

    public Map<String, String> getQuery() {
        return this.query;
    }

    public LocalDate getDate() {
        return this.date;
    }

    @Override
    public String toString() {
        // A missing "market.Description" or idName value prints as "null".
        final String fmt = "%s match was found for %s on date='%s'\n"
                + "Matching id is %s = '%s', description = '%s', primary_symbol='%s'\n" + "Additional Details: %s\n";
        return String.format(fmt, this.matchType, this.matchedIdentifiers, this.date, this.idName,
                this.idInfo.getIdentifiers().get(this.idName),
                this.idInfo.getIdentifiers().get("market.Description"), this.primarySymbol, this.idInfo);
    }

    /**
     * Takes a query and the row that was matched, and creates a MatchDetail object. The MatchType is determined as follows: <br>
     * The match is {@link MatchType#Exact} if the matched identifier is not the normalized ticker and every query field
     * other than "id" equals the matched row's identifier of the same name, or if the matched asset is a cash asset.
     * Otherwise the result is Partial.
     * 
     * @param idAttributeName
     *            the identifier whose value is returned as the primary symbol of this match
     * @param matchedRow
     * @param query
     * @param date
     */
    public static MatchDetail create(final String idAttributeName, final MatchedAsset matchedRow, final Map<String, String> query, final LocalDate date) {
        // Example: the query {id: "GE", market.Ticker: "GE"} matched by market.CUSIP on a row
        // whose Ticker is "GE" gives matched identifiers {market.CUSIP: "GE", market.Ticker: "GE"}
        // and an Exact match. If the row's Ticker were "GEX", the Ticker entry would be left out
        // and the match would be Partial, unless the asset is cash.
        Preconditions.checkNotNull(idAttributeName, "idAttributeName cannot be null.  You must specify an attribute name to use for the returned id.");
        Map<String, String> partialMatch = new HashMap<String, String>();
        
        // The idAttributeName check runs first, so a null name throws NullPointerException before
        // this check.
        if (!query.containsKey("id")) {
            throw new IllegalArgumentException("The query Map must contain an element for the key 'id'");
        }
        final String idValue = query.get("id");
        final String idName = matchedRow.getMatchedIdentifierName();
        boolean foundExactMatch = !idName.equals("normalized.Ticker"); //only false if resolved by normalized ticker
       
        // Stores the query's id value under the matched identifier name, not the row's own value
        // for that identifier.
        partialMatch.put(idName, idValue); //The idName must always be in the return Map
        Set<String> nonIdFields = new HashSet<String>(query.keySet());
        nonIdFields.remove("id");
        
        //An exact match also requires that all query fields that are not the query key match the identifiers.
        for (String key : nonIdFields) {
            // A null query value throws NullPointerException. A field the row lacks counts as a
            // mismatch.
            if (!query.get(key).equals(matchedRow.getAssetIdInfo().getIdentifiers().get(key))) {
                foundExactMatch = false;
            } else {
                partialMatch.put(key, query.get(key));
            }
        }
        
        final AssetIdInfo idInfo = matchedRow.getAssetIdInfo();
        MatchType matchType = null;
        if (foundExactMatch) {
            matchType = MatchType.Exact;
        } else if ((idInfo.getAsset()) instanceof CashAsset) {
            matchType = MatchType.Exact;
        } else {
            matchType = MatchType.Partial;
        }
        
        // The detail's primary symbol is the row's value for idAttributeName, or null if the row
        // lacks that identifier.
        return new MatchDetail(idInfo.getIdentifiers().get(idAttributeName), date, matchType, idName, partialMatch,
                idInfo, query);
    }
}
