package com.teltavo.resolver.asset;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Supplies the identifier maps, one per asset, that matching is done against, along with liveness
 * checks on primary symbols.
 */
public interface IAssetIdProvider {
    /**
     * Get all the asset identifiers that are active on the {@code date}.
     * 
     * @param date
     *            If an asset has multiple identifier values, the ones returned should be the ones active on the {@code date}.
     * @return list of asset identifiers
     */
    public List<AssetIdInfo> getList(LocalDate date);

    /**
     * Get all the asset identifiers of the types specified by {@code fields} that are active on the {@code date}.
     * 
     * @param date
     *            If an asset has multiple identifier values, the ones returned should be the ones active on the {@code date}.
     * @return list of asset identifiers
     */
    public List<AssetIdInfo> getList(LocalDate date, List<String> fields);

    /**
     * Check to see if the {@code Asset} identified by {@code primarySymbol} is live (active) on {@code date}.
     * 
     * @param primarySymbol
     * @param date
     * @return true if asset is live on {@code date}, false otherwise
     */
    public boolean isMarketAssetLive(String primarySymbol, LocalDate date);

    /**
     * Check to see which of the {@code primarySymbols} are live (active) on {@code date}, if any.
     * 
     * @param primarySymbols
     * @param date
     */
    public Set<String> areMarketAssetLive(Set<String> primarySymbols, LocalDate date);

    /**
     * Get the field names for the default set of asset identifiers.
     */
    public Set<String> getDefaultFields();
    
    //TODO find a better way to get last known identifier than this method
    public List<AssetIdInfo> getLastKnowIdentifiers(List<String> identifierTypes);
}
