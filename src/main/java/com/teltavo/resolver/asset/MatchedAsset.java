/*
 * Records which identifier name matched, together with the asset's identifier row.
 * MatchDetail.create reads both to judge an exact or partial match and builds its details from
 * them.
 */
package com.teltavo.resolver.asset;

public class MatchedAsset {
    
    private final AssetIdInfo assetIdInfo;
    private final String matchedIdentifierName;
    
    public MatchedAsset(final String matchedIdName, final AssetIdInfo assetIdInfo) {
        this.assetIdInfo = assetIdInfo;
        this.matchedIdentifierName = matchedIdName;
    }
    
    public AssetIdInfo getAssetIdInfo() {
        return assetIdInfo;
    }
    
    public String getMatchedIdentifierName() {
        return matchedIdentifierName;
    }
    
    @Override
    public String toString() {
        return "matched by " + matchedIdentifierName + ", " + assetIdInfo.toString();
    }

}
