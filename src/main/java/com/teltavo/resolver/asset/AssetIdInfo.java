package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * One asset and its identifiers, by name. The map is kept by reference, so the resolver can add
 * entries such as "normalized.Ticker" to it.
 */
public class AssetIdInfo {

    private final Asset asset;
    private final Map<String, String> identifiers;

    public AssetIdInfo(final Asset asset, final Map<String, String> identifiers) {
        this.asset = asset;
        this.identifiers = identifiers;
    }

    public Asset getAsset() {
        return this.asset;
    }

    public Map<String, String> getIdentifiers() {
        return this.identifiers;
    }

    @Override
    public String toString() {
        return "asset=" + this.asset.getSymbol() + ", identifiers=" + this.identifiers;
    }
}
