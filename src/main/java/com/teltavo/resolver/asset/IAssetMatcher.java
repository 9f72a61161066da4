package com.teltavo.resolver.asset;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Resolves identifier maps or plain ids to assets. Every call returns a MatchResult, whose details
 * list is empty when nothing matched.
 */
public interface IAssetMatcher {
    /**
     * Holds the name of the flag behind setUseLastKnownIdentifierResolution.
     */
    public static final String USE_LAST_KNOWN_IDENTIFIER_RESOLUTION_KEY = "useLastKnownIdentifierResolution";

    /**
     * Resolve a single asset given a {@link Map} of identifiers and a {@link LocalDate}
     * 
     * @param identifiers
     *            The specified identifier.
     * @param date
     *            date The date of the asset.
     * @param idFields
     *            The type of identifiers to use for resolution.
     * @param searchOffset
     *            How many days away from date to search for an asset which matches the specified id.
     * @return A {@link MatchResult} which contains information about matches the resolver was able to find.
     */
    public MatchResult resolveAsset(Map<String, String> identifiers, LocalDate date, List<String> idFields,
            int searchOffset);


    /**
     * Resolve a single asset given a {@link Map} of identifiers and a {@link LocalDate}
     * 
     * @param identifiers
     *            The specified identifier.
     * @param date
     *            date The date of the asset.
     * @param idFields
     *            The type of identifiers to use for resolution.
     * @param matchNdays
     *            How many days away from date to search for an asset which matches the specified id.
     * @param dir
     *            The temporal direction to search (BACKWARD, FORWARD, BOTH)
     * @return A {@link MatchResult} which contains information about matches the resolver was able to find.
     */
    public MatchResult resolveAsset(Map<String, String> identifiers, LocalDate date, int matchNdays,
            List<String> idFields, SearchDirection dir);

    /**
     * Resolves multiple assets given a {@link Map} of identifiers and a {@link LocalDate} for each asset.
     * 
     * @param targets
     *            A mapping from identifier to the associated lookup fields.
     * @param date
     *            The date the assets are active for.
     * @param idFields
     *            The type of identifiers to use for resolution.
     * @param searchOffset
     *            How many days away from date to search for matching assets.
     * @return A {@link Map} of {@link MatchResult}'s.
     */
    public Map<String, MatchResult> resolveAssets(Map<String, Map<String, String>> targets, LocalDate date,
            List<String> idFields, int searchOffset);

    /**
     * Resolve the given teltavo id to an assetid.
     * 
     * @param assetId
     * @param date
     * @param skipLiveAssetCheck
     */
    public MatchResult matchAsset(String assetId, LocalDate date, Boolean skipLiveAssetCheck);

    /**
     * Resolve the assetId for the given assetId at a specific date.
     * 
     * @param assetId
     *            this can also be a primary symbol
     * @param date
     */
    public MatchResult matchAsset(String assetId, LocalDate date);

    /**
     * Resolve the assetId for the given assetId, at the Teltavo database date.
     * 
     * @param identifier
     *            can also be a non primary symbol
     */
    public MatchResult matchAsset(String identifier);

    /**
     * Resolve the assetId for all assetIds in the given collection of identifiers, at the given teltavo date.
     * 
     * @param oldIds
     * @param date
     */
    public Map<String, MatchResult> matchAssets(Collection<String> oldIds, LocalDate date, Boolean skipLiveAssetCheck);

    /**
     * @param useLastKnownIdentifierResolution
     *            the useLastKnownIdentifierResolution to set
     */
    public void setUseLastKnownIdentifierResolution(final boolean useLastKnownIdentifierResolution);

    /**
     * @return the useLastKnownIdentifierResolution
     */
    public boolean isUseLastKnownIdentifierResolution();

    /**
     * Clears any cached metadata and delegates to the same method in the dataController. Users should understand the semantics
     * of this before calling.
     */
    public void clearMarketAliveCache();
}
