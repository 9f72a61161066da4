/*
 * Builds per-asset identifier maps from the data controller. It picks attribute names tagged as
 * asset identifiers, filters them by the requested types, and always adds country and currency. It
 * then fetches those attributes either for a date or as last-known values, and evaluates each one
 * on every asset. Liveness checks and default fields go straight to the controller. Only the
 * last-known path keeps state between calls.
 */
package com.teltavo.resolver.asset;

import com.teltavo.idatacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This {@link IAssetIdProvider} implementation retrieves data from the database.
 * 
 */
public class DatabaseAssetIdProvider implements IAssetIdProvider {

    private static final Logger LOG = Logger.getLogger(DatabaseAssetIdProvider.class);
    /**
     * These three fields are written only by getLastKnowIdentifiers; getList works with locals and
     * leaves them unchanged.
     */
    Set<Attribute<?>> assetIdentifiersCache = Sets.newHashSet();
    Set<String> attrNames = Sets.newHashSet();
    List<AssetIdInfo> assetIdInfoCollectionWithLastKnownIdentifier = Lists.newArrayList();

    private final IDataController dc;
    
    public DatabaseAssetIdProvider(IDataController dc) {
       this.dc = dc;
    }
    
    @Override
    public List<AssetIdInfo> getList(LocalDate date) {
        return getList(date, new ArrayList<String>());
    }

    @Override
    public List<AssetIdInfo> getList(LocalDate date, List<String> identifierTypes) {
        // The local set shadows the attrNames field, so a dated lookup does not disturb the
        // last-known state.
        Set<String> attrNames = getFilteredIdentifierNames(identifierTypes);
        Set<Attribute<?>> assetIdentifiers = dc.getAttributes(attrNames, date);
        return buildAssetIdInfoCollection(assetIdentifiers);
    }

    // The first non-empty result is cached and returned on every later call.
    @Override
    public List<AssetIdInfo> getLastKnowIdentifiers(List<String> identifierTypes) {
        // Once the list is filled, the identifierTypes passed on later calls are ignored; an empty
        // result leaves the list empty, so the next call queries the controller again.
        if (!assetIdInfoCollectionWithLastKnownIdentifier.isEmpty()) {
            return assetIdInfoCollectionWithLastKnownIdentifier;
        }
        
        this.attrNames = getFilteredIdentifierNames(identifierTypes);
        this.assetIdentifiersCache = dc.getLastKnownIdentifiers(attrNames);
        this.assetIdInfoCollectionWithLastKnownIdentifier = buildAssetIdInfoCollection(assetIdentifiersCache);
        
        return assetIdInfoCollectionWithLastKnownIdentifier;
    }

    @Override
    public boolean isMarketAssetLive(String primarySymbol, LocalDate date) {
        return dc.isMarketAssetLive(primarySymbol, date);
    }

    @Override
    public Set<String> areMarketAssetLive(Set<String> symbols, LocalDate date) {
        return dc.areMarketAssetLive(symbols, date);
    }

    @Override
    public Set<String> getDefaultFields() {
        // primary_symbol is not among the tagged attributes, so it is added by hand to match the
        // key that buildAssetIdInfoCollection puts in every map.
        final Set<String> defaultFields = dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER);
        defaultFields.add("primary_symbol");
        return defaultFields;
    }
    
    private Set<String> getFilteredIdentifierNames(final List<String> identifierTypes) {
        final Set<String> assetIdentifierNames = dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER);
        final Set<String> attrNames = filterAssetIdentifiersByRequiredTypes(assetIdentifierNames, identifierTypes);
        // Country and currency are added even when a type filter is given, so query fields such as
        // market.Currency can be compared against the built rows.
        attrNames.add("market.Country"); //TODO this should be a defined constant
        attrNames.add("market.Currency"); //TODO this should be a defined constant
        return attrNames;
    }
    
    // Keeps only the names matching one of the requested types (case-insensitive); no types means all names.
    private Set<String> filterAssetIdentifiersByRequiredTypes(final Set<String> names, final List<String> identifierTypes) {
        // For example, names {market.CUSIP, market.Ticker} with types [market.ticker] give
        // {market.Ticker}; a type that matches no name adds nothing.
        if (CollectionUtils.isEmpty(identifierTypes)) {
            return names;
        }
        
        Set<String> attrNames = new HashSet<String>();
        for (String name : names) {
            for (String idName : identifierTypes) {
                if (name.equalsIgnoreCase(idName)) {
                    attrNames.add(name);
                    break;
                }
            }
        }
        return attrNames;
    }
    
    /**
     * Produces one AssetIdInfo per asset in the controller's unsorted set, so the output order is
     * not defined. Each map holds the value of every requested attribute for that asset, cast to
     * String.
     */
    private List<AssetIdInfo> buildAssetIdInfoCollection(Set<Attribute<?>> assetIdentifiers) {
        final Set<Asset> assets = dc.getUnsortedAssetSet();
        final List<AssetIdInfo> list = new ArrayList<AssetIdInfo>();
        
        for (Asset asset : assets) {
            Map<String, String> m = new HashMap<String, String>();
            for (Attribute<?> attr : assetIdentifiers) {
                m.put(attr.getName(), (String) attr.get(asset));
            }
            
            // Set after the attribute loop, so the asset's own symbol overwrites any attribute
            // with the same name.
            m.put("primary_symbol", asset.getSymbol()); //TODO this should be a defined constant
            
            list.add(new AssetIdInfo(asset, m));
        }
        
        return list;
    }
}
