/*
 * Looks up assets by symbol and checks whether a primary symbol is live on a day, keeping two
 * caches over the data controller. Symbol lookups use a multimap from upper-cased symbol to assets
 * that fills lazily: a miss reloads every asset and retries once. Liveness uses a per-date set of
 * upper-cased primary symbols, loaded on the first query for that date. clearDates and clearAll
 * drop these caches so that later calls reload from the controller.
 */
package com.teltavo.resolver.asset;

import com.teltavo.idatacontroller.IDataController;
import com.teltavo.idatacontroller.exception.DataException;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class AssetFinder {
    /**
     * Maps a date to its upper-cased live primary symbols; each entry is filled once and kept
     * until clearDates or clearAll.
     */
    protected final Map<LocalDate, Set<String>> marketAssetDateMap = Maps.newHashMap();
    private final IDataController dc;
    private final ArrayListMultimap<String, Asset> assets;

    public AssetFinder(final IDataController dc) {
        this.dc = dc;
        this.assets = ArrayListMultimap.create();
    }

    private void addAllAssetsToMap(final IDataController dc) {
        // The clear and the reload run under the instance lock, so two concurrent reloads do not
        // interleave their entries.
        synchronized (this) {
            this.assets.clear();
            this.addToMap(dc.getUnsortedAssetSet());
        }
    }

    private void addToMap(final Set<Asset> set) {
        for (final Asset asset : set) {
            this.assets.put(asset.getSymbol().toUpperCase(), asset);
        }
    }

    /**
     * A cached hit returns directly, and more than one asset under the symbol throws
     * DataException. On a miss the whole map is rebuilt, and the retry returns the first asset for
     * the symbol, or null.
     */
    public Asset getAsset(final String assetId) {
        List<Asset> assets = this.assets.get(assetId.toUpperCase());
        if (assets.size() > 1) {
            throw new DataException("More than one asset match.");
        }
        if (assets.size() == 1) {
            return assets.iterator().next();
        }
        addAllAssetsToMap(dc);
        assets = this.assets.get(assetId.toUpperCase());
        return (assets.size() == 0) ? null : assets.iterator().next();
    }

    public boolean checkIfMarketAssetAlive(final String teltavoId, final LocalDate date) {
        if (!this.marketAssetDateMap.containsKey(date)) {
            final Set<String> assets = this.dc.getPrimarySymbolsForDate(date);
            final Set<String> assetsCaseInsensitive = Sets.newHashSet();
            for (final String asset : assets) {
                assetsCaseInsensitive.add(asset.toUpperCase());
            }
            this.marketAssetDateMap.put(date, assetsCaseInsensitive);
        }
        // The id is upper-cased to match the stored set, so a lower-case ibm matches a stored IBM.
        return this.marketAssetDateMap.get(date).contains(teltavoId.toUpperCase());
    }

    public void clearDates() {
        this.marketAssetDateMap.clear();
    }

    public void clearAll() {
        this.clearDates();
        this.assets.clear();
    }
}
